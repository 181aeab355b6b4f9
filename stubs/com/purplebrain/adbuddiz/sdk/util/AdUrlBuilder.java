// Stand-in for the AdBuddiz SDK's ad addresses: there is no ad network here, so no ad has one.
package com.purplebrain.adbuddiz.sdk.util;

import com.purplebrain.adbuddiz.sdk.model.ABOrientation;
import com.purplebrain.adbuddiz.sdk.model.Ad;

public class AdUrlBuilder {
    public static String getAdUrl(Ad ad, ABOrientation orientation) {
        return null;
    }
}
