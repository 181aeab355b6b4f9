package com.draberel.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * RadioGroup shown as one row of segments; each RadioButton added to it is a segment.
 */
public class SegmentedRadioGroup extends RadioGroup {
    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super has read the XML attributes, so any android:orientation in the layout
        // is overridden.
        setOrientation(HORIZONTAL);
    }
}
