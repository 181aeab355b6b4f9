/*
 * Supplies a list of Image entries to a list or grid widget. Each cell is an ImageThumbView
 * inflated from the layout given to the constructor and filled by its updateWithImage.
 */
package com.draberel.basegallery.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draberel.basegallery.entries.Image;

import java.util.List;

public class ImagesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutId;
    protected List<Image> imagesList;

    public ImagesListAdapter(LayoutInflater anInflater, int aLayoutId, List<Image> aList) {
        super();

        imagesList = aList;
        inflater = anInflater;
        layoutId = aLayoutId;
    }

    public int getCount() {
        return imagesList.size();
    }

    public Object getItem(int position) {
        return imagesList.get(position);
    }

    /**
     * The row id is the image's own index, not its position in the list.
     */
    public long getItemId(int position) {
        return imagesList.get(position).getIndex();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageThumbView thumb = null;
        if (convertView != null) {
            // A recycled view is reused only when it is an ImageThumbView; a failed cast is
            // swallowed and leaves thumb null, so a new view is inflated.
            try {
                thumb = (ImageThumbView) convertView;
            } catch (final ClassCastException e) {
            }
        }
        if (thumb == null) {
            // The root of layoutId must be an ImageThumbView, or this cast throws.
            thumb = (ImageThumbView) inflater.inflate(layoutId, null);
        }

        thumb.updateWithImage(imagesList.get(position));
        return thumb;
    }
}
