// Stand-in for the AdBuddiz SDK's ad orientation.
package com.purplebrain.adbuddiz.sdk.model;

public enum ABOrientation {
    PORTRAIT,
    LANDSCAPE,
    BOTH;

    public static ABOrientation otherOrientation(ABOrientation orientation) {
        return orientation == PORTRAIT ? LANDSCAPE : PORTRAIT;
    }
}
