/*
 * Thumbnail-only cell: it fills the image_thumb view with the bitmap ThumbBitmap loads for the
 * image, with no text.
 */
package com.draberel.basegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draberel.basegallery.R;
import com.draberel.basegallery.ThumbBitmap;
import com.draberel.basegallery.entries.Image;

public class ThumbImageView extends ImageThumbView {
    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateWithImage(Image image) {
        ImageView imageView = findViewById(R.id.image_thumb);
        imageView.setImageBitmap(ThumbBitmap.loadThumbBitmap(image, getContext()));
    }
}
