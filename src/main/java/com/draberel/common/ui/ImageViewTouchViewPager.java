package com.draberel.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager of ImageViewTouch pages: a zoomed image that can still scroll in the swipe's direction
 * takes the drag, and the pager turns the page only once the image reaches its edge.
 */
public class ImageViewTouchViewPager extends ViewPager {
    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's own canScroll recurses through the page's children with this method, so an
        // ImageViewTouch at any depth answers for itself. Returning true keeps the pager from
        // taking the drag.
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
