/*
 * Shows a site page in the article header layout, together with the same side drawer. onCreate
 * reads the boolean extra "thisIsAboutUsFragment". When it is true, it sets the about-us title and
 * places a FragmentShowPageSite with a message resource, a url and the same flag in its arguments.
 * Back closes an open drawer first, while the header back icon finishes the activity directly.
 */
package com.cysatro.on_sho;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.FragmentShowPageSite;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.util.Date;

public class ActivityShowSitePage extends FragmentActivity implements IDismissDialog {

	private DrawerLayout drawerLayout;
	private ListView lstSlidingMenu;
	private ImageView imgMenu,imgBack;
	private TextView txtTitle;
	private String[] titles;
	private SlidingMenuManager slidingMenuManager;
	private DialogSignIn dialogSignIn;
	private PreferencesManager preferencesManager;
	Fragment fragment = null;
	
	@Override
	protected void onResume() {
		// The drawer is refreshed before the superclass resumes, so each return shows current menu
		// contents.
		if (slidingMenuManager != null) {
			slidingMenuManager.updateAdapter();
		}
		
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Allowed after super.onCreate because it still comes before setContentView, which is the
		// point after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_article);
		Log.i("ASDFG","Activity Show site page");
		// Later code that goes through G.currentActivity now gets this activity.
		G.currentActivity=this;
		preferencesManager = new PreferencesManager(getApplicationContext());
		
		// This activity is the dialog's IDismissDialog, and dismissDialog closes it.
		dialogSignIn = new DialogSignIn(this,this);
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout_article);
		lstSlidingMenu = (ListView)findViewById(R.id.right_drawer_article);
		imgMenu = (ImageView)findViewById(R.id.menu_article);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		txtTitle = (TextView)findViewById(R.id.title);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);
		
		// 7 selects the "about us" item in the sliding menu
		slidingMenuManager = new SlidingMenuManager(this,SlidingMenuManager.ABOUT_US,dialogSignIn,drawerLayout, lstSlidingMenu, titles,
				true,preferencesManager);
		
		
		// Needs the launching intent to carry extras, or getExtras returns null here. When the
		// flag is false, no fragment is added and the container stays empty.
		if(getIntent().getExtras().getBoolean("thisIsAboutUsFragment")){
			txtTitle.setText(R.string.aboutUs);
			fragment = new FragmentShowPageSite();
			// These argument keys are what FragmentShowPageSite receives; the boolean is set again
			// on the fragment.
			Bundle args = new Bundle();
			args.putInt("messageResourceId", R.string.testMessage);
			args.putString("url", "http://portal.example/");
			args.putBoolean("thisIsAboutUsFragment", true);
			fragment.setArguments(args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction mTransaction = fm.beginTransaction();
			mTransaction.replace(R.id.frame_container_article, fragment);
			mTransaction.commit();
			Log.i("START","commit transaction:" + new Date().getTime());
		}
		imgMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slidingMenuManager.openDrawer();
				
			}
		});
		
		// The header back icon skips the drawer check that onBackPressed makes.
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		

	}


	@Override
	public void onBackPressed() {
		if (slidingMenuManager.isShown()) {
			slidingMenuManager.close();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void dismissDialog() {
		if (dialogSignIn != null && dialogSignIn.isShowing()) {
			dialogSignIn.dismiss();
		}

	}

}
