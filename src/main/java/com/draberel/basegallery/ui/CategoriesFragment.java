/*
 * Shows a row of type buttons above a sectioned list whose section 0 is a single favorites row and
 * whose section 1 lists the categories of the chosen type. The host Activity must implement
 * CategoriesSource: it supplies types, titles, row builders and category lists, and receives each
 * choice through needShowImagesList or needShowCategory. The chosen type, the selected section and
 * row, and the list's choice mode live in fields and are saved to the Bundle so they survive
 * recreation.
 */
package com.draberel.basegallery.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draberel.basegallery.R;
import com.draberel.basegallery.dbconnection.CategoriesSourceAdaptor;
import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.ui.SectionList.SectionList;
import com.draberel.common.ui.SectionList.SeparatorViewBuilder;
import com.draberel.common.ui.SegmentedRadioGroup;

import java.util.List;

public class CategoriesFragment extends Fragment implements RadioGroup.OnCheckedChangeListener
{
    private SegmentedRadioGroup categoriesTypeSelector;
    private SectionList list;
    private CategoriesSection categorySection;

    private static final String CURRENT_SELECTED_TYPE = "CURRENT_SELECTED_TYPE";
    private static final String LAST_SELECTED_TYPE = "LAST_SELECTED_TYPE";
    private static final String CURRENT_SELECTED_SECTION = "CURRENT_SELECTED_SECTION";
    private static final String CURRENT_SELECTED_ROW = "CURRENT_SELECTED_ROW";
    private static final String SELECTION_TYPE = "SELECTION_TYPE";

    /**
     * Index into categoriesTypes() and also the id of the checked type button, since
     * initCategoriesTypes gives each button its index as id.
     */
    private int currentSelectedType;
    /**
     * Type index at the last row selection; onCheckedChanged compares it with currentSelectedType
     * to decide whether to restore the remembered row.
     */
    private int lastSelectedType;
    /**
     * -1 on a fresh start means nothing selected; 0 is the favorites section.
     */
    private int currentSection;
    private int currentRow;
    private int selectionType;

    private CategoriesSource categoriesSource;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.categories_list, container, false);
    }

    public interface CategoriesSource {
        String[] categoriesTypes();
        String[] categoriesTitles();
        ButtonSection.ViewBuilder favoritesViewBuilder();
        CategoriesSection.CategoryViewBuilder categoryViewBuilderForType(String type);
        CategoriesSourceAdaptor categoriesSourceForType(String type);
        void needShowCategory(Category cat);
        void needShowImagesList(List<Image>
                              arrayList);
        List<Image> favoriteImages();
        void onCategoriesFragmentAttached(CategoriesFragment imagesFragment);
    }

    @Override
    public void onResume()
    {
        // Re-sends the favorites list on each resume while favorites is the selected section, so
        // the host gets a fresh list.
        if(currentSection == 0) {
            List<Image> favorite_images = categoriesSource.favoriteImages();
            categoriesSource.needShowImagesList(favorite_images);
        }
        super.onResume();
    }

    /**
     * Selects the row in the list and reports it as if the user had tapped it.
     */
    public void select(int section, int row)
    {
        list.select(section, row);
        rowSelected(section, row);
    }

    public void reload() {
        String categoriesType = categoriesSource.categoriesTypes()[currentSelectedType];
        updateSection(categoriesType);
    }

    private void rowSelected(int section, int row)
    {
        // CHOICE_MODE_NONE keeps no selection to remember
        if(selectionType != ListView.CHOICE_MODE_NONE) {
            this.currentRow = row;
            this.currentSection = section;
        }
        // Recorded even in CHOICE_MODE_NONE, so switching back to this type still tries to restore
        // currentSection and currentRow.
        lastSelectedType = currentSelectedType;

        // Section 0 is the favorites button added first in onActivityCreated; any other section is
        // the categories section, indexed by row.
        if(section == 0) {
            List<Image> favorite_images = categoriesSource.favoriteImages();
            categoriesSource.needShowImagesList(favorite_images);
        }
        else {
            Category category = categorySection.getCategory(row);
            categoriesSource.needShowCategory(category);
        }
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
        list.setSelectionType(selectionType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching fails with a ClassCastException carrying the activity's description unless the
        // host implements CategoriesSource.
        try {
            categoriesSource = (CategoriesSource) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putInt(CURRENT_SELECTED_TYPE, currentSelectedType);
        outState.putInt(LAST_SELECTED_TYPE, lastSelectedType);
        outState.putInt(CURRENT_SELECTED_SECTION, currentSection);
        outState.putInt(CURRENT_SELECTED_ROW, currentRow);
        outState.putInt(SELECTION_TYPE, selectionType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        final Context context = getActivity();

        // Saved values are restored on recreation; on a fresh start selectionType keeps its field
        // default of 0, which equals ListView.CHOICE_MODE_NONE.
        if(savedInstanceState != null) {
            this.currentSelectedType = savedInstanceState.getInt(CURRENT_SELECTED_TYPE);
            this.lastSelectedType = savedInstanceState.getInt(LAST_SELECTED_TYPE);
            this.currentRow = savedInstanceState.getInt(CURRENT_SELECTED_ROW);
            this.currentSection = savedInstanceState.getInt(CURRENT_SELECTED_SECTION);
            this.selectionType = savedInstanceState.getInt(SELECTION_TYPE);
        }
        else {
            this.currentSelectedType = 0;
            this.lastSelectedType = 0;
            this.currentSection = -1;
            this.currentRow = -1;
        }

        initCategoriesTypes();

        list = getView().findViewById(R.id.categories_sectionsList);
        list.setDelegate(new SectionList.SectionListDelegate() {
            public void itemSelected(int section, int row)
            {
                rowSelected(section, row);
            }
        });

        list.setSeparatorViewBuilder(new SeparatorViewBuilder() {
            public View separatorView() {
                return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_separator_view, null);
            }
        });
        // Favorites is added before the categories section so that rowSelected can treat section 0
        // as favorites.
        addFavoritesSection();
        String categoriesType = categoriesSource.categoriesTypes()[currentSelectedType];
        updateSection(categoriesType);

        super.onActivityCreated(savedInstanceState);

        // A fresh fragment hands itself to the host, which can then call select or
        // setSelectionType; a restored one reapplies its saved choice mode and selection itself.
        if(savedInstanceState == null) {
            categoriesSource.onCategoriesFragmentAttached(this);
        }
        else {
            list.setSelectionType(selectionType);
            list.select(currentSection, currentRow);
        }
    }

    private void initCategoriesTypes()
    {
        categoriesTypeSelector = getView().findViewById(R.id.categories_type_selector);
        categoriesTypeSelector.setGravity(Gravity.CENTER);

        String[] titles = categoriesSource.categoriesTitles();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each button's id is its index in titles, so onCheckedChanged can use checkedId directly
        // as an index into categoriesTypes().
        for(int idx = 0; idx < titles.length; ++idx) {
            String title = titles[idx];
            RadioButton button = (RadioButton) inflater.inflate(R.layout.category_type_button, null);
            button.setText(title);
            button.setId(idx);
            categoriesTypeSelector.addView(button);
            // Checked before the listener is set below, so restoring the saved type does not
            // trigger onCheckedChanged.
            button.setChecked(idx == currentSelectedType);
        }
        categoriesTypeSelector.setOnCheckedChangeListener(this);
    }

    private void addFavoritesSection()
    {
        ButtonSection buttonSection = new ButtonSection(categoriesSource.favoritesViewBuilder());
        list.addSection(buttonSection);
    }

    /**
     * The first call creates the categories section and adds it to the list; later calls reuse it,
     * swap in the new list and builder, and reload the list.
     */
    private void updateSection(String type)
    {
        CategoriesSourceAdaptor categoriesSource = this.categoriesSource.categoriesSourceForType(type);
        List<Category> categories = categoriesSource.categoriesList();

        if(categorySection == null) {
            categorySection = new CategoriesSection();
            categorySection.setupCategoriesList(categories,
                    this.categoriesSource.categoryViewBuilderForType(type));
            list.addSection(categorySection);
        }
        else {
            categorySection.setupCategoriesList(categories,
                    this.categoriesSource.categoryViewBuilderForType(type));
            list.reload();
        }
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        currentSelectedType = checkedId;        
        // Coming back to the type of the last selection restores the remembered row, while any
        // other type clears the selection. Example: select row 2 under type 0, switch to type 1
        // and the selection clears, switch back to type 0 and row 2 is selected again.
        boolean restore_selection = (currentSelectedType == lastSelectedType);
        
        if(restore_selection) {
            list.select(currentSection, currentRow);
        }
        else {
            list.clearSelection();
        }
        String categoriesType = categoriesSource.categoriesTypes()[currentSelectedType];
        updateSection(categoriesType);
    }
}
