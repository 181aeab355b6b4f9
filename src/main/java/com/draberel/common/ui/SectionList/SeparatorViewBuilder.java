/*
 * Supplies the view shown in each separator row between sections.
 */
package com.draberel.common.ui.SectionList;

import android.view.View;

public interface SeparatorViewBuilder {
    public View separatorView();
}
