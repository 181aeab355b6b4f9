/*
 * Decodes a bitmap from the app's assets. The subfolder is joined to the name as is, so a
 * non-empty subfolder must end with "/".
 */
package com.draberel.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmap {
    public static Bitmap bitmapFromAsset(String assetFileName, String assetSubFolder, Context ctx) throws IOException {
        AssetManager assetManager = ctx.getAssets();

        Bitmap bitmap = null;
        // try-with-resources closes the stream; an IOException from open reaches the caller.
        try (InputStream istr = assetManager.open(assetSubFolder + assetFileName)) {
            bitmap = BitmapFactory.decodeStream(istr);
        }

        return  bitmap;
    }
}
