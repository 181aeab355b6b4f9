/*
 * Packs the indices of all images in the list, the selected position and the selected image's
 * author name for the current locale into an intent, then starts the swiping image viewer with it.
 */
package com.draberel.basegallery;

import android.content.Context;
import android.content.Intent;

import com.draberel.basegallery.entries.Image;
import com.draberel.common.LocalizationManager;

import java.util.List;

/**
 * Класс для показа списка изображений в ViewPager
 */
public class ImagesListShower {
    /**
     * selectedIndex must be a valid position in list; with an empty list or an index out of range,
     * list.get throws before the screen starts.
     */
    public static void show(Context context, List<Image> list, int selectedIndex){
        Intent intent = new Intent(context, ImagesViewActivity.class);
        int[] images = new int[list.size()];
        for (int i = 0; i < list.size(); i++){
            images[i] = list.get(i).getIndex();
        }
        String defaultLocale = LocalizationManager.currentLocalization(context, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
        intent.putExtra("IMAGES_LIST", images);
        intent.putExtra("IMAGE_INDEX", selectedIndex);
        intent.putExtra("AUTHOR_NAME", list.get(selectedIndex).getAuthor().getName(defaultLocale));
        context.startActivity(intent);
    }
}
