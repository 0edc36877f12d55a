/*
 * Shows search results in a two-page ViewPager, with content results on page 0 and tag results on
 * page 1. Two tab labels change colour, and their underline views switch, to follow the selected
 * page. The results come in through the constructor and sit in a static field, so they are shared
 * by every instance. setAdapter copies them into ActivitySearch's static fields and registers this
 * fragment as G.currentFragment before it rebuilds the pager adapter. Public methods start like
 * and favorite AsyncTasks, which onStop cancels, and toggle favorite flags in the local database.
 * Turning a favorite on also fetches the article's full description when none is stored.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivitySearch;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.SearchPagerAdapter;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.async.DownloadFullDescriptionInBg;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

	private boolean scrollStatus = true;
	private Activity activity;
	private ActivitySearch parentActivity;
	private SearchPagerAdapter adapter;
	/**
	 * Static, so building a new SearchFragment replaces the content results for all instances.
	 */
	public static ArrayList<CustomHomeTo> searchHomeTos;
	private DialogSignIn dialogSignIn;
	private int articleSizeForTest, lastVisible;
	ArrayList<TagOfCat> tagOfCats;
	public ViewPager searchPager;
	private TextView txtContent, txtTags, txtLineContent, txtLineTags,
			txtEmptyContent;
	private PreferencesManager mManager;
	private AsyncLike mLikeAsync;
	private AsyncFavorite mFavAsync;
	/**
	 * Set in the constructor from G.context, so database access does not depend on the fragment
	 * being attached.
	 */
	private final DataBaseHandler dbHandler;
	private String maxDate, lastArticleDate, lastArticleTagDate;
	/**
	 * 0 is the content page and 1 is the tags page. setAdapter restores this page after the
	 * adapter is rebuilt.
	 */
	public int whichPage = 0;
	private RequestManager requestManager;
	private ListView lstSearchResult;

	/**
	 * Used when the system re-creates the fragment: no results and page 0, as the search screen
	 * first opens.
	 */
	public SearchFragment() {
		this(null, null, null, 0);
	}

	/**
	 * G.context is used here because at construction the fragment has no activity yet.
	 */
	public SearchFragment(DialogSignIn dialogSignIn,
			ArrayList<CustomHomeTo> items, ArrayList<TagOfCat> itemTags,
			int whichPart) {
		this.dialogSignIn = dialogSignIn;
		searchHomeTos = items;
		tagOfCats = itemTags;
		whichPage = whichPart;

		mManager = new PreferencesManager(G.context);
		dbHandler = DataBaseHandler.getInstance(G.context);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// ActivitySearch.
		parentActivity = (ActivitySearch) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView also calls setAdapter, so when the fragment first appears the adapter is
		// built twice.
		setAdapter();

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_search,
				container, false);

		txtTags = (TextView) view.findViewById(R.id.txtTags);
		txtContent = (TextView) view.findViewById(R.id.txtContent);
		txtLineTags = (TextView) view.findViewById(R.id.txtLineTags);
		txtLineContent = (TextView) view.findViewById(R.id.txtLineContent);

		TypeFaceSetter.setTypeFace(G.context, txtTags);
		TypeFaceSetter.setTypeFace(G.context, txtContent);

		searchPager = (ViewPager)view.findViewById(R.id.searchPager);

		searchPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 colours the content tab #E84C3D and shows its underline. Page 1 swaps
				// both. Any other position changes nothing but whichPage.
				whichPage = position;
				if (whichPage == 0) {
					txtTags.setTextColor(Color.parseColor("#284C3D"));
					txtContent.setTextColor(Color.parseColor("#E84C3D"));

					txtLineContent.setVisibility(View.VISIBLE);
					txtLineTags.setVisibility(View.INVISIBLE);

				} else if (whichPage == 1) {
					txtContent.setTextColor(Color.parseColor("#284C3D"));
					txtTags.setTextColor(Color.parseColor("#E84C3D"));

					txtLineTags.setVisibility(View.VISIBLE);
					txtLineContent.setVisibility(View.INVISIBLE);

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		txtContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchPager.setCurrentItem(0);

			}
		});

		txtTags.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchPager.setCurrentItem(1);

			}
		});

		setAdapter();

		return view;

	}

	@Override
	public void onStop() {
		// Only the most recently started like and favorite tasks are held in fields, so only those
		// can be cancelled here.
		if (mLikeAsync != null) {
			mLikeAsync.cancel(true);
		}

		if (mFavAsync != null) {
			mFavAsync.cancel(true);
		}
		super.onStop();

	}

	public void addFavorite(ArticleTo article) {
		dbHandler.openDB();
		dbHandler.addToFavorite(article);
		dbHandler.closeDB();
		// The favorite value read from the article after it is stored decides which way the flags
		// are switched.
		setEnableOrDisable(article.getFavorite(), article.getId());

	}

	// A missing, empty or "0" flag turns the favorite on; "1" turns it off.
	private void setEnableOrDisable(String status, int id) {
		// Because && binds tighter than ||, this reads as null, or "0", or "". Any other value
		// besides "1", such as "2", leaves the flags alone, but the adapter is still refreshed.
		if (status == null || status != null
				&& "0".equals(status) || "".equals(status)) {
			setEnableFavorite(id);
			downloadFullDescription(id);
		} else if (status != null && "1".equals(status)) {
			setDisableFavorite(id);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Checks the local database first. If no full-article rows exist and the device is online,
	 * DownloadFullDescriptionInBg fetches them, given the article id as a string. If rows already
	 * exist, only the added-to-favorite toast is shown.
	 */
	public void downloadFullDescription(int articleId) {

		dbHandler.openDB();
		ArrayList<FullArticleStruct> structs = dbHandler
				.getFullArticleOf(articleId);
		dbHandler.close();

		if (structs.size() == 0) {

			if (InternetConnection.checkInternetConnection(G.context)) {

				DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg();
				// The test is strictly greater than HONEYCOMB, so Honeycomb itself uses execute().
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							String.valueOf(articleId));
				} else {
					getFull.execute(String.valueOf(articleId));
				}

			} else {
				Toast.makeText(
						G.context,
						"Toast when adding to fav with no access to internet, so can't downloading full description",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(G.context,
					G.context.getString(R.string.addes_to_favorite),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the flag on both the article record and the home record, inside one open and close of
	 * the database.
	 */
	private void setEnableFavorite(int articleId) {
		dbHandler.openDB();
		dbHandler.enableFavoriteArticle(articleId);
		dbHandler.enableFavoriteHome(articleId);
		dbHandler.closeDB();
	}

	private void setDisableFavorite(int articleId) {
		dbHandler.openDB();
		dbHandler.disableFavoriteArticle(articleId);
		dbHandler.disableFavoriteHome(articleId);
		dbHandler.closeDB();
	}

	/**
	 * The item id and the fav value are the task's parameters. The task is kept in mFavAsync so
	 * that onStop can cancel it.
	 */
	public void callFavAsync(CustomHomeTo item, int fav, TextView txtFavIcon) {
		if (InternetConnection.checkInternetConnection(activity)) {
			mFavAsync = new AsyncFavorite(item, txtFavIcon);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				mFavAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						item.getId(), fav);
			} else {
				mFavAsync.execute(item.getId(), fav);
			}

		} else {
			Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs searchPager, so it can only run after onCreateView. With the no-argument constructor,
	 * both result lists given to the adapter are null.
	 */
	public void setAdapter() {
		G.currentFragment = SearchFragment.this;
		ActivitySearch.contentResults = searchHomeTos;
		ActivitySearch.tagResults = tagOfCats;
		adapter = new SearchPagerAdapter(this, dialogSignIn, tagOfCats,
				searchHomeTos);
		searchPager.setAdapter(adapter);
		searchPager.setCurrentItem(whichPage);
		adapter.notifyDataSetChanged();

	}

	public void callLikeAsync(CustomHomeTo item, int like,
			TextView txtLikeIcon, TextView txtLikeCount) {

		if (InternetConnection.checkInternetConnection(activity)) {
			// The first argument is null for this caller. The like icon and count views are handed
			// to the task along with the item.
			mLikeAsync = new AsyncLike(null, item, txtLikeIcon, txtLikeCount);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				mLikeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						item.getId(), like);
			} else {
				mLikeAsync.execute(item.getId(), like);
			}

		} else {
			Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL,
					Toast.LENGTH_SHORT).show();
		}

	}

}
