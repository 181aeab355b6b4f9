// Stand-in for the AdBuddiz SDK's check for a stored ad: none is ever stored here.
package com.purplebrain.adbuddiz.sdk.util;

import android.app.Activity;

import com.purplebrain.adbuddiz.sdk.model.ABOrientation;
import com.purplebrain.adbuddiz.sdk.model.Ad;

public class OrientationChecker {
    public static boolean isAdAvailable(Activity activity, Ad ad, ABOrientation orientation) {
        return false;
    }
}
