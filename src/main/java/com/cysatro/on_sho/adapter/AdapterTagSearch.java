/*
 * Lists tag search results, each row showing the tag name prefixed with "#", its count followed by
 * the content label, and its category name. Rows are recycled through a holder stored in the
 * view's tag. Tapping a row stores its position in G.firstVisibleItemOfTag and opens
 * ActivityArticle from G.currentActivity, passing the tag id and the "#"-prefixed name as extras.
 */
package com.cysatro.on_sho.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.ActivityArticle;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class AdapterTagSearch extends ArrayAdapter<TagOfCat> {
    private ArrayList<TagOfCat> array;

    public AdapterTagSearch(ArrayList<TagOfCat> array) {
        super(G.context, R.layout.adapter_tag_search, array);
        this.array = array;
    }

    /**
     * fill runs on each bind, so every text and the click listener are replaced for recycled rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagOfCat item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_tag_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(item, position);
        return convertView;
    }

    public class ViewHolder {
        private TextView txtTagName, txtTagCount, txtCat;
        private LinearLayout layMainTag;

        public ViewHolder(View view) {
            txtTagName = (TextView) view.findViewById(R.id.txtTagName);
            txtTagCount = (TextView) view.findViewById(R.id.txtTagCount);
            txtCat = (TextView) view.findViewById(R.id.txtCat);
            layMainTag = (LinearLayout) view.findViewById(R.id.layMainTag);

            TypeFaceSetter.setTypeFace(G.context, txtTagName);
            TypeFaceSetter.setTypeFace(G.context, txtTagCount);
            TypeFaceSetter.setTypeFace(G.context, txtCat);
        }

        public void fill(final TagOfCat item, int position) {
            txtTagName.setText("#" + item.getTagName());
            txtTagCount.setText(item.getTagCount() + " " + G.context.getResources().getString(R.string.content));
            txtCat.setText(item.getCategoryName());

            layMainTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from searching the adapter's list for the item rather
                    // than from the position parameter; with duplicate entries it returns the
                    // first match.
                    G.firstVisibleItemOfTag = getPosition(item);
                    Intent in = new Intent(G.currentActivity, ActivityArticle.class);
                    // The id is passed as a String, so the receiving activity must read it as a
                    // string extra.
                    in.putExtra("tagId", String.valueOf(item.getId()));
                    in.putExtra("tagName", "#" + item.getTagName());
                    G.currentActivity.startActivity(in);

                }
            });

        }
    }
}
