/*
 * Thumbnail cell for list layouts: it shows the image's thumbnail plus its author and title in the
 * current language.
 */
package com.draberel.basegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberel.basegallery.R;
import com.draberel.basegallery.ThumbBitmap;
import com.draberel.basegallery.config;
import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.LocalizationManager;

public class ListImageView extends ImageThumbView {
    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateWithImage(Image image) {
        ImageView imageView = findViewById(R.id.image_thumb);
        // The thumbnail comes from ThumbBitmap, which is given the context as well as the image.
        imageView.setImageBitmap(ThumbBitmap.loadThumbBitmap(image, getContext()));

        // The supported localizations and the default locale from config go to
        // LocalizationManager, and the key it returns is used for both texts.
        String localization = LocalizationManager.currentLocalization(getContext(), config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
        TextView authorTV = findViewById(R.id.image_author);
        TextView nameTV = findViewById(R.id.image_name);
        Category author = image.getAuthor();
        // An image with no author shows an empty author line.
        authorTV.setText(author != null ? author.getName(localization) : "");
        nameTV.setText(image.getName(localization));
    }
}
