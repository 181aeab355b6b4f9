// Stand-in for the AdBuddiz SDK's ad store: it keeps no ads, so nothing is saved.
package com.purplebrain.adbuddiz.sdk.util;

import android.app.Activity;

import com.purplebrain.adbuddiz.sdk.model.ABOrientation;
import com.purplebrain.adbuddiz.sdk.model.Ad;

import java.io.InputStream;

public class BitmapSaver {
    public static boolean saveBitmap(Activity activity, InputStream input, Ad ad, ABOrientation orientation) {
        return false;
    }
}
