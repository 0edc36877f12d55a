/*
 * Shows the favorites stored in the local database as a list, or an empty-state text when there
 * are none. Tapping a row opens a FullArticleFragment for that item, but only when the device is
 * online or the article's full description is already stored. Deleting a row removes it from the
 * favorites table, clears its favorite flags and rebuilds the adapter. Like and favorite requests
 * from the rows run as background tasks, which onStop cancels. The favoriteTos field is the shared
 * state: row positions index into it, and the database is opened and closed around each access.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityFavorite;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AdapterFavorite;
import com.cysatro.on_sho.adapter.AdapterFullArticle;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FavoriteTo;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;

import java.util.ArrayList;

public class FragmentFavoriteList extends Fragment {

	private ListView lst;

	/**
	 * Last list read from the database. Click and delete handlers index it by row position, so it
	 * must stay in step with the adapter's rows.
	 */
	private ArrayList<FavoriteTo> favoriteTos;

	private DataBaseHandler dbHandler;

	private AsyncFavorite mFavAsync;

	private AsyncLike mLikeAsync;

	private AdapterFavorite adapter;

	private AdapterFullArticle fullAdapter;

	/**
	 * Set in onAttach and used by the like and favorite calls for the connectivity check and
	 * toasts.
	 */
	private Activity activity;

	private TextView txtEmptyFav;

	public FragmentFavoriteList() {
	}

	@Override
	public void onResume() {
		// Re-registers this fragment when it comes back into view, because onItemClick casts
		// G.currentFragment to this class.
		G.currentFragment = this;
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_favorite_list,
				container, false);

		G.currentFragment = this;

		G.setActivityHeaderTitle(getString(R.string.favorite), false);

		lst = (ListView) mView.findViewById(R.id.favorite_list);
		txtEmptyFav = (TextView) mView.findViewById(R.id.txtEmptyFav);
		TypeFaceSetter.setTypeFace(G.context, txtEmptyFav);

		dbHandler = DataBaseHandler.getInstance(G.currentActivity);

		ArrayList<FavoriteTo> favs = readFromDB();
		// Chooses between the list and the empty-state text. The click listener is attached only
		// when there are rows to click.
		if (favs.size() > 0) {
			lst.setVisibility(View.VISIBLE);
			txtEmptyFav.setVisibility(View.GONE);
			setAdapter(favs);
			lst.setOnItemClickListener(new OnItemClickListener());
		} else {
			lst.setVisibility(View.GONE);
			txtEmptyFav.setVisibility(View.VISIBLE);
		}

		return mView;
	}

	/**
	 * Replaces favoriteTos on every call, so any caller that re-reads also swaps the list that
	 * later position lookups use.
	 */
	public ArrayList<FavoriteTo> readFromDB() {
		dbHandler.openDB();
		favoriteTos = dbHandler.readFavoritesForList();
		dbHandler.closeDB();
		return favoriteTos;
	}

	public void setAdapter(ArrayList<FavoriteTo> tos) {
		adapter = new AdapterFavorite(FragmentFavoriteList.this, tos);
		lst.setAdapter(adapter);
	}

	public void callLikeAsync(CustomHomeTo item, int like, TextView txtLikeIcon,
			TextView txtLikeCount) {
		// When offline, no task is created and only a toast is shown.
		if (InternetConnection.checkInternetConnection(activity)) {
			mLikeAsync = new AsyncLike(null, item, txtLikeIcon, txtLikeCount);
			// Above Honeycomb, the default execute() runs tasks one at a time, so the thread pool
			// lets this task run alongside others.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				mLikeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						item.getId(), like);
			else
				mLikeAsync.execute(item.getId(), like);

		} else {
			Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void callFavAsync(CustomHomeTo item, int fav, TextView txtFavIcon) {
		if (InternetConnection.checkInternetConnection(activity)) {
			mFavAsync = new AsyncFavorite(item, txtFavIcon);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				mFavAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						item.getId(), fav);
			else
				mFavAsync.execute(item.getId(), fav);
		} else {
			Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {
		// Cancels any like or favorite request still in flight, so that none finishes after the
		// fragment has stopped.
		if (mLikeAsync != null)
			mLikeAsync.cancel(true);
		if (mFavAsync != null)
			mFavAsync.cancel(true);
		super.onStop();
	}

	public void setTitle(String title) {
		getActivity().setTitle(title);
	}

	private class OnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// The row position is used directly as an index into favoriteTos.
			int favId = favoriteTos.get(position).getId();

			dbHandler.openDB();
			// The database stays open here because getCustomHomeToOf below reads from it too.
			boolean haveDetail = dbHandler.haveFullDescription(favId);

			// The article can open offline as long as its full description is cached locally.
			if (InternetConnection.checkInternetConnection(G.context)
					|| haveDetail) {

				CustomHomeTo item = dbHandler.getCustomHomeToOf(favId);

				dbHandler.closeDB();

				Fragment newFragment = new FullArticleFragment(item.getId(),
						null);

				((FullArticleFragment) newFragment)
						.setFavFragment(((FragmentFavoriteList) G.currentFragment));

				FragmentTransaction transaction = ((FragmentActivity) G.currentActivity)
						.getSupportFragmentManager().beginTransaction();

				transaction.replace(R.id.frame_container_favorite, newFragment);
				// Adds the change to the back stack, so pressing back returns to the favorites
				// list.
				transaction.addToBackStack(newFragment.getTag());

				transaction.commit();
			} else {
				Toast.makeText(
						G.context,
						G.context.getResources().getString(
								R.string.INTERNET_CONNECTION_FAIL),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	public void deleteItem(int index, CustomHomeTo to) {

		// The id is read before the element is removed, so the same index points to the right
		// item. The index must be in range.
		deleteItemInDB(favoriteTos.get(index).getId());

		favoriteTos.remove(index);

		((ActivityFavorite) getActivity()).setResult();

		to.setFavorite("0");

		dbHandler.openDB();

		dbHandler.getArticleById(to.getId()).setFavorite("0");

		dbHandler.closeDB();

		dataSetChanged();
	}

	public void dataSetChanged() {

		// Rebuilds the adapter around the current favoriteTos rather than only notifying the old
		// adapter.
		adapter = new AdapterFavorite(FragmentFavoriteList.this, favoriteTos);

		lst.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Reads the database again, which replaces favoriteTos. If the stored favorites are now
		// empty, the list is hidden and the empty text is shown.
		if (readFromDB().size() == 0) {
			lst.setVisibility(View.GONE);
			txtEmptyFav.setVisibility(View.VISIBLE);
		}

		// If the activity's previous fragment was an article view, its static item is also marked
		// as not favorite.
		if (((ActivityFavorite) getActivity()).oldFragment instanceof FullArticleFragment) {
			FullArticleFragment.item.setFavorite("0");
		}
	}

	/**
	 * Removes the favorites row and clears both favorite flags within one open/close of the
	 * database.
	 */
	private void deleteItemInDB(int itemId) {
		dbHandler.openDB();
		dbHandler.deleteFromFavorite(itemId);
		dbHandler.disableFavoriteHome(itemId);
		dbHandler.disableFavoriteArticle(itemId);
		dbHandler.closeDB();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Builds an ACTION_SEND plain-text intent: the title, a blank line, the content, a blank line,
	 * then the share footer string.
	 */
	public static class ShareContent implements View.OnClickListener {

		private CustomHomeTo to;

		public ShareContent(CustomHomeTo to) {
			this.to = to;
		}

		@Override
		public void onClick(View arg0) {
			Intent shareIntent;
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					to.getTitle()
							+ "\r\n\r\n"
							+ to.getContent()
							+ "\r\n\r\n"
							+ G.context.getResources().getString(
									R.string.share_text_bottom));
			G.currentActivity.startActivity(shareIntent);
		}

	}

	/**
	 * Flips the item's flags based on its current favorite status before it is added to the
	 * favorites table.
	 */
	public void addFavorite(CustomHomeTo to) {
		dbHandler.openDB();
		setEnableOrDisable(to.getFavorite(), to.getId());
		dbHandler.addToFavorite(to);
		dbHandler.closeDB();
	}

	private void setEnableOrDisable(String status, int id) {
		// A status of "0" or an empty string enables the flags, and any other value disables them.
		if ((status != null && status.equals("0")) || status.equals("")) {
			setEnableFavorite(id);
		} else
			setDisableFavorite(id);
		// Refreshes the list rows from the current adapter after the flags change.
		adapter.notifyDataSetChanged();
	}

	private void setEnableFavorite(int id) {
		dbHandler.enableFavoriteHome(id);
		dbHandler.enableFavoriteArticle(id);
	}

	private void setDisableFavorite(int id) {
		dbHandler.disableFavoriteHome(id);
		dbHandler.disableFavoriteArticle(id);
	}

}
