/*
 * Lists the categories stored in the local database in an expandable list, with each category's
 * tags as its children. Tapping a group that is already expanded, or that has no tags, opens
 * ActivityArticle for that category. Tapping an unexpanded group with tags expands it, and
 * expanding one group collapses the one opened before. Tapping a tag opens ActivityArticle for
 * that tag. setAdapter rebuilds the list from the database in onCreate and on every later resume,
 * then re-expands the last expanded group. The static canUpdate flag is set to true for a category
 * open and false for a tag open.
 */
package com.cysatro.on_sho;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.adapter.CategoryArticleAdapter;
import com.cysatro.on_sho.classes.CategoryTo;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityCategories extends FragmentActivity implements IDismissDialog {

	private String[] titles;
	private DrawerLayout drawerLayout;
	private ListView lstSlidingMenu;
	private TextView txtTitle;
	private ImageView ImgMenu, imgBack;
	private DialogSignIn dialogSignIn;
	private SlidingMenuManager slidingMenuManager;
	private ExpandableListView list_categories;
	private CategoryArticleAdapter adapter;

	private ArrayList<CategoryTo> categoryTos;
	private DataBaseHandler dbHandler;
	HashMap<String, List<String>> listDataChild;
	List<CategoryTo> listDataHeader;
	/**
	 * -1 means no group has been expanded yet.
	 */
	private int lastExpandedPosition = -1;
	/**
	 * This is public and static so other classes can read whether the last open came from a
	 * category or a tag.
	 */
	public static boolean canUpdate;
	private PreferencesManager manager;
	@Override
	protected void onResume() {
		
		super.onResume();
		if(slidingMenuManager!=null)
			slidingMenuManager.updateAdapter();
		
		// listDataHeader is null only until the first setAdapter call.
		if(listDataHeader != null)// reload the data when coming back to this activity
            setAdapter();
            
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_article);
		G.currentActivity = this;
		manager = new PreferencesManager(this);
		dialogSignIn = new DialogSignIn(this, this);
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_tags);
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_tags);
		list_categories = (ExpandableListView) findViewById(R.id.list_tags);
		ImgMenu = (ImageView) findViewById(R.id.menu_tags);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtTitle = (TextView) findViewById(R.id.title_tags);

		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);

		slidingMenuManager=new SlidingMenuManager(this, SlidingMenuManager.CATEGORIES, dialogSignIn, drawerLayout, lstSlidingMenu, titles,true,manager);

		list_categories.setDividerHeight(0);
		setAdapter();
		list_categories.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {



			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning true consumes the click, so the group does not toggle. For example, a
				// second tap on expanded group 2 opens its articles instead of collapsing it.
				if(parent.isGroupExpanded(groupPosition) || categoryTos.get(groupPosition).getTags().size() == 0){
					canUpdate = true;
					// The shared article scroll position is reset so the new list starts at its
					// first item.
					G.firstVisibleItemOfArticle = 0;
					Intent in = new Intent(ActivityCategories.this,ActivityArticle.class);
					in.putExtra("categoryId", String.valueOf(categoryTos.get(groupPosition).getId()));
					in.putExtra("categoryName", String.valueOf(categoryTos.get(groupPosition).getName()));
					in.putExtra("categoryIcon", categoryTos.get(groupPosition).getIcon());
					startActivity(in);
					return true;
				}

				// Returning false lets ExpandableListView expand the group as usual.
				return false;
			}
		});


		// Listview Group expanded listener		
		list_categories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				
				// If group 1 is open and group 3 expands, group 1 is collapsed and
				// lastExpandedPosition becomes 3.
				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					list_categories.collapseGroup(lastExpandedPosition);			
				}
				lastExpandedPosition = groupPosition;
				
			}
		});

		list_categories.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		// Listview on child click listener
		list_categories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				G.firstVisibleItemOfArticle = 0;
				canUpdate = false;
				// The shared tag article list is emptied before the tag screen opens.
				G.tagArticleTos.clear();

				Intent in = new Intent(ActivityCategories.this,ActivityArticle.class);
				// The tag id is sent as a String, matching the String read of tagId in
				// ActivityArticle.
				in.putExtra("tagId", String.valueOf(categoryTos.get(groupPosition).getTags().get(childPosition).getId()));
				in.putExtra("tagName", "#"+categoryTos.get(groupPosition).getTags().get(childPosition).getTagName());
				startActivity(in);
				return false;
			}
		});

		ImgMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenuManager.openDrawer();
			}
		});

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		if(slidingMenuManager.isShown())
			slidingMenuManager.close();
		else
		super.onBackPressed();
	}

	@Override
	public void dismissDialog() {

		if(dialogSignIn != null && dialogSignIn.isShowing())
			dialogSignIn.dismiss();
	}

	public void setAdapter(){
		if (categoryTos != null) {
			// Clears the old list before its reference is replaced by the new database result.
			categoryTos.clear();
		}

		dbHandler = DataBaseHandler.getInstance(getApplicationContext());
		// The database is opened only for this one read and closed right after it.
		dbHandler.openDB();

		categoryTos = dbHandler.getCategories();

		dbHandler.closeDB();

		prepareListData(categoryTos);

		adapter = new CategoryArticleAdapter(this, listDataHeader, listDataChild);

		// setting list adapter
		list_categories.setAdapter(adapter);
		// The expand listener runs again here, but since the position is the same group, nothing
		// is collapsed.
		if(lastExpandedPosition > - 1 )// restore the previously expanded group
            list_categories.expandGroup(lastExpandedPosition);
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData(ArrayList<CategoryTo> categoryTos) {
		listDataHeader = new ArrayList<CategoryTo>();
		listDataChild = new HashMap<String, List<String>>();

		// Headers keep the database order, so group positions match indexes into categoryTos in
		// the click handlers.
		for (int i = 0; i < categoryTos.size(); i++) {
			CategoryTo categoryTo = categoryTos.get(i);
			listDataHeader.add(categoryTo);

			ArrayList<TagOfCat> tags = categoryTo.getTags();

			List<String> tagsString = new ArrayList<String>();
			for (int j = 0; j < tags.size(); j++) {
				TagOfCat tag = tags.get(j);
				tagsString.add(tag.getTagName());
			}

			// Children are keyed by category name, so two categories with the same name share one
			// entry and the later one's tags replace the earlier.
			listDataChild.put(listDataHeader.get(i).getName(), tagsString); // Header, Child data
		}
	}
}
