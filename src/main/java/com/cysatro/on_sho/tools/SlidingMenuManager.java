/*
 * Builds the rows of a navigation drawer list from the sign-in state and turns row taps into
 * navigation. The constructor fills drawerItems once, then attaches the adapter and the click
 * listener. listMenuClick maps a tapped row to one of the menu id constants and hands it to
 * displayView. That id then starts an activity, swaps HomeFragment into the host's container,
 * shows the sign-in dialog, or opens the logout confirmation built in showLogoutAlert. Several
 * branches reset shared state held in G.
 */
package com.cysatro.on_sho.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysatro.on_sho.ActivityCategories;
import com.cysatro.on_sho.ActivityFavorite;
import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.ActivityLogin;
import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.ActivityProfileSetting;
import com.cysatro.on_sho.ActivityShowSitePage;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.DrawerAdapter;
import com.cysatro.on_sho.classes.DrawerSliderTo;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.HomeFragment;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;

public class SlidingMenuManager {
	 private Activity mActivity;
	 private DialogSignIn dialogSignIn;
	 private DrawerLayout drawerLayout;
	 private ListView lstSlidingMenu;
	 /**
	  * Rows shown by the adapter, filled only in the constructor, so the row count keeps the
	  * sign-in state from construction time even after a later login or logout.
	  */
	 private ArrayList <DrawerSliderTo> drawerItems;
	 /**
	  * Must hold at least eight entries, since index 7 is read in both sign-in branches.
	  */
	 private String[]titles;
	 private DrawerAdapter adapter;
	 /**
	  * Decides how HOME is shown: true starts ActivityHome, false replaces the container with a
	  * HomeFragment.
	  */
	 private boolean openActivity;
	 private PreferencesManager preferencesManager;
	 /**
	  * Menu id of the screen that owns this drawer; a tap that maps to it pops a back stack
	  * instead of navigating.
	  */
	 protected int which;
	 /**
	  * Counts retries of showLogoutAlert after show() throws; it is never reset, so a manager
	  * retries at most three times over its whole life.
	  */
	 private int tryX=0;
	

	/**
	 * Menu ids passed to displayView and compared with which; list rows are mapped onto them in
	 * listMenuClick.
	 */
	public static final int HOME = 1;
	public static final int CATEGORIES = 2;
	public static final int FAVORITES = 3;
	public static final int PROFILE_SETTING = 4;
	public static final int LOG_OUT = 5;
	public static final int LOG_IN = 6;
	public static final int ABOUT_US = 7;
	
	
	/**
	 * setDrawerTitles runs only here, so the rows are built once from the current sign-in state
	 * before the list gets its adapter and click listener.
	 */
	public SlidingMenuManager(Activity mActivity,int which,DialogSignIn dialogSignIn,DrawerLayout drawerLayout,ListView lstSlidingMenu,String[] titles,boolean openActivity,PreferencesManager preferencesManager) {
		this.mActivity=mActivity;
		this.dialogSignIn=dialogSignIn;
		this.drawerLayout=drawerLayout;
		this.lstSlidingMenu=lstSlidingMenu;
		drawerItems=new ArrayList<>();
		this.titles=titles;
		adapter=new DrawerAdapter(G.context, drawerItems);
		this.openActivity=openActivity;
		this.preferencesManager=preferencesManager;
		this.which=which;
		setDrawerTitles();
		lstSlidingMenu.setDividerHeight(0);
		this.lstSlidingMenu.setAdapter(adapter);
		this.lstSlidingMenu.setOnItemClickListener(new listMenuClick());
		
		
	}
	
	public void updateAdapter()
	{
		adapter.notifyDataSetChanged();
	}
	
	public void openDrawer()
	{
		drawerLayout.openDrawer(lstSlidingMenu);
	}
	
	public boolean isShown()
	{
		return drawerLayout.isDrawerOpen(lstSlidingMenu);
	}
	
	public void close()
	{
		// Closes the drawer by edge gravity, while openDrawer and isShown address the list view
		// itself.
		drawerLayout.closeDrawer(Gravity.RIGHT);
		
	}
	
	public void setDrawerTitles()
	{
		
		// Rows 0 and 1 share the home icon. Signed in, settings and logout take indices 4 and 5
		// and About lands at 6; signed out, only the login row (titles[6]) takes index 4, which
		// moves About to 5.
		drawerItems.add(new DrawerSliderTo(titles[0],R.drawable.menu_home));
		drawerItems.add(new DrawerSliderTo(titles[1],R.drawable.menu_home));
		drawerItems.add(new DrawerSliderTo(titles[2],R.drawable.menu_cat));
		drawerItems.add(new DrawerSliderTo(titles[3],R.drawable.menu_fav));
		
		if (preferencesManager.getSignIn())
			drawerItems.add(new DrawerSliderTo(titles[4],R.drawable.menu_settings));
		
		if (preferencesManager.getSignIn())
			drawerItems.add(new DrawerSliderTo(titles[5],R.drawable.menu_logout));
		else drawerItems.add(new DrawerSliderTo(titles[6],R.drawable.menu_login));
		
		drawerItems.add(new DrawerSliderTo(titles[7],R.drawable.menu_about_us));
		
		
	}
	
	
	/**
	 * position is a menu id, not a list row. Each case sets at most in or fragment; LOG_OUT and a
	 * signed-out FAVORITES set neither and only show a dialog, as does any id outside 1 to 7. The
	 * drawer closes at the end in every case.
	 */
	public void displayView(int position,boolean addToBackStack,Bundle args) {
		Fragment fragment = null;
		Intent in = null;
		boolean forLogin=false;
		
		switch (position) {
				case HOME:

					if (openActivity)
					{
					in = new Intent(mActivity,ActivityHome.class);
						
					Log.i("LOG", "<<< openActivity >>> : activity");
					}
					else
					{
					 fragment = new HomeFragment(dialogSignIn);
					 // HOME as a fragment is never put on the back stack, whatever the caller
					 // passed.
					 addToBackStack=false;
					 if (args!=null)
						fragment.setArguments(args);
					
					Log.i("LOG", "<<< openActivity >>> : fragment");
					}
					
					break;

				case CATEGORIES:
	
					in = new Intent(mActivity,ActivityCategories.class);
					break;
					

				case FAVORITES:
	
					// Signed out, the sign-in dialog appears and no activity starts.
					if (preferencesManager.getSignIn())
					{
						in = new Intent(mActivity,ActivityFavorite.class);
					}
					else
						dialogSignIn.show();

					break;
				case PROFILE_SETTING:
	
					in = new Intent(mActivity,ActivityProfileSetting.class);
					break;
				case LOG_OUT:
	
					showLogoutAlert();
					break;
					
				case LOG_IN:
	
					in = new Intent(mActivity,ActivityLogin.class);
					// Makes the block below reset G's saved scroll positions and finish this
					// activity once login has started.
					forLogin=true;
					G.tagArticleTos.clear();
					break;
				case ABOUT_US:

					in = new Intent(mActivity,ActivityShowSitePage.class);
					in.putExtra("messageResourceId", R.string.aboutUs);
					in.putExtra("url", "http://health.example/");
					in.putExtra("thisIsAboutUsFragment", true);
					
					break;
				
				
	
		}

		
		if (in!=null)
		{

			// CLEAR_TOP reuses an instance of the target already in the task, finishing the
			// activities above it, instead of stacking a duplicate.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(in);
		
			if (forLogin)
			{
				G.firstVisibleItemOfArticle=0;
				G.firstVisibleItemOfHome=0;
				mActivity.finish();
			}

			
		}
		else if (fragment != null) {

			
			// The cast requires the host to be a FragmentActivity whose layout contains
			// R.id.frame_container_home.
			FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container_home, fragment);
					
					// A FullArticleFragment is never pushed, even when addToBackStack is true.
					if(addToBackStack && !(fragment instanceof FullArticleFragment))
						ft.addToBackStack(fragment.getTag());
					
					 ft.commit();
					 Log.i("START", "commit transaction:" + new Date().getTime());


			
		}
	

		drawerLayout.closeDrawer(lstSlidingMenu);
	}

	public void showLogoutAlert()
	{

		// The dialog is built on G.currentActivity rather than mActivity, so it attaches to
		// whichever activity G records as current.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(G.currentActivity);
		alertDialog.setTitle(G.context.getResources().getString(R.string.Exit));
		alertDialog.setMessage(G.context.getResources().getString(R.string.do_you_wanna_exit));
		alertDialog.setIcon(R.drawable.logo2);


		alertDialog.setPositiveButton(G.context.getResources().getString(R.string.Exit),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				
				// Logout clears the sign-in and push-registration flags and the shared tags, then
				// opens the database, deletes every table and closes it again.
				preferencesManager.setAddedToGCM(false);
				preferencesManager.setMustClearRegId(true);
				preferencesManager.setSignIn(false);
				G.tagArticleTos.clear();
				DataBaseHandler dbForRefresh=DataBaseHandler.getInstance(G.context);
				dbForRefresh.openDB();
				dbForRefresh.deleteAllTables();
				dbForRefresh.closeDB();


				// finishAffinity closes the current activity and those below it in its task;
				// ActivityMyViewPager then starts with goToLogInFragment set.
				ActivityCompat.finishAffinity(G.currentActivity);
				
				
				Intent in = new Intent(mActivity,ActivityMyViewPager.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("goToLogInFragment", true);
				mActivity.startActivity(in);
				G.firstVisibleItemOfArticle=0;
				G.firstVisibleItemOfHome=0;
				if (mActivity!=null)
					mActivity.finish();
				
			      

			}
		});

		alertDialog.setNegativeButton(G.context.getResources().getString(R.string.goBack),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		try
		{
		alertDialog.show();
		}
		catch (Exception e)
		{

			e.printStackTrace();

				// Retries by recursion; each failed show() increments tryX, and once it reaches 3
				// the exception is only printed.
				if(tryX<3)
				{
				tryX++;
				showLogoutAlert();
				}

		}

	}

	public class listMenuClick implements android.widget.AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view,  int position, long id) {
			
			// Map list rows to menu ids, since some rows depend on the sign-in state the rows
			// were built with (six rows signed out, seven signed in)
			if (drawerItems.size() == 6)
			{
				// Example: signed out, row 4 becomes LOG_IN (6) and row 5 ABOUT_US (7); signed in,
				// only row 6 needs remapping, because rows 1 to 5 already equal their ids.
				if (position==4)
					position=LOG_IN;
				else if (position==5)
					position=ABOUT_US;
			}
			else 
			{
				if (position==6)
					position=ABOUT_US;
			}
			
			
			
			if (which==position)
			{
			// On ActivityHome away from its main fragment, or on ActivityFavorite, re-tapping the
			// current entry pops the back stack to return to the previous fragment.
			drawerLayout.closeDrawer(Gravity.RIGHT);
			if (!G.isMainFragment &&  mActivity instanceof ActivityHome)
				((ActivityHome)mActivity).getSupportFragmentManager().popBackStack();
			else if(mActivity instanceof ActivityFavorite)
				((ActivityFavorite)mActivity).getSupportFragmentManager().popBackStack();
				
			}
			else displayView(position,true,null);

		}
		
	}
	
	
	
	
	
}
