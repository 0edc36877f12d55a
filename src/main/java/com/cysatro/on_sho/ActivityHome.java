/*
 * Main screen: builds the header, a drawer driven by SlidingMenuManager and a search-or-back
 * button, then asks the drawer manager to show the home content. G.currentFragment steers
 * behaviour. On HomeFragment the button opens search and back may send a user who is not signed in
 * to the intro pager; on other fragments the button pops the fragment back stack. The favorites
 * screen is opened for a result, and a result of 1 makes the current HomeFragment rebuild its
 * adapter.
 */
package com.cysatro.on_sho;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.HomeFragment;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;

import java.util.Date;

public class ActivityHome extends FragmentActivity implements IDismissDialog
{
	public SlidingMenuManager	slidingMenuManager;
	private TextView			txtTitle;
	private ImageView			imgCatIcon;
	private ImageView			imgMenu;
	private ImageView			searchMenu;

	/**
	 * Request code used to open ActivityFavorite. onActivityResult acts only on this code.
	 */
	private final int			UPDATE_PAGE		= 10;
	private final int			RESULT_OK		= 1;

	private MySharePreference	preference;
	private String[]			titles;
	private ListView			lstSlidingMenu;

	private DialogSignIn		dialogSignIn;
	private DrawerLayout		drawerLayout;
	private PreferencesManager	preferencesManager;
	private DataBaseHandler		dbHandler;
	private Profile				profile;

	@Override
	protected void onStart()
	{
		// Runs on every start, including returns from other activities, before the framework's own
		// onStart.
		preferencesManager.checkForLogInOutRefreshData();
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		G.currentActivity = this;
		if (slidingMenuManager != null)
			slidingMenuManager.updateAdapter();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// If the framework's onCreate throws, a new ActivityHome is started in a new task with
		// clear-top and whatever G.currentActivity holds is finished. Setup below still runs
		// afterwards.
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			Intent in = new Intent(G.context, ActivityHome.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			G.context.startActivity(in);
			if (G.currentActivity != null)
				G.currentActivity.finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_home);
		G.currentActivity = this;

		preferencesManager = new PreferencesManager(this);
		preference = new MySharePreference();
		// Start timestamp; the elapsed milliseconds of this setup are logged under the START tag
		// further down.
		long startTime = new Date().getTime();
		dialogSignIn = new DialogSignIn(this, this);
		// The transparent window background lets only the dialog's own layout show.
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titles = getResources().getStringArray(R.array.drawer_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_home);
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_home);
		imgMenu = (ImageView) findViewById(R.id.menu_home);
		searchMenu = (ImageView) findViewById(R.id.search_menu);
		txtTitle = (TextView) findViewById(R.id.title_home);
		imgCatIcon = (ImageView) findViewById(R.id.imgCatIcon);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitle);

		slidingMenuManager = new SlidingMenuManager(this, SlidingMenuManager.HOME, dialogSignIn, drawerLayout, lstSlidingMenu, titles, false,
				preferencesManager);
		dbHandler = DataBaseHandler.getInstance(getApplicationContext());
		preference = new MySharePreference();
		profile = new Profile();
		imgMenu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				slidingMenuManager.openDrawer();
			}
		});
		searchMenu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The button acts as search only while HomeFragment is shown. On any other
				// fragment it pops the back stack, matching the icon that toggleBackIcon picks.
				if (G.currentFragment instanceof HomeFragment)
				{
					// Search opens only when a connection is available; otherwise a short toast
					// reports the failure.
					if (InternetConnection.checkInternetConnection(G.context))
					{
						Intent intent = new Intent(G.currentActivity, ActivitySearch.class);
						G.currentActivity.startActivity(intent);
					}
					else
						Toast.makeText(G.context,
								G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT)
								.show();
				}
				else
					getSupportFragmentManager().popBackStack();
			}
		});
		Log.i("START", "on Create:" + (new Date().getTime() - startTime));
		// Shows the home item as the first content once all views and listeners are ready.
		slidingMenuManager.displayView(SlidingMenuManager.HOME, true, null);
	}

	@Override
	public void onBackPressed()
	{
		// A user who is not signed in and backs out of HomeFragment is sent to ActivityMyViewPager
		// with goToLogInFragment set to true. Clear-top removes any activities above an existing
		// pager, and the default back handling then runs as usual.
		if (slidingMenuManager.isShown())
			slidingMenuManager.close();
		else if (!preferencesManager.getSignIn() && G.currentFragment instanceof HomeFragment)
		{
			Intent intent = new Intent(G.currentActivity, ActivityMyViewPager.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("goToLogInFragment", true);
			G.currentActivity.startActivity(intent);
			super.onBackPressed();
		}
		else
			super.onBackPressed();
	}

	@Override
	public void dismissDialog()
	{
		if (dialogSignIn != null && dialogSignIn.isShowing())
			dialogSignIn.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both checks must pass: the request must be UPDATE_PAGE and the result must be 1, the
		// value ActivityFavorite.setResult() sends.
		if (requestCode == UPDATE_PAGE)
			if (resultCode == RESULT_OK)
				updatePage();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startActivityForFavorite()
	{
		Intent intent = new Intent(this, ActivityFavorite.class);
		startActivityForResult(intent, UPDATE_PAGE);
	}

	/**** set current page data *****/
	private void updatePage()
	{
		// Requires G.currentFragment to be a HomeFragment, since the cast fails for any other
		// fragment.
		HomeFragment mFragment = (HomeFragment) G.currentFragment;
		mFragment.setAdapter();
	}

	public void setHeaderTitle(String title)
	{
		// getDimension returns pixels, so dividing by density gives back the dp number, which is
		// applied as sp. For example, 36px at density 1.5 becomes 24sp. Titles longer than 20
		// characters use the little size.
		float screenDensity = getResources().getDisplayMetrics().density;
		float little = G.context.getResources().getDimension(R.dimen.little_title_font_size);
		float big = G.context.getResources().getDimension(R.dimen.big_title_font_size);
		if (title.length() > 20)
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, little / screenDensity);
		else
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, big / screenDensity);
		txtTitle.setText(title);
	}

	public void setHeaderIcon(String catIcon)
	{}

	public void toggleBackIcon()
	{
		// Shows the search icon on HomeFragment and the back icon elsewhere, matching the two
		// branches of the button's click handler.
		if (G.currentFragment instanceof HomeFragment)
			searchMenu.setImageResource(R.drawable.search);
		else
			searchMenu.setImageResource(R.drawable.to_back);
	}

}
