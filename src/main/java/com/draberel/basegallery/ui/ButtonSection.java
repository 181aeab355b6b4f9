/*
 * A section-list section that always has exactly one row, whose view comes from the ViewBuilder
 * given at construction.
 */
package com.draberel.basegallery.ui;

import android.view.View;

import com.draberel.common.ui.SectionList.Section;

public class ButtonSection extends Section
{
    public interface ViewBuilder
    {
        View buildView(View convertView);
    }

    private ViewBuilder viewBuilder;

    public ButtonSection(ViewBuilder viewBuilder)
    {
        this.viewBuilder = viewBuilder;
    }

    public int numberOfItems()
    {
        return 1;
    }

    /**
     * position is ignored because the section has only one row.
     */
    public View viewForItem(int position, View convertView)
    {
        return this.viewBuilder.buildView(convertView);
    }
}
