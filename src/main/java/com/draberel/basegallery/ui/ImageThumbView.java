/*
 * Abstract LinearLayout for image rows that subclasses must fill from an Image in updateWithImage;
 * the two-argument constructor lets layouts inflate it.
 */
package com.draberel.basegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draberel.basegallery.entries.Image;

public abstract class ImageThumbView extends LinearLayout
{
    public ImageThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void updateWithImage(Image image);
}
