/*
 * Hosts an ArticleFragment, filtered by a category or a tag from the intent extras, inside a
 * drawer layout with a header title and icon that the fragment can set. onCreate builds one
 * sign-in dialog and passes it to both the sliding menu and the fragment, then puts the fragment
 * into the container. Shared state in G drives the navigation. G.currentActivity is set on create
 * and resume. G.currentFragment decides whether back closes the activity or pops the fragment
 * stack. G.tagArticleTos is cleared when the user leaves from the article fragment.
 */
package com.cysatro.on_sho;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.ArticleFragment;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.WebserviceUrl;

public class ActivityArticle extends FragmentActivity implements IDismissDialog{
	
	private String[] titles;
	private DrawerLayout drawerLayout;
	private ListView lstSlidingMenu;
	private TextView txtTitle;
	private ImageView imgMenu, imgBack, imgCatIcon;
	private DialogSignIn dialogSignIn;
	private String headerIcon;
	 private SlidingMenuManager slidingMenuManager;
	 Fragment fragment = null;
	 private PreferencesManager preferencesManager;
	 
	@Override
	protected void onResume() {
		
		super.onResume();
		G.currentActivity = this;
		if(slidingMenuManager!=null)
			slidingMenuManager.updateAdapter();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
	
		// If the base onCreate throws, a fresh copy of this activity is started with the same
		// extras and this instance is finished without going on with the setup below.
		try{
		super.onCreate(savedInstanceState);
		}catch(Exception ex){
			Intent in = new Intent(this, ActivityArticle.class);
			in.putExtras(getIntent());
			startActivity(in);
			finish();
			return;
		}
		
		// This runs after super.onCreate but before setContentView, which the no-title request
		// needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_article);
		preferencesManager=new PreferencesManager(getApplicationContext());
		G.currentActivity = this;
		titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_article);
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_article);
		imgMenu = (ImageView) findViewById(R.id.menu_article);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtTitle = (TextView) findViewById(R.id.title);
		imgCatIcon = (ImageView) findViewById(R.id.imgCatIcon);

		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);

		dialogSignIn = new DialogSignIn(this, this);
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		slidingMenuManager=new SlidingMenuManager(this, -1, dialogSignIn, drawerLayout, lstSlidingMenu, titles,true,preferencesManager);

		fragment = new ArticleFragment(dialogSignIn);
		// The activity must be started with extras. They are passed on as fragment arguments only
		// when a categoryId or tagId is present; otherwise the fragment gets no arguments.
		Bundle bundle = getIntent().getExtras();
		if(bundle.getString("categoryId")!=null || bundle.getString("tagId")!=null){
			fragment.setArguments(bundle);
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_container_article, fragment);
		ft.commit();

		imgMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenuManager.openDrawer();
			}
		});

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the top-level article fragment the shared tag article list is emptied and the
				// activity closes. Any deeper fragment is popped so the previous one shows again.
				if(G.currentFragment instanceof ArticleFragment){
					G.tagArticleTos.clear();
					ActivityArticle.this.finish();
				}else
					getSupportFragmentManager().popBackStack();
			}
		});

	}

	/**
	 * Titles longer than 20 characters get 12sp and others get 18sp. For example, a 25-character
	 * tag name is drawn at 12sp.
	 */
	public void setHeaderTitle(String value,boolean isCat){

		if(value.length()>20){
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}else
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		txtTitle.setText(value);
	}

	public void setHeaderIcon(String headerIcon){

		// The icon is hidden unless the article fragment is current and the icon name is
		// non-empty.
		if(!(G.currentFragment instanceof ArticleFragment) || "".equals(headerIcon)){
			imgCatIcon.setVisibility(View.GONE);
			return;
		}

		imgCatIcon.setVisibility(View.VISIBLE);
		// The image URL is the web service image base address followed by the icon name. The
		// category hint drawable shows while the image loads.
		Picasso.with(G.context)
		.load(WebserviceUrl.WebServiceImageAddress + headerIcon)
		.placeholder(R.drawable.hint_category)
		.into(imgCatIcon);

	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	public void backPressed(){
		// Back first closes an open drawer. Only a second press goes on to the normal back
		// handling.
		if(slidingMenuManager.isShown())
			slidingMenuManager.close();
		else{
			if(G.currentFragment instanceof ArticleFragment){
				G.tagArticleTos.clear();
			}
			super.onBackPressed();}
	}

	@Override
	public void dismissDialog() {

		if(dialogSignIn != null)
			dialogSignIn.dismiss();

	}

	@Override
	public void finish() {
		// The dialog is dismissed before finishing so its window does not outlive the activity.
		if(dialogSignIn != null)
			dialogSignIn.dismiss();
		super.finish();
	}

}
