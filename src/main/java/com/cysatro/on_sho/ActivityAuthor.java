/*
 * Shows one author's content. It reads AUTHOR_NAME and AUTHOR_ID from the intent extras and hosts
 * an AuthorFragment for that id, using the same drawer layout and header as the article screen.
 * The header starts as "..." and is replaced by the extras name. setHeaderTitle can later set it
 * from a fragment-supplied name, falling back to the extras name. Back closes the drawer first.
 * finish dismisses the sign-in dialog and resets the shared G.firstVisibleItemOfAuthor to 0.
 */
package com.cysatro.on_sho;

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

import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.AuthorFragment;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class ActivityAuthor extends FragmentActivity implements IDismissDialog{

	private String[] titles;
	private DrawerLayout drawerLayout;
	private ListView lstSlidingMenu;
	private TextView txtAuthorNameTitle;
	private ImageView imgMenu, imgBack;
	private DialogSignIn dialogSignIn;
	private SlidingMenuManager slidingMenuManager;
	Fragment fragment = null;
	/**
	 * -100 stays as the id given to the fragment when the activity is started without extras.
	 */
	private int authorId = -100;
	private String headerTitle = null;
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
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_article);
		G.currentActivity = this;
		preferencesManager=new PreferencesManager(getApplicationContext());
		titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_article);
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_article);
		imgMenu = (ImageView) findViewById(R.id.menu_article);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtAuthorNameTitle = (TextView) findViewById(R.id.title);

		TypeFaceSetter.setTypeFace(getApplicationContext(), txtAuthorNameTitle);

		// "..." stays visible only when there are no extras to supply a name.
		txtAuthorNameTitle.setText("...");
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
		txtAuthorNameTitle.setVisibility(View.VISIBLE);	
		txtAuthorNameTitle.setText(extras.getString("AUTHOR_NAME"));
		headerTitle = extras.getString("AUTHOR_NAME");
		// If extras exist but lack AUTHOR_ID, getInt yields 0, not the -100 default.
		authorId = extras.getInt("AUTHOR_ID");
		}

		dialogSignIn = new DialogSignIn(this, this);
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		slidingMenuManager=new SlidingMenuManager(this, -1, dialogSignIn, drawerLayout, lstSlidingMenu, titles,true,preferencesManager);
		
		imgMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenuManager.openDrawer();
			}
		});
		
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the author fragment back closes the activity; on a deeper fragment it pops
				// back one level.
				if(G.currentFragment instanceof AuthorFragment)
					ActivityAuthor.this.finish();
				else
					getSupportFragmentManager().popBackStack();
			}
		});
		
		// The fragment is built only after the extras are read, so it gets the final authorId.
		fragment = new AuthorFragment(dialogSignIn, authorId);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_container_article, fragment);
		ft.commit();

	}

	@Override
	public void onBackPressed() {
		backPressed();	
	}

	public void backPressed(){
		if(slidingMenuManager.isShown())
			slidingMenuManager.close();
		else
		super.onBackPressed();
	}

	@Override
	public void dismissDialog() {

		// The dialog is dismissed only while it is showing, so the call is harmless otherwise.
		if(dialogSignIn != null && dialogSignIn.isShowing())
			dialogSignIn.dismiss();

	}

	public void setHeaderTitle(String authorNameFromFragment){

		txtAuthorNameTitle.setVisibility(View.VISIBLE);	
		
		String authorNameFromActivity;
		
		// At least one of the argument or the extras name must be non-null, because its length is
		// read below.
		if (authorNameFromFragment!=null) {
			authorNameFromActivity=authorNameFromFragment;
		} else {// authorNameFromFragment == null
			// get from intent
			authorNameFromActivity=headerTitle;
		}
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		float txtSize;
		
		// Long names get the smaller title size
		if(authorNameFromActivity.length()>20){
			txtSize= G.context.getResources().getDimension(R.dimen.little_title_font_size);
		} else {
			txtSize= G.context.getResources().getDimension(R.dimen.big_title_font_size);
		}
		// Set SP, based on device density
		txtAuthorNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (txtSize/scale));
		txtAuthorNameTitle.setText(authorNameFromActivity);
	}
	
	
	@Override
	public void finish() {
		// dialogSignIn is assigned in onCreate before any listener that can call finish is set.
		dialogSignIn.dismiss();
		G.firstVisibleItemOfAuthor = 0;
		super.finish();
	}
	
	/**
	 * Returns this activity typed as a FragmentActivity.
	 */
	public FragmentActivity getInstance(){
		return this;
	}

}
