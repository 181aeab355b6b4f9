// Stand-in for the AdBuddiz SDK's ad: only the orientations it is made for.
package com.purplebrain.adbuddiz.sdk.model;

public class Ad {
    public ABOrientation orientation;
}
