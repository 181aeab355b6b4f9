/*
 * Shows a list of images either as thumbnails or as a list, chosen by a segmented selector, inside
 * a container that is rebuilt on each style change. The host Activity must implement
 * CategoryPreviewDelegate: it supplies the image list on the first build and is told when the view
 * loads, when the list is rebuilt and which image was tapped. The chosen style index is saved in
 * the Bundle so it survives recreation.
 */
package com.draberel.basegallery.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draberel.basegallery.R;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.ui.SegmentedRadioGroup;

import java.util.List;

public class CategoriesPreviewFragment extends Fragment {
    /**
     * Index of the checked child in the style selector; 1 means list layout and every other value
     * means thumbnails.
     */
    private int currentPreviewStyle;
    /**
     * Fetched from the delegate only while null, so later rebuilds reuse the same list.
     */
    private List<Image> imagesList;
    private SegmentedRadioGroup previewStyleSelector;

    static final String CURRENT_PREVIEW_STYLE = "CURRENT_PREVIEW_STYLE";

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putInt(CURRENT_PREVIEW_STYLE, currentPreviewStyle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories_preview, container, false);
    }

    private CategoryPreviewDelegate delegate;

    public interface CategoryPreviewDelegate
    {
        List<Image> categoryPreviewImagesList(CategoriesPreviewFragment vc);
        void categoryPreviewImageSelected(CategoriesPreviewFragment vc, List<Image> imagesList, int index);
        void categoryPreviewDidLoad();
        void categoryPreviewDidUpdateMainView();
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            delegate = (CategoryPreviewDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    private void configurePreviewStyleSelector()
    {
        previewStyleSelector = getView().findViewById(R.id.categories_view_type_selector);
        // Checks the saved style's button before the listener is attached, so restoring does not
        // trigger a rebuild.
        RadioButton button = (RadioButton) previewStyleSelector.getChildAt(currentPreviewStyle);
        button.setChecked(true);
        previewStyleSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The callback receives a view id, so the button is looked up and turned into its
                // child index, which is what currentPreviewStyle stores.
                View button = radioGroup.findViewById(i);
                int index = radioGroup.indexOfChild(button);
                
                int lastViewIndex = currentPreviewStyle;
                currentPreviewStyle = index;
                // Rebuilds only when the new index differs from the previous one.
                boolean shouldUpdate = (lastViewIndex != currentPreviewStyle); 
                if(shouldUpdate) {
                    updateMainView();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.currentPreviewStyle = savedInstanceState.getInt(CURRENT_PREVIEW_STYLE);
        }
        else {
            currentPreviewStyle = 0;
        }

        // The selector must be configured before updateMainView, which reads currentPreviewStyle;
        // the delegate hears of the load only after the first build.
        configurePreviewStyleSelector();
        updateMainView();
        delegate.categoryPreviewDidLoad();

        super.onActivityCreated(savedInstanceState);
    }

    private void updateMainView()
    {       
        if(imagesList == null) {
            imagesList = delegate.categoryPreviewImagesList(this);
        }
        
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = getView().findViewById(R.id.images_preview_container);
        // Removes the previous list view so only one is shown after each rebuild.
        container.removeAllViews();
                
        AbsListView listView;
        int listLayout;
        int imageLayout;
        
        if(this.currentPreviewStyle == 1) {
            listLayout = R.layout.list_preview;
            imageLayout = R.layout.list_image_view;
        }
        else {
            listLayout = R.layout.thumb_preview;
            imageLayout = R.layout.thumb_image_view;            
        }
        
        listView = (AbsListView) inflater.inflate(listLayout, null);        
        // Both styles share ImagesListAdapter; only the list and item layouts differ.
        ImagesListAdapter adapter = new ImagesListAdapter(inflater, imageLayout, imagesList);
        listView.setAdapter(adapter);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        container.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {               
                // Passes the position together with the whole list, so the delegate can index into
                // it.
                delegate.categoryPreviewImageSelected(CategoriesPreviewFragment.this, imagesList, position);
            }
        });
        delegate.categoryPreviewDidUpdateMainView();
    }
}
