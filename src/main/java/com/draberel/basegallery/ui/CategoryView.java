/*
 * Row view for one category: it shows the name for the chosen localization, an info button that
 * opens DescriptionActivity with name and description, and an image loaded from assets. Child
 * views are found once in onFinishInflate, and updateWithCategory fills them each time the row is
 * bound.
 */
package com.draberel.basegallery.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberel.basegallery.DescriptionActivity;
import com.draberel.basegallery.R;
import com.draberel.basegallery.config;
import com.draberel.basegallery.entries.Category;
import com.draberel.common.AssetBitmap;
import com.draberel.common.LocalizationManager;

import java.io.IOException;

public class CategoryView extends LinearLayout
{
    private ImageView imageView;
    private TextView nameTextView;
    private Button infoButton;

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        nameTextView = findViewById(R.id.category_name);
        infoButton = findViewById(R.id.catInfoButton);
        imageView = findViewById(R.id.category_image);
        // The text and image are made non-focusable and non-clickable so they do not take focus or
        // clicks away from the row.
        nameTextView.setFocusable(false);
        nameTextView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setClickable(false);
    }

    public void updateWithCategory(final Category category)
    {
        // Passes the category's localization keys and the configured default locale to
        // LocalizationManager to choose the key used below.
        String currentLocale = LocalizationManager.currentLocalization(getContext(), category.getLocales(), config.sharedConfig().getDefaultLocale());

        final String name = category.getName(currentLocale);
        nameTextView.setText(name);

        final String description = category.getDescription(currentLocale);
        // A null or empty description hides the info button with GONE so it takes no space.
        if(description != null && description.length() > 0) {
            infoButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so the button opens the text of the category
            // currently shown.
            infoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                Context context = getContext();
                Intent intent = new Intent(context, DescriptionActivity.class);
                intent.putExtra(DescriptionActivity.TITLE_KEY, name);
                intent.putExtra(DescriptionActivity.TEXT_KEY, description);
                context.startActivity(intent);
                }
            });
        }
        else
        {
            infoButton.setVisibility(View.GONE);
        }
        String imagePath = category.getFilePath();
        if(imagePath != null && imagePath.length() > 0) {
            imageView.setVisibility(VISIBLE);
            try {
                // Tries filePath plus .png first, with cats/ as the second argument, and falls
                // back to filePath plus .jpg.
                Bitmap bitmap = AssetBitmap.bitmapFromAsset(imagePath + ".png", "cats/", getContext());
                imageView.setImageBitmap(bitmap);
            }
            catch(IOException e) {
                try {
                    Bitmap bitmap = AssetBitmap.bitmapFromAsset(imagePath + ".jpg", "cats/", getContext());
                    imageView.setImageBitmap(bitmap);
                }
                catch (IOException jpgException) {
                    // If both loads fail, the PNG exception is printed and the image is hidden
                    // rather than left showing an old bitmap.
                    e.printStackTrace();
                    imageView.setVisibility(GONE);
                }
            }
        }
        else {
            imageView.setVisibility(GONE);
        }
    }
}
