/*
 * Shows a user's profile home screen and a side drawer that opens the app's other activities.
 * onCreate needs extras with an "id": it loads that profile from the local database to show the
 * name. It then either fetches the profile from the server with LoginAsynctask or shows
 * FragmentHomePage at once. A PreferencesManager flag decides which path runs. A background thread
 * starts the notifications service for a signed-in user, and onActivityResult with UPDATE_PAGE
 * refreshes the name and the home fragment.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.adapter.MainNavDrawerListAdapter;
import com.cysatro.on_sho.adapter.MainNavDrawingItem;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.FragmentHomePage;
import com.cysatro.on_sho.pushnotification.NotificationsService;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMain extends FragmentActivity {

	private static int SPLASH_TIME_OUT = 3000;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private String[] navMenuTitles;
	Intent intent;
	Date date;
	Animation anim_fade_in;
	ImageView imgMenu, imgUpdate;
	private ArrayList<MainNavDrawingItem> MainNavDrawingItems;
	private MainNavDrawerListAdapter adapter;
	Bundle bundle;
	boolean checkProfile;
	TextView txtUsername;
	private CustomProgressDialog mProgressDialog;
	private RequestManager requestManager;
	PreferencesManager preferencesManager;
	Profile profile;
	private ImageView imgEditProfile;
	/**
	 * Request code that onActivityResult matches to refresh the name and the home fragment.
	 */
	private final int UPDATE_PAGE = 10;
	public static Boolean checkhome = true;
	Bundle fragmentBundle;

	public DataBaseHandler dbHandler;
	TextView title;
	MySharePreference mySharePreference;
	String userName, imageProfileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// set view

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_main);
		G.currentActivity = this;

		// set db handler

		dbHandler = DataBaseHandler.getInstance(getApplicationContext());

		mProgressDialog = new CustomProgressDialog(this);
		preferencesManager = new PreferencesManager(getApplicationContext());
		date = new Date();

		anim_fade_in = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.splash_fade_in);

		mySharePreference = new MySharePreference();

		// init header layout

		title = (TextView) findViewById(R.id.title);
		circleImageView1=(CircleImageView) findViewById(R.id.circleImageView1);
		imgEditProfile = (ImageView) findViewById(R.id.img_edit_profile);
		TypeFaceSetter.setTypeFace(
				getApplicationContext(),title );

		// Get extras from the starting intent
		bundle = this.getIntent().getExtras();
		// getExtras must not be null here; getInt yields 0 when "id" is missing.
		id=bundle.getInt("id");
		checkProfile = bundle.getBoolean("getProfile");
		fragmentBundle=new Bundle();
		// fragmentBundle passes the same id as the arguments of every FragmentHomePage this
		// activity creates.
		fragmentBundle.putInt("id", id);

		// Set username

		dbHandler.openDB();
		profile = dbHandler.getProfile(
				id);
		dbHandler.closeDB();
		txtUsername = (TextView) findViewById(R.id.txtUsername);
		TypeFaceSetter.setTypeFace(this, txtUsername);
		setUsername();

		navMenuTitles = getResources().getStringArray(R.array.drawer_item);

		imgMenu = (ImageView) findViewById(R.id.imgMenu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// The drawer shows entries 0 to 4, 8 and 9 of drawer_item, but clicks pass list positions:
		// tapping the sixth item (showing entry 8) calls displayView(5), and the seventh (entry 9)
		// calls displayView(6).
		MainNavDrawingItems = new ArrayList<MainNavDrawingItem>();

		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[0]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[1]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[2]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[3]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[4]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[8]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[9]));
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new MainNavDrawerListAdapter(getApplicationContext(),
				MainNavDrawingItems);
		mDrawerList.setAdapter(adapter);

		// The flag is set only after a successful fetch in onPostExecute, so the server request
		// repeats on each launch until one succeeds.
		if (!new PreferencesManager(getApplicationContext())
				.getProfileGeted()) {
			getProfileUser();

		} else {

			displayView(8);

		}

		imgMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openSlidingMenu();

			}
		});

		// starts the notifications service for a signed-in user
		new Thread() {
			public void run() {
				// Runs off the main thread; the service is started only when the stored login
				// value is non-null.
				if (mySharePreference.isLogedIn != null) {
					Intent intent = new Intent(ActivityMain.this,
							NotificationsService.class);
					startService(intent);
				}
			};
		}.start();
	}

	@SuppressLint("InlinedApi")
	private void displayView(int position) {
		Intent in = null;
		switch (position) {

		case 0:
				// Measures and logs how long starting ActivityHome takes, in milliseconds.
				long startTime=new Date().getTime();
				Intent intent = new Intent(ActivityMain.this,
						ActivityHome.class);
				startActivity(intent);
				
				mDrawerLayout.closeDrawer(Gravity.END);
				Log.i("START", "*"+(new Date().getTime()-startTime));

			break;

		case 2:

			in = new Intent(ActivityMain.this, ActivityCategories.class);

			startActivity(in);

			break;

		case 3:

			in = new Intent(ActivityMain.this, ActivityMoshavere.class);

			startActivity(in);

			break;

		case 4:
			in = new Intent(ActivityMain.this, ActivityMadarek.class);
			startActivity(in);
			mDrawerLayout.closeDrawer(Gravity.END);

			break;

		case 5:
			in = new Intent(ActivityMain.this, ActivityFavorite.class);

			startActivity(in);

			break;

		case 6:

			Intent intentAboutUs = new Intent(this, ActivityShowSitePage.class);
			intentAboutUs.putExtra("messageResourceId", R.string.aboutUs);
			intentAboutUs.putExtra("titleResourceId", R.string.test);
			intentAboutUs.putExtra("url", "http://health-portal.example/");
			intentAboutUs.putExtra("thisIsAboutUsFragment", true);

			startActivity(intentAboutUs);
			finish();

			break;
		case 7:
			Intent intentTest = new Intent(this, ActivityShowSitePage.class);
			intentTest.putExtra("messageResourceId", R.string.testMessage);
			intentTest.putExtra("titleResourceId", R.string.test);
			intentTest.putExtra("url", "http://health-portal.example/");

			startActivity(intentTest);
			finish();

			break;
		case 8:
			Fragment fragment = new FragmentHomePage();
			if (fragment != null) {
				// The fragment gets fragmentBundle so it knows which profile id to show.
				fragment.setArguments(fragmentBundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_frame_container, fragment).commit();
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				setTitle(navMenuTitles[position]);
				mDrawerLayout.closeDrawer(Gravity.END);
			} else {
				Log.e("MainActivity", "Error in creating fragment");
			}
			break;
		}
		// The drawer is closed again after every route, including positions with no case.
		mDrawerLayout.closeDrawer(Gravity.END);
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			displayView(position);
		}
	}

	@SuppressLint("InlinedApi")
	public void openSlidingMenu() {

		mDrawerLayout.openDrawer(Gravity.END);

	}

	public void setUserName(String username) {
		userName = username;
	}

	/**
	 * Builds the photo address from the profile id and a "normal_" prefix on the file name; a null
	 * or empty name leaves the image view untouched, and the placeholder shows until the download
	 * finishes.
	 */
	public void loadProfileImage(String uri) {

		if (uri != null && !uri.equals("")) {
							
			Picasso.with(G.context)
					.load("http://health-portal.example/files/photo/"
							+ String.valueOf(id) + "/normal_"
							+ uri)
					.placeholder(R.drawable.dontprofile)
					.into(circleImageView1);			
		} 
	}
	
	CircleImageView circleImageView1=null;
	/**
	 * id is set from the intent extras in onCreate and used for the database lookups, the fragment
	 * arguments and the photo path.
	 */
	int id=0;

	@SuppressLint("NewApi")
	public void getProfileUser() {

		// The local MySharePreference hides the field and provides the stored mobile number and
		// password.
		MySharePreference mySharePreference = new MySharePreference();

		// A failed connectivity check only shows a toast; the request below is still started.
		if (!InternetConnection.checkInternetConnection(ActivityMain.this))
			Toast.makeText(getApplicationContext(),
					R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
					.show();

		// From Honeycomb on, the task runs on the thread-pool executor so it does not wait behind
		// other AsyncTasks; older versions use execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new LoginAsynctask(mySharePreference.mobile,
					mySharePreference.password).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			new LoginAsynctask(mySharePreference.mobile,
					mySharePreference.password).execute();
	}

	// fetches the user's profile from the web service

	public class LoginAsynctask extends AsyncTask<Void, Void, Response> {

		int result;

		private CustomProgressDialog dialog;
		String mobile;
		String password;

		// constructor

		public LoginAsynctask(String mobile, String password) {
			this.mobile = mobile;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new CustomProgressDialog(ActivityMain.this);
			dialog.setMessage(getString(R.string.getInfoWait));
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Response doInBackground(Void... params) {
			// Runs on a background thread; a null response is handled in onPostExecute.
			return RequestManager.profile(mobile, password);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the code is checked, so it closes whatever the result
			// is.
			dialog.dismiss();

			// Code "1" shows the home fragment and sets the flag; "-10" shows the
			// connection-failure toast, "-2" the wrong-credentials toast and "-1" an alert. A null
			// result or any other code does nothing further.
			if (result != null && result.getResponseCode().equals("1")) {
				displayView(8);
				// Passing null makes loadProfileImage return at once, so no image is loaded
				// here.
				loadProfileImage(null);

				new PreferencesManager(getApplicationContext())
						.setProfileGeted(true);

			} else if (result != null && result.getResponseCode().equals("-10"))
				Toast.makeText(getApplicationContext(),
						R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
						.show();
			else if (result != null && result.getResponseCode().equals("-2")) {
				Toast.makeText(getApplicationContext(),
						R.string.INCORRECT_USERNAME_OR_PASSWORD,
						Toast.LENGTH_SHORT).show();
			} else if (result != null && result.getResponseCode().equals("-1")) {
				MyAlertDialog.ShowDialogBox();
			}

		}
	}

	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(ActivityMain.this, ActivityHome.class);
		startActivity(intent);
		finish();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		// The result code is not examined.
		if (requestCode == UPDATE_PAGE) {
			try {

				setUsername();
				// If G.currentFragment is not a FragmentHomePage, the cast throws and the catch
				// below logs it.
				FragmentHomePage fragmentHomePage = (FragmentHomePage) G.currentFragment;
				fragmentHomePage.ui.updateUi();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the profile again on each call so edits made elsewhere appear; the profile for id must
	 * exist, because a null profile throws at setText.
	 */
	private void setUsername() {
		dbHandler.openDB();
		profile = dbHandler.getProfile(
				id);
		dbHandler.closeDB();

		txtUsername.setText(profile.getName() + " " + profile.getFamily());

	}
}
