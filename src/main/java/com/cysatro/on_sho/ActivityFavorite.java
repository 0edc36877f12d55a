/*
 * Hosts the favorites screen: a header with a title, a drawer button and a back button over a
 * container that first shows FragmentFavoriteList. callFullShowFragment swaps in
 * FragmentFavoriteFullShow and pushes it on the back stack. The activity registers itself in
 * G.currentActivity on create and on every resume. Both the header back button and the system back
 * button look at the drawer or the current fragment to decide whether to close, pop or finish.
 * setResult() reports code 1 to whichever activity started this one for a result.
 */
package com.cysatro.on_sho;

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
import com.cysatro.on_sho.fragments.FragmentFavoriteFullShow;
import com.cysatro.on_sho.fragments.FragmentFavoriteList;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class ActivityFavorite extends FragmentActivity implements IDismissDialog
{
	private TextView							txtTitle;
	private ImageView							imgMenu, imgBack;

	/**
	 * This is the code sent by setResult(). ActivityHome checks it against its own constant of 1
	 * after its UPDATE_PAGE request to decide whether to refresh its page.
	 */
	private final int							RESULT_OK	= 1;
	public Fragment								oldFragment;
	private MySharePreference					preference;
	private String[]							titles;
	private ListView							lstSlidingMenu;
	private SlidingMenuManager					slidingMenuManager;
	private DialogSignIn						dialogSignIn;
	private DrawerLayout						drawerLayout;
	private PreferencesManager					preferencesManager;
	private Fragment							fragment;

	@Override
	protected void onResume()
	{
		// Copies the fragment current at resume time into the public field, then reclaims
		// G.currentActivity so that shared helpers act on this screen again.
		oldFragment = G.currentFragment;
		G.currentActivity = this;
		if (slidingMenuManager != null)
			slidingMenuManager.updateAdapter();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_favorite);
		G.currentActivity = this;

		preferencesManager = new PreferencesManager(this);
		dialogSignIn = new DialogSignIn(this, this);
		titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_favorite);
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_favorite);
		imgMenu = (ImageView) findViewById(R.id.menu_favorite);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtTitle = (TextView) findViewById(R.id.title_favorite);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);

		// Ties the drawer list to the FAVORITES entry with the flag true (ActivityHome passes
		// false) and hands it the sign-in dialog and the preferences manager.
		slidingMenuManager = new SlidingMenuManager(this, SlidingMenuManager.FAVORITES, dialogSignIn, drawerLayout, lstSlidingMenu, titles, true,
				preferencesManager);
		preference = new MySharePreference();

		imgMenu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				slidingMenuManager.openDrawer();
			}
		});
		imgBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The list fragment is the root and was added without a back stack entry, so back
				// from it leaves the activity. From the full view, popping the stack returns to
				// the list.
				if (G.currentFragment instanceof FragmentFavoriteList)
					finish();
				else
					getSupportFragmentManager().popBackStack();
			}
		});
		fragment = new FragmentFavoriteList();

		// Goes through G.currentActivity, which was set to this activity just above. It is not
		// added to the back stack, so it stays the bottom of the container.
		FragmentTransaction transaction = ((FragmentActivity) G.currentActivity).getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container_favorite, fragment);
		transaction.commit();
	}
	
	public void callFullShowFragment(Bundle bundle)
	{
		// The bundle becomes the fragment's arguments as given. Adding to the back stack lets both
		// back paths return to the list.
		Fragment fragmentFavor = new FragmentFavoriteFullShow();
		fragmentFavor.setArguments(bundle);
		FragmentTransaction transaction = ((FragmentActivity) G.currentActivity).getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container_favorite, fragmentFavor);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void setResult()
	{
		setResult(RESULT_OK);
	}

	@Override
	public void dismissDialog()
	{
		if (dialogSignIn != null && dialogSignIn.isShowing())
			dialogSignIn.dismiss();
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer is closed first. Only with the drawer shut does back reach the fragment
		// stack or finish the activity.
		if (slidingMenuManager.isShown())
			slidingMenuManager.close();
		else
			super.onBackPressed();
	}

	public void setHeaderTitle(String value)
	{
		// Titles longer than 20 characters drop to 12sp, all others use 18sp. For example, a
		// 25-character title gets 12sp.
		if (value.length() > 20)
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		else
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTitle.setText(value);
	}

}
