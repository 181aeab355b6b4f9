/*
 * Pages through a list of images, creating one ImageViewFragment per position and passing it that
 * position's Image.
 */
package com.draberel.basegallery.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draberel.basegallery.entries.Image;

import java.util.List;

public class ImagesViewPageAdaptor extends FragmentStatePagerAdapter {
    private List<Image> list;

    public ImagesViewPageAdaptor(FragmentManager fm, List<Image> aList) {
        super(fm);

        list = aList;
    }

    @Override
    public Fragment getItem(int position) {

        ImageViewFragment f = new ImageViewFragment();
        // A retained instance keeps its fields, including the Image set below, across
        // configuration changes.
        f.setRetainInstance(true);
        f.setImage(list.get(position));
        return f;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
