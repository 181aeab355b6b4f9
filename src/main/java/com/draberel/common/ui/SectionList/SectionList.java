/*
 * A ListView that shows several Sections in one scrolling list, with separator rows between them,
 * through a SectionListAdapter it owns. Clicks are translated from flat positions into section and
 * row pairs for the delegate. currentSelection keeps the checked flat position so that select and
 * clearSelection can move the check mark. After any section's item count changes, reload must be
 * called so the adapter rebuilds its position tables.
 */
package com.draberel.common.ui.SectionList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class SectionList extends ListView {

    private SectionListAdapter adapter = new SectionListAdapter();
    private SectionListDelegate delegate;
    /**
     * The flat list position of the checked row, or -1 when none is checked.
     */
    private int currentSelection;


    public SectionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization();
    }

    public SectionList(Context context) {
        super(context);
        initialization();
    }

    private void initialization() {
        currentSelection = -1;
        setAdapter(this.adapter);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A value of -1 means the click landed on a separator row.
                int section = adapter.getSectionIndexFrom(position);
                boolean flush = true;
                // In single-choice mode, clicking the row that is already selected does not notify
                // the delegate again.
                if (getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
                    if (currentSelection == position) {
                        flush =false;
                    }
                }
                if (section != -1 && flush) {
                    if (delegate != null) {
                        int row = adapter.itemIndex(section, position);
                        delegate.itemSelected(section, row);
                    }
                    currentSelection = position;
                }
                // The stored position is re-checked after every click, so clicking a separator
                // leaves the previous row checked.
                setItemChecked(currentSelection, true);
            }
        });
    }

    /**
     * Expects an AbsListView choice-mode constant such as CHOICE_MODE_SINGLE.
     */
    public void setSelectionType(int selectionType) {
        this.setChoiceMode(selectionType);
    }

    public void setDelegate(SectionListDelegate delegate) {
        this.delegate = delegate;
    }

    public void addSection(Section section) {
        adapter.addSection(section);
        adapter.notifyDataSetChanged();
    }

    public void reload() {
        adapter.updateSections();
        adapter.notifyDataSetChanged();
    }

    public void setSeparatorViewBuilder(SeparatorViewBuilder separatorViewBuilder) {
        adapter.separatorViewBuilder = separatorViewBuilder;
    }

    public void select(int sectionIndex, int row) {
        if (sectionIndex < 0 || row < 0) {
            return;
        }

        // Converts to a flat position. With a 3-item first section, section 1 starts at 4 (3 rows
        // plus a separator), so row 2 is position 6.
        currentSelection = adapter.getItemIndex(sectionIndex, row);
        this.setItemChecked(currentSelection, true);
    }

    public void clearSelection() {
        this.setItemChecked(currentSelection, false);
        currentSelection = -1;
    }

    public static interface SectionListDelegate {
        public void itemSelected(int sectionIndex, int index);
    }
}
