/*
 * Feeds the categories expandable list: group rows come from the category list by position, and
 * child rows come from the map, looked up through each category's name. Each inflated row keeps
 * its views in a holder stored as the view's tag, so a recycled row is only refilled and never
 * searched again. Row IDs are plain positions, so they change whenever the lists change.
 */
package com.cysatro.on_sho.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.CategoryTo;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.WebserviceUrl;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the categories screen: each group is a category with its name and icon, and
 * its children are the names of the category's tags, looked up by the category name.
 */
public class CategoryArticleAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CategoryTo> listDataHeader;
    /**
     * Keyed by category name, not position, so two categories with the same name share one tag
     * list.
     */
    private HashMap<String, List<String>> listDataChild;

    public CategoryArticleAdapter(Context context, List<CategoryTo> listDataHeader,
                                  HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    /**
     * The tag names of a group; a category without an entry has none.
     */
    private List<String> getChildren(int groupPosition) {
        // Lists in the map are matched to groups only by name; their order in the map has no
        // effect on the display.
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition).getName());
        if (children == null) {
            return Collections.emptyList();
        }
        return children;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are just their positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryTo item = listDataHeader.get(groupPosition);
        GroupHolder holder;
        // Inflate only when the list offers no row to recycle; otherwise the holder saved on the
        // recycled view's tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row to itself.
            convertView = inflater.inflate(R.layout.adapter_category_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Every field is set on each call, since a recycled row still shows the previous group's
        // name and icon.
        holder.fill(item);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChildren is called again here, so a category missing from the map shows no child rows
        // instead of throwing.
        String tagName = getChildren(groupPosition).get(childPosition);
        ChildHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_category_child, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.fill(tagName);
        return convertView;
    }

    /**
     * Tags are clickable: the activity opens the tag's articles from OnChildClickListener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Inner rather than static so the holders can use the adapter's context for the font and for
     * Picasso.
     */
    public class GroupHolder {
        TextView txtCategoryName;
        ImageView imgCategoryIcon;

        public GroupHolder(View v) {
            txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
            imgCategoryIcon = (ImageView) v.findViewById(R.id.imgCategoryIcon);
            // The font is set once, when the row is inflated, not on each fill.
            TypeFaceSetter.setTypeFace(context, txtCategoryName);
        }

        public void fill(CategoryTo item) {
            txtCategoryName.setText(item.getName());
            // A recycled row may still be loading the icon of the category it showed before.
            Picasso.with(context).cancelRequest(imgCategoryIcon);
            String icon = item.getIcon();
            // A null or whitespace-only icon name skips the network load and shows the local
            // category placeholder.
            if (icon == null || "".equals(icon.trim())) {
                imgCategoryIcon.setImageResource(R.drawable.hint_category);
            } else {
                // The icon name is appended to the server image address; the placeholder shows
                // until the download finishes.
                Picasso.with(context)
                        .load(WebserviceUrl.WebServiceImageAddress + icon)
                        .placeholder(R.drawable.hint_category)
                        .into(imgCategoryIcon);
            }
        }
    }

    public class ChildHolder {
        TextView txtCategoryTag;

        public ChildHolder(View v) {
            txtCategoryTag = (TextView) v.findViewById(R.id.txtCategoryTag);
            // As with the group row, the font is applied once per inflated child row.
            TypeFaceSetter.setTypeFace(context, txtCategoryTag);
        }

        public void fill(String tagName) {
            // Shown with "#" like the tag search results and the article screen's title.
            txtCategoryTag.setText("#" + tagName);
        }
    }
}
