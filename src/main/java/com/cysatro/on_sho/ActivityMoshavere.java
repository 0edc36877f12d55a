/*
 * Shows a right-side drawer of seven titles and routes each pick through displayView. displayView
 * either starts another activity and finishes this one, or swaps a fragment into
 * frame_container_moshavere. On create it shows MoshavereFragmentFirst with no back-stack entry,
 * and getParameter adds MoshavereFragmentSecond with a document id on top. The fragment field
 * keeps the last fragment displayView chose, and onBackPressed reads it to decide between default
 * back handling and a jump to ActivityHome.
 */
package com.cysatro.on_sho;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.adapter.DrawerAdapter;
import com.cysatro.on_sho.classes.DrawerSliderTo;
import com.cysatro.on_sho.fragments.MoshavereDialog;
import com.cysatro.on_sho.fragments.MoshavereFragmentFirst;
import com.cysatro.on_sho.fragments.MoshavereFragmentSecond;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.ArrayList;

public class ActivityMoshavere extends FragmentActivity {
	private DrawerLayout drawerLayout;
	private ImageView imgMenu;
	private TextView txtTitle;
	private ListView drawerList;
	private ArrayList<DrawerSliderTo>  drawerItems;
	private String[] titles;
	private DrawerAdapter adapter;
    /**
     * Last fragment chosen by displayView. It is not reset between calls, and only onBackPressed
     * clears it.
     */
    Fragment fragment = null;
	Fragment fragment1 = null;
	PreferencesManager preferencesManager;
	MySharePreference mySharePreference;
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferencesManager= new PreferencesManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_moshavere);	
                G.currentActivity = this;
		mySharePreference = new MySharePreference();
		// get drawer item title
		titles = getResources().getStringArray(R.array.drawer_item);
		// drawerLayout and drawerList must be found before displayView runs below, because it
		// always ends by closing the drawer.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_moshavere);		
		drawerList = (ListView) findViewById(R.id.right_drawer_moshavere);
		// find menu-button
		imgMenu =(ImageView) findViewById(R.id.menu_moshavere);
		// find title and set typeface
	     txtTitle = (TextView) findViewById(R.id.title);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);
		
		// set drawer title in list
		setDrawerTitles();
		
		// set default view on open the app
		displayView(8,false,null);
		adapter = new DrawerAdapter(getApplicationContext(), drawerItems);		
		//set menus on menuList
		drawerList.setAdapter(adapter);
		// init listmenu on click
		drawerList.setOnItemClickListener(new ListMenuClick());
		
		// set on click event of menu button
		imgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(drawerList);
			}
		});
		
		
	}
	
	/**
	 * Builds the drawer rows from titles indexes 0 to 4, 8 and 9, which gives seven rows. titles
	 * must hold at least ten entries, or an ArrayIndexOutOfBoundsException is thrown here.
	 */
	public  void setDrawerTitles()
	{
		drawerItems = new ArrayList<DrawerSliderTo>();
		drawerItems.add(new DrawerSliderTo(titles[0])); 
		drawerItems.add(new DrawerSliderTo(titles[1])); 
		drawerItems.add(new DrawerSliderTo(titles[2])); 
		drawerItems.add(new DrawerSliderTo(titles[3])); 
		drawerItems.add(new DrawerSliderTo(titles[4])); 
		drawerItems.add(new DrawerSliderTo(titles[8]));
		drawerItems.add(new DrawerSliderTo(titles[9]));
				
	}
	// find onclick listItem move to related fragment
	public class ListMenuClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The clicked row position is passed unchanged as displayView's case number, and a
			// back-stack entry is recorded.
			displayView(position, true,null);
		}
	}
		// get view positionn to move on related fragment
		public void displayView(int position, boolean addToBackStack, Bundle bundle) {
			// in is set only by the activity cases, and it decides below whether this call
			// launches an activity or swaps a fragment.
			Intent in = null;
			switch (position) {
			case 0:
				in = new Intent(this, ActivityHome.class);
				break;
			case 1:
				in = new Intent(this, ActivityMain.class);
				in.putExtra("getProfile", true);
				// parseInt throws NumberFormatException when profile_id is not a decimal integer.
				in.putExtra("id", Integer.parseInt(mySharePreference.profile_id));
				break;
			case 2:	
				in = new Intent(this, ActivityCategories.class);
				break;
			
			case 4:				
				in = new Intent(this, ActivityMadarek.class);
				break;
			case 5:			
				in = new Intent(this, ActivityFavorite.class);
				break;
			case 6:
				// This case starts and finishes on its own instead of setting in.
				Intent intentAboutUs = new Intent(this, ActivityShowSitePage.class);					
				intentAboutUs.putExtra("messageResourceId", R.string.aboutUs);
				intentAboutUs.putExtra("titleResourceId", R.string.test);
				intentAboutUs.putExtra("url", "http://about.example/");
				intentAboutUs.putExtra("thisIsAboutUsFragment", true);
				this.startActivity(intentAboutUs);
				this.finish();
				break;
			case 7:
				in = new Intent(this, ActivityShowSitePage.class);
				in.putExtra("messageResourceId", R.string.testMessage);
				in.putExtra("titleResourceId", R.string.test);
				in.putExtra("url", "");
				this.startActivity(in);
				this.finish();
				// falls through
			case 8:				
				fragment = new MoshavereFragmentFirst();
				break;
			case 9:				
				fragment = new MoshavereFragmentSecond();
				// Cases 9 and 10 attach the bundle only when one is given, so a drawer click
				// passes no arguments.
				if(bundle != null)
				{
					fragment.setArguments(bundle);
				}
				break;
			case 10:				
				fragment = new MoshavereDialog();
				if(bundle != null)
				{
					fragment.setArguments(bundle);
				}
				break;

			default:
				break;
			}
			
			// An activity launch takes priority over a fragment swap, and finish closes this
			// screen.
			if(in != null)
			{
				startActivity(in);
				finish();
			}
			else if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// replace removes every fragment in the container, including any added by
				// displayAddView.
				fragmentTransaction.replace(R.id.frame_container_moshavere, fragment);
				if (addToBackStack) {
					fragmentTransaction.addToBackStack(null);
				}
				fragmentTransaction.commit();
			} 

			// close the drawer
			drawerLayout.closeDrawer(drawerList);
		}
		
		/**
		 * Unlike displayView, this adds the fragment over the current one and records no
		 * back-stack entry. It uses a local variable, so the fragment field, and with it
		 * onBackPressed, is unchanged.
		 */
		public void displayAddView(Bundle bundle)
		{			
			Fragment fragment = new MoshavereFragmentSecond();
			fragment.setArguments(bundle);
        	FragmentManager fragmentManager = getSupportFragmentManager();
        	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        	fragmentTransaction.add(R.id.frame_container_moshavere, fragment);
        	fragmentTransaction.commit();
		}
		   public void getParameter(int id)	   {
			   			   
		        // Wraps the id under documentId; for example, getParameter(42) shows
		        // MoshavereFragmentSecond with documentId=42.
		        Bundle bundle = new Bundle();
		        bundle.putInt("documentId", id);
		        
		        displayAddView(bundle);
		   }
		   
		   
		   
	    @Override
		public void onBackPressed() {

			// When displayView last chose case 9 or 10, default back handling runs and the field
			// is cleared, so the next back press goes to ActivityHome.
			if ((fragment instanceof MoshavereFragmentSecond) || (fragment instanceof MoshavereDialog) ) {
		      super.onBackPressed();
		      fragment= null;}
		           
		     else {
		    	 Intent intent = new Intent(this,ActivityHome.class);
		    	 startActivity(intent);
		    	 finish();
		     }
		}
		   

}
