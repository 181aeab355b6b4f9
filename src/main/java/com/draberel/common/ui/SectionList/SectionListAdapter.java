/*
 * Flattens a list of Sections into one adapter sequence. For every flat position, indices holds
 * its section index, or -1 for a separator. sectionsStart holds each section's first flat
 * position. Both tables are derived from sections and are rebuilt by updateSections, and getView
 * uses them to map a position back to a section and a row.
 */
package com.draberel.common.ui.SectionList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter {


    public SeparatorViewBuilder separatorViewBuilder;
    private ArrayList<Section> sections = new ArrayList<>();
    private ArrayList<Integer> indices = new ArrayList<>();
    private ArrayList<Integer> sectionsStart = new ArrayList<>();

    /**
     * Maps a section and row to a flat position, the inverse of itemIndex.
     */
    public int getItemIndex(int section, int index) {
        return sectionsStart.get(section) + index;
    }

    public int getNumberOfItemsInList() {
        return indices.size();
    }

    public int getSectionIndexFrom(int index) {
        return indices.get(index);
    }

    public int itemIndex(int section, int item) {
        // Flat position 6 in a section starting at 4 gives row 2.
        return item - sectionsStart.get(section);
    }

    public void addSection(Section section) {
        addSectionIndices(section);
        sections.add(section);
    }

    private void addSectionIndices(Section section) {
        // -1 marks a separator row between sections
        if (indices.size() > 0) {
            indices.add(-1);
        }

        // The new section's index is the number of sections already recorded. Its first row comes
        // right after any separator just added.
        int sectionIndex = sectionsStart.size();
        sectionsStart.add(indices.size());
        int size = section.numberOfItems();
        for (int i = 0; i < size; i++) {
            indices.add(sectionIndex);
        }
    }

    /**
     * Needed when numberOfItems changes, because the tables capture item counts only when a
     * section is added.
     */
    public void updateSections() {
        indices.clear();
        sectionsStart.clear();

        for (Section section : sections) {
            addSectionIndices(section);
        }
    }

    @Override
    public int getCount() {
        return getNumberOfItemsInList();
    }

    @Override
    public Object getItem(int i) {
        // Views are built by the sections themselves, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup viewGroup) {
        int section = getSectionIndexFrom(position);
        if (section == -1) {
            // separatorViewBuilder must be set before any second section is shown, otherwise this
            // throws.
            return separatorViewBuilder.separatorView();
        }
        int item = itemIndex(section, position);
        Section secObj = sections.get(section);
        return  secObj.viewForItem(item, currentView);
    }
}
