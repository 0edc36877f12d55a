/*
 * Feeds the navigation drawer list from a list of MainNavDrawingItem, inflating
 * R.layout.adapter_slide_menu rows and showing each item's title in the R.id.slider text view.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class MainNavDrawerListAdapter extends BaseAdapter{

    /**
     * The list is held by reference, so changes made to it by the caller appear once the list is
     * redrawn.
     */
    private ArrayList<MainNavDrawingItem> mainNavDrawingItems;
    Context context ;

    public MainNavDrawerListAdapter(Context context,ArrayList<MainNavDrawingItem> mainNavDrawingItems){
        this.context=context;
        this.mainNavDrawingItems = mainNavDrawingItems;
    }

    @Override
    public int getCount() {
        return mainNavDrawingItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mainNavDrawingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The font is applied only when a row is first inflated; recycled rows keep it, so only
        // the title text needs setting each time.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adapter_slide_menu, null);

            TextView txtTitle = (TextView) convertView.findViewById(R.id.slider);
            TypeFaceSetter.setTypeFace(context, txtTitle);
        }
        // Recycled rows must show the title of their new position too
        TextView txtTitle = (TextView) convertView.findViewById(R.id.slider);
        txtTitle.setText(mainNavDrawingItems.get(position).getTitle());
        return convertView;
    }
}
