/*
 * Supplies a two-page pager for search: page 0 lists content results through SearchAdapter and
 * page 1 lists tags through AdapterTagSearch. Both pages inflate the same layout, which holds a
 * list and an empty-state text, and toggleVis shows one of them. A null list shows a prompt, while
 * an empty list shows a not-found message. instantiateItem has each page added to the container
 * and returns the page view as its key, which isViewFromObject compares and destroyItem removes.
 */
package com.cysatro.on_sho.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.SearchFragment;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class SearchPagerAdapter extends PagerAdapter {
    private SearchFragment searchFragment;
    private DialogSignIn dialogSignIn;
    private ArrayList<TagOfCat> tagOfCats;
    private ArrayList<CustomHomeTo> customHomeTos;
    private SearchAdapter adapterContent;
    private AdapterTagSearch adapterTag;

    public SearchPagerAdapter(SearchFragment searchFragment, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagOfCats, ArrayList<CustomHomeTo> customHomeTos) {
        this.searchFragment = searchFragment;
        this.dialogSignIn = dialogSignIn;
        this.tagOfCats = tagOfCats;
        this.customHomeTos = customHomeTos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = G.inflater.inflate(R.layout.adapter_pager_search, container, false);

        // getCount fixes the page count at 2, so only these two positions are asked for.
        if (position == 0) {
            fillSearchContentPage(container, view);
        } else if (position == 1) {
            fillSearchTagsPage(container, view);
        }
        return view;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void fillSearchContentPage(ViewGroup container, View view) {

        ListView lstSearchResult = (ListView) view.findViewById(R.id.lstSearchResult);
        TextView txtEmptyContent = (TextView) view.findViewById(R.id.txtEmptyContent);
        TypeFaceSetter.setTypeFace(G.context, txtEmptyContent);

        txtEmptyContent.setText(G.context.getResources().getString(R.string.search_content));
        // The prompt is shown first and is replaced below once the lists are checked.
        toggleVis(lstSearchResult, txtEmptyContent);

        // With no content results, the saved scroll position is reset. The message is the prompt
        // when tags are null too, and the not-found text when a tag list is present.
        if (customHomeTos == null) {
            G.firstVisibleItemOfSearch = 0;
            if (tagOfCats == null) {
                txtEmptyContent.setText(G.context.getResources().getString(R.string.search_content));
            } else {
                txtEmptyContent.setText(G.context.getResources().getString(R.string.not_found_any_content));
            }
            toggleVis(lstSearchResult, txtEmptyContent);
        } else {
            // G.currentFragment is cast to SearchFragment, so this page must be built while a
            // SearchFragment is current.
            adapterContent = new SearchAdapter((SearchFragment) G.currentFragment, customHomeTos, dialogSignIn);
            lstSearchResult.setAdapter(adapterContent);

            adapterContent.notifyDataSetChanged();
            if (customHomeTos.size() > 0) {
                toggleVis(txtEmptyContent, lstSearchResult);
                // Restores the scroll position saved when a result row was last tapped.
                lstSearchResult.setSelection(G.firstVisibleItemOfSearch);
            } else {
                txtEmptyContent.setText(G.context.getResources().getString(R.string.not_found_any_content));
                toggleVis(lstSearchResult, txtEmptyContent);
            }
        }
        notifyDataSetChanged();
        // The page is added to the container here, inside the fill method, before instantiateItem
        // returns it.
        container.addView(view);
    }

    private void fillSearchTagsPage(ViewGroup container, View view) {
        ListView lstSearchResult = (ListView) view.findViewById(R.id.lstSearchResult);
        TextView txtEmptyContent = (TextView) view.findViewById(R.id.txtEmptyContent);
        TypeFaceSetter.setTypeFace(G.context, txtEmptyContent);

        txtEmptyContent.setText(G.context.getResources().getString(R.string.search_tag));
        toggleVis(lstSearchResult, txtEmptyContent);

        if (tagOfCats == null) {
            // Resets the saved tag scroll position when there are no tag results.
            G.firstVisibleItemOfTag = 0;
            txtEmptyContent.setText(G.context.getResources().getString(R.string.search_tag));
            toggleVis(lstSearchResult, txtEmptyContent);
        } else {
            adapterTag = new AdapterTagSearch(tagOfCats);
            lstSearchResult.setAdapter(adapterTag);
            if (tagOfCats.size() > 0) {
                toggleVis(txtEmptyContent, lstSearchResult);
                lstSearchResult.setSelection(G.firstVisibleItemOfTag);
            } else {
                toggleVis(lstSearchResult, txtEmptyContent);
                txtEmptyContent.setText(G.context.getResources().getString(R.string.not_found_any_tag));
            }
        }
        notifyDataSetChanged();
        container.addView(view);
    }

    /**
     * The first argument is hidden with GONE so it takes no space, and the second is made visible.
     */
    private void toggleVis(View forHide, View forShow) {
        forShow.setVisibility(View.VISIBLE);
        forHide.setVisibility(View.GONE);
    }
}
