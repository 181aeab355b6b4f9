/*
 * A LinearLayout that layouts can inflate through its two-argument constructor, adding no behavior
 * of its own.
 */
package com.draberel.basegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FavoriteView extends LinearLayout
{
    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
