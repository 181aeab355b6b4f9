/*
 * Loads an image's thumbnail from the "thumbs/" assets and falls back to the launcher icon when
 * that asset can't be read.
 */
package com.draberel.basegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draberel.basegallery.entries.Image;
import com.draberel.common.AssetBitmap;

import java.io.IOException;

public class ThumbBitmap {
    public static Bitmap loadThumbBitmap(Image image, Context context) {
        String iconPath = image.getImagePath();
        // Only the ".jpg" extension is replaced, e.g. "a.jpg" becomes "a_thumb.jpg".
        iconPath = iconPath.replaceAll("\\.jpg$", "_thumb.jpg");
        Bitmap bmp;
        try {
            bmp = AssetBitmap.bitmapFromAsset(iconPath, "thumbs/", context);
        }
        catch (IOException ioe) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        return bmp;
    }
}
