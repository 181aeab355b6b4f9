/*
 * Abstract source of rows for one section, giving a row count and a view for each section-relative
 * row.
 */
package com.draberel.common.ui.SectionList;

import android.view.View;

public abstract class Section {
    public Section() {

    }

    public abstract int numberOfItems();

    public abstract View viewForItem(int position, View currentView);
}
