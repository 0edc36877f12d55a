/*
 * Hosts the document screens inside one fragment container, with a side drawer that opens other
 * activities. displayView is the single router: drawer clicks and internal calls pass a position,
 * and it either starts an activity or swaps in the list (8), detail (9) or download (10) fragment.
 * A crop result from onActivityResult is only recorded; onPostResume later opens the detail
 * fragment with the image path. Downloads go through the system DownloadManager, and the
 * completion receiver is registered only between onResume and onPause.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.adapter.MainNavDrawerListAdapter;
import com.cysatro.on_sho.adapter.MainNavDrawingItem;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.customDialog.DialogSelectImage1;
import com.cysatro.on_sho.download.DownloadCompleteReceiver;
import com.cysatro.on_sho.download.ProgressActivity;
import com.cysatro.on_sho.fragments.FragmentDetailsMadarek;
import com.cysatro.on_sho.fragments.FragmentDownloadMadarek;
import com.cysatro.on_sho.fragments.FragmentMadarek;
import com.cysatro.on_sho.imageCropper.Crop;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ActivityMadarek extends FragmentActivity {

	/**
	 * Static, so it is shared by every instance of this activity; set through setFragment and read
	 * by onBackPressed to choose between returning to the list and leaving for ActivityHome.
	 */
	private static Fragment currentFragment;
	/**
	 * Static dialog created by progressDownload and dismissed by value(true), so value(true) needs
	 * progressDownload to have run first.
	 */
	private static ProgressDialog progressDialog;
	ImageView imgMenu;
	TextView title;
	private MainNavDrawerListAdapter adapter;
	private DrawerLayout mDrawerLayout;
	private ArrayList<MainNavDrawingItem> MainNavDrawingItems;
	private String[] navMenuTitles;
	private ListView mDrawerList;
	/**
	 * madarekFragment keeps the current list fragment so refreshFileList can call refreshList on
	 * it.
	 */
	private Fragment fragment, madarekFragment;
	private Bundle bundle;
	private MySharePreference mySharePreference;
	private int checkPage;

	private DialogSelectImage1 dialogSelectImage1;
	private String imagePath;
	/**
	 * currentFragmentChange and currentBundle are written together in onActivityResult and
	 * consumed together in onPostResume.
	 */
	private boolean currentFragmentChange;
	private Bundle currentBundle;
	String userId;
	/**
	 * Kept in a final field so the same receiver object that onResume registers is the one onPause
	 * unregisters.
	 */
	private final DownloadCompleteReceiver downloadComplete = new DownloadCompleteReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.header_madarek);
		G.currentActivity = this;

		title = (TextView) findViewById(R.id.title);
		TypeFaceSetter.setTypeFace(getApplicationContext(), title);

		navMenuTitles = getResources().getStringArray(R.array.drawer_item);
		imgMenu = (ImageView) findViewById(R.id.imgMenu);
		mySharePreference = new MySharePreference();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		bundle = this.getIntent().getExtras();
		
		setDrawerTitles();
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new MainNavDrawerListAdapter(getApplicationContext(),
				MainNavDrawingItems);
		mDrawerList.setAdapter(adapter);

		// Finds a list fragment that the fragment manager restored after recreation; if one exists
		// and there are no extras, no new fragment is added, so the restored one stays.
		madarekFragment = getSupportFragmentManager().findFragmentByTag(
				"FragmentMadarek");

		{

			if (bundle != null) {
				// getInt returns 0 when "add" is absent; the whole extras bundle becomes the new
				// list fragment's arguments.
				checkPage = bundle.getInt("add");
				displayView(8, true, bundle);

			} else if (madarekFragment == null) {
				displayView(8, true, null);
			}

		}
		imgMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSlidingMenu();
			}
		});
	}

	/**
	 * Drawer list positions 0 to 4 match the first five entries of drawer_item, and the click
	 * listener passes those positions to displayView unchanged.
	 */
	public void setDrawerTitles() {
		MainNavDrawingItems = new ArrayList<MainNavDrawingItem>();

		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[0]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[1]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[2]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[3]));
		MainNavDrawingItems.add(new MainNavDrawingItem(navMenuTitles[4]));

	}

	public void displayView(final int position, final boolean addToBackStack,
			Bundle mBundle) {

		Intent in = null;
		switch (position) {
		case 0:
			in = new Intent(this, ActivityHome.class);
			break;
		case 1:
			in = new Intent(this, ActivityMain.class);
			in.putExtra("getProfile", true);
			// profile_id is parsed as an int, so a non-numeric stored value throws
			// NumberFormatException here.
			in.putExtra("id", Integer.parseInt(mySharePreference.profile_id));
			break;
		case 2:
			in = new Intent(this, ActivityCategories.class);
			break;

		case 3:
			in = new Intent(this, ActivityMoshavere.class);
			break;

		case 5:

			in = new Intent(this, ActivityFavorite.class);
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

			in = new Intent(this, ActivityShowSitePage.class);
			in.putExtra("messageResourceId", R.string.testMessage);
			in.putExtra("titleResourceId", R.string.test);
			in.putExtra("url", "");

			startActivity(in);
			finish();
		case 8:
			// The new list fragment is also stored in madarekFragment, so later refreshFileList
			// calls reach this instance.
			fragment = new FragmentMadarek();
			madarekFragment = fragment;

			if (mBundle != null) {

				fragment.setArguments(mBundle);

			}

			break;
		case 9:
			fragment = new FragmentDetailsMadarek();
			if (mBundle != null) {
				fragment.setArguments(mBundle);

			}

			break;
		case 10:
			fragment = new FragmentDownloadMadarek();
			if (mBundle != null) {

				fragment.setArguments(mBundle);
			}
			break;

		default:
			break;
		}

		// An activity route wins; otherwise the fragment held in the fragment field is placed in
		// the container.
		if (in != null) {
			startActivity(in);
		} else if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Only the list fragment gets the "FragmentMadarek" tag, which is what onCreate and
			// onBackPressed look it up by.
			if (fragment instanceof FragmentMadarek) {
				transaction.replace(R.id.madarek_frame_container1, fragment,
						"FragmentMadarek");
			} else {
				transaction.replace(R.id.madarek_frame_container1, fragment);
			}

			if (addToBackStack) {
				transaction.addToBackStack(null);

			}
			transaction.commit();
		}

		// The drawer is closed on every call, whichever route was taken.
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Drawer clicks always record the change on the back stack and pass no arguments.
			displayView(position, true, null);
		}

	}

	@SuppressLint("InlinedApi")
	public void openSlidingMenu() {
		mDrawerLayout.openDrawer(Gravity.END);
	}

	/**
	 * Sends the chosen document's id, file name and exchanged name back to the activity that
	 * started this one for a result, then closes this screen.
	 */
	public void setIntentResponse(Document document) {

		Intent in = new Intent();
		in.putExtra("docId", document.getId());
		in.putExtra("docUrl", document.getFileName());
		in.putExtra("filename", document.getFileExchanged());
		setResult(Activity.RESULT_OK, in);
		finish();

	}

	/**
	 * Enqueues the file with the system download service over Wi-Fi or mobile data but not while
	 * roaming, saving it under a subfolder of the public Downloads directory. This activity is
	 * then handed to ProgressActivity through a static field.
	 */
	public void DownloadFile(String url, String filename) {

		DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);

		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false)
				.setTitle("... در حال دانلود")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "abresalamat/" + filename);
		mgr.enqueue(request);
		ProgressActivity.downloadFile = this;

	}

	public void progressDownload() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.download));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();

	}

	/**
	 * When true, stops the spinner and shows a fresh list fragment without adding to the back
	 * stack; false does nothing.
	 */
	public void value(boolean value) {
		if (value) {
			progressDialog.dismiss();

			displayView(8, false, null);
		}
	}

	public void showImageDialog() {
		dialogSelectImage1 = new DialogSelectImage1(ActivityMadarek.this);
		dialogSelectImage1.show();
	}

	// A finished download is reported only while this screen is in front.
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause mirrors the registration in onResume, so each resume
		// adds exactly one registration.
		unregisterReceiver(downloadComplete);
		super.onPause();
	}

	// The fragment change requested in onActivityResult is applied here,
	// once the activity has resumed
	@Override
	protected void onPostResume() {
		if (currentFragmentChange) {

			displayView(9, false, currentBundle);
			// Clearing the flag stops a later resume from opening the detail screen a second time.
			currentFragmentChange = false;
		}
		super.onPostResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		try {
			// The dialog field can be null if the activity was recreated while the picker or
			// cropper was open; a new instance is needed before userSelectImage can be called.
			if (dialogSelectImage1 == null) {
				dialogSelectImage1 = new DialogSelectImage1(ActivityMadarek.this);
			}
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == Crop.REQUEST_CROP) {

					try {
						this.dialogSelectImage1.userSelectImage(requestCode,
								resultCode, data);
						imagePath = this.dialogSelectImage1
								.getSelectedImagePath();
						// The detail screen is scheduled only when the dialog produced a path; a
						// null path leaves the current screen as it is.
						if (imagePath != null) {
							currentBundle = new Bundle();
							currentBundle.putString("imagePath", imagePath);

							currentFragmentChange = true;
						}

					} catch (FileNotFoundException e) {

						e.printStackTrace();

						Toast.makeText(this.getApplicationContext(),
								e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				} else if (requestCode == 16
						|| requestCode == 15) {
					this.dialogSelectImage1.userSelectImage(requestCode,
							resultCode, data);
				}
			}
		} catch (Exception e) {
			// Any other exception is logged and the result is dropped.
			e.printStackTrace();

		}
	}

	public void refreshFileList(Document document) {

		// displayView(8) replaces madarekFragment with a new list fragment, so refreshList is
		// called on that new instance.
		displayView(8, false, null);
		((FragmentMadarek) madarekFragment).refreshList(document);

	}

	public void setFragment(Fragment fragment) {
		currentFragment = fragment;
	}

	@Override
	public void onBackPressed() {
		// From any screen other than the list, back shows a new list fragment and resets
		// currentFragment; from the list, or when nothing is recorded, it goes to ActivityHome and
		// finishes.
		if (currentFragment != null
				&& !(currentFragment instanceof FragmentMadarek)) {
			madarekFragment = getSupportFragmentManager().findFragmentByTag(
					"FragmentMadarek");
			displayView(8, false, null);
			currentFragment = madarekFragment;

		} else {

			Intent intent = new Intent(ActivityMadarek.this, ActivityHome.class);
			startActivity(intent);
			finish();

		}
	}

}
