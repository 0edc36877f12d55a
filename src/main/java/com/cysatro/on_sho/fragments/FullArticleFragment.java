/*
 * Shows one article's full text as a list. It fills the list from the local database first, then
 * refreshes it from the web service in a background task and rebuilds the adapter when the reply
 * reports success. The parent fragment given through one of the setters goes to the adapter, and
 * like and favorite requests are sent through it. The checks run in the order author, search,
 * article, favorites, home. The header item and the like button are held in static fields, so
 * other code can read the item and change the icon. Touch and scroll listeners slide the like
 * button and fade the comments bar, and onStop cancels the download and writes the item back into
 * the search or author result list.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityArticle;
import com.cysatro.on_sho.ActivityAuthor;
import com.cysatro.on_sho.ActivityCategories;
import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.ActivitySearch;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AdapterFullArticle;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.customDialog.NotificationPopUp;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;
import java.util.Date;

public class FullArticleFragment extends Fragment {

	/**
	 * Static and shared by all instances: each constructor, onResume and each successful download
	 * overwrite it, so it holds the article of whichever instance wrote last.
	 */
	public static CustomHomeTo item;
	/**
	 * Static so settingBigLikeIcon can reach it; it is reassigned on every onCreateView, so it
	 * points at the most recently created view.
	 */
	public static TextView txtLike;
	private Activity activity;
	private AdapterFullArticle adapter;
	private ArrayList<FullArticleStruct> fullArticles;
	private ArrayList<TagOfCat> tagOfCats;
	private ListView lstContent;
	private TextView txtSeeComments;
	/**
	 * Sets up only the database handler and preferences; articleId stays 0 and item is not
	 * assigned here.
	 */
	public FullArticleFragment() {
		dbHandler = DataBaseHandler.getInstance(G.context);
		mManager = new PreferencesManager(G.context);
	}

	private AuthorFragment authorFragment;
	private ArticleFragment articleFragment;
	private HomeFragment homeFragment;
	private FragmentFavoriteList favFragment;
	private SearchFragment searchFragment;

	public void setSearchFragment(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	public void setAuthorFragment(AuthorFragment authorFragment) {
		this.authorFragment = authorFragment;
	}

	public void setFavFragment(FragmentFavoriteList favFragment) {
		this.favFragment = favFragment;
	}

	/**
	 * y1 is the Y position at ACTION_DOWN and y the latest ACTION_MOVE position; their difference
	 * decides whether a drag shows or hides the like button.
	 */
	private int y = 0;
	private int y1 = 0;
	private int y2 = 0;

	private RelativeLayout rlySeeComments;
	/**
	 * True while the like button counts as shown; set by drags, by reaching the end of the list,
	 * and kept true when slideDown is cancelled at the last row.
	 */
	boolean isShowingLike = false;
    /**
     * Both flags are kept up to date by the scroll listener and stop drags from toggling the
     * button at either end of the list.
     */
    boolean isInEndOfList = false;
    boolean isInStartOfList = false;
	private SwipeRefreshLayout fullSwipe;
	/**
	 * Guards against starting a second download from repeated pull-to-refresh gestures;
	 * stopRefreshing clears it.
	 */
	private boolean swiped = false;
	/**
	 * Becomes true once the adapter is bound with content; until then touch handling and the
	 * end-of-list reveal do nothing.
	 */
	private boolean isLoad;
	/**
	 * True when no sign-in dialog was passed; it picks the favorites container when the comments
	 * page is opened.
	 */
	private boolean isFromFavorite = false;
	private DataBaseHandler dbHandler;
	private PreferencesManager mManager;
	private DialogSignIn dialogSignIn;
	private RequestManager requestManager;
	private ArticleTo itemArticle;
	private int articleId;
	/**
	 * The header fields below are filled only by the id constructor when the database row exists;
	 * with the CustomHomeTo constructor they stay null and the adapter gets its header from item
	 * instead.
	 */
	private String mainImageTag;
	private String mainImage;
	private String mainTitle;
	private String mainDate;
	private String mainFavorite;
	private String mainCommentsCount;
	private String mainLikeCount;
	private String mainMyLike;
	private String mainAuthorName;
	private String mainExpertise;
	private String mainImageProfile;

	/**
	 * Looks the article up by id in the local database. If there is no row and the current
	 * activity is the search screen, it falls back to the stored search result; the header strings
	 * are copied only when the first lookup succeeded.
	 */
	public FullArticleFragment(int articleId, DialogSignIn dialogSignIn) {
		dbHandler = DataBaseHandler.getInstance(G.currentActivity);
		mManager = new PreferencesManager(G.currentActivity);
		dbHandler.openDB();
		item = dbHandler.getCustomHomeToOf(articleId);
		dbHandler.close();

		this.dialogSignIn = dialogSignIn;

		// A null dialog marks the favorites origin; see isFromFavorite.
		if (dialogSignIn == null)
			isFromFavorite = true;
		else
			isFromFavorite = false;

		this.articleId = articleId;
		if (item == null) {
			if (G.currentActivity instanceof ActivitySearch)
				item = dbHandler.getSearchResultOf(articleId);
		} else {
			mainImageTag = item.getBottomTitle();
			mainImage = item.getImage();
			mainTitle = item.getTitle();
			mainDate = item.getDate();
			mainFavorite = item.getFavorite();
			mainCommentsCount = item.getCommentCount();
			mainLikeCount = item.getLikeCount();
			mainMyLike = item.getMyLike();
			mainAuthorName = item.getProfileName() + " "
					+ item.getProfileFamily();
			mainExpertise = item.getExpertise();
			mainImageProfile = item.getIcon();
		}
	}

	/**
	 * Uses the given item directly and searches G.tagArticleTos for the first entry with the same
	 * id. If none matches, itemArticle stays null, and that value is what the article parent
	 * receives in setLike.
	 */
	public FullArticleFragment(CustomHomeTo item, DialogSignIn dialogSignIn) {
		dbHandler = DataBaseHandler.getInstance(G.currentActivity);
		mManager = new PreferencesManager(G.currentActivity);
		this.item = item;
		if (G.tagArticleTos != null && G.tagArticleTos.size() > 0) {
			for (int i = 0; i < G.tagArticleTos.size(); i++) {
				if (G.tagArticleTos.get(i).getId() == item.getId()) {
					itemArticle = G.tagArticleTos.get(i);
					break;
				}
			}
		}
		this.articleId = item.getId();
		this.dialogSignIn = dialogSignIn;
		if (dialogSignIn == null)
			isFromFavorite = true;
		else
			isFromFavorite = false;
	}

	/**
	 * Marks this fragment as current, and reloads or refetches content when the user comes back
	 * from another page.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ActivityCategories.canUpdate = false;
		if (G.currentActivity instanceof ActivitySearch) {
			((ActivitySearch) G.currentActivity).txtFullTitleSearch
					.setVisibility(View.VISIBLE);
			((ActivitySearch) G.currentActivity).laySearch
					.setVisibility(View.GONE);
		}
		// When returning into the favorites list with an adapter already built, the rows, tags and
		// item are re-read from the database and rebound, so changes made elsewhere show up.
		if (G.currentFragment instanceof FragmentFavoriteList
				&& adapter != null) {
			dbHandler.openDB();
			fullArticles = dbHandler.getFullArticleOf(articleId);
			tagOfCats = dbHandler.getTagsOf(articleId);
			item = dbHandler.getCustomHomeToOf(articleId);
			dbHandler.closeDB();
			adapter.setHeaderArgs(item);

			adapter.setHeaderArgs(articleId, mainImageTag, mainImage, mainTitle,
					mainDate, mainFavorite, mainCommentsCount, mainLikeCount,
					mainMyLike, mainAuthorName, mainExpertise, mainImageProfile);
			lstContent.setAdapter(adapter);
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();
		G.appStart = false;
		// This check reads the previous fragment, so it must run before G.currentFragment is
		// reassigned below; coming back from comments or an author page triggers a fresh download.
		if (G.currentFragment instanceof CommentsFragment
				|| G.currentFragment instanceof AuthorFragment) {
			getFull();
		}
		G.currentFragment = this;
	}

    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_full_article, container,
				false);

		// Registers this fragment as current right away so callbacks that read G.currentFragment
		// find it.
		G.isMainFragment = false;
		G.currentFragment = FullArticleFragment.this;
		fullSwipe = (SwipeRefreshLayout) view.findViewById(R.id.fullSwipe);
		lstContent = (ListView) view.findViewById(R.id.lstContent);
		txtLike = (TextView) view.findViewById(R.id.txtLike);
		rlySeeComments = (RelativeLayout) view
				.findViewById(R.id.rlySeeComments);
		txtSeeComments = (TextView) view.findViewById(R.id.txtSeeComments);
		// Guests see a different label because tapping the bar opens the sign-in dialog instead of
		// the comments.
		if (mManager.getSignIn())
			txtSeeComments.setText(getString(R.string.see_comments));
		else
			txtSeeComments.setText(getString(R.string.see_comments_guest));

		// The like icon is on only for "1" with a signed-in user. It is off for null, "", "-1" or
		// a guest, and any other value, such as "0", leaves the layout's background unchanged.
		if (item != null) {
			if (item.getMyLike() != null && !"".equals(item.getMyLike())
					&& !"-1".equals(item.getMyLike()) && mManager.getSignIn()) {
				if ("1".equals(item.getMyLike()))
					txtLike.setBackgroundResource(R.drawable.like_on_full);
			} else
				txtLike.setBackgroundResource(R.drawable.like_off_full);
		}

		TypeFaceSetter.setTypeFace(G.context, txtSeeComments);

		fullSwipe.setColorScheme(R.color.header);
        fullSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while a download is still running is ignored; swiped is cleared again in
                // stopRefreshing.
                if (!swiped) {
                    swiped = true;
                    getFull();
                }
            }
        });

		// These empty lists are replaced right away by the database results below.
		fullArticles = new ArrayList<FullArticleStruct>();
		tagOfCats = new ArrayList<TagOfCat>();
		Log.i("START", "fullFragment:" + new Date().getTime());

		dbHandler.openDB();
		fullArticles = dbHandler.getFullArticleOf(articleId);
		tagOfCats = dbHandler.getTagsOf(articleId);
		dbHandler.closeDB();

		// Falls back to the copied title when no item could be loaded.
		if (item != null)
			G.setActivityHeaderTitle(item.getTitle(), false);
		else
			G.setActivityHeaderTitle(mainTitle, false);
		G.setActivityHeaderIcon("");
		G.setToolbarBackOrSearch();

		// The adapter is built only when the database already holds rows; otherwise the list stays
		// empty until the download succeeds.
		if (fullArticles.size() > 0) {

			if (authorFragment != null)
				adapter = new AdapterFullArticle(authorFragment, fullArticles,
						dialogSignIn, tagOfCats);
			else if (searchFragment != null)
				adapter = new AdapterFullArticle(searchFragment, fullArticles,
						dialogSignIn, tagOfCats);
			else if (articleFragment != null)
				adapter = new AdapterFullArticle(articleFragment, fullArticles,
						dialogSignIn, tagOfCats);
			else if (favFragment != null)
				adapter = new AdapterFullArticle(favFragment, fullArticles,
						dialogSignIn, tagOfCats);
			else if (homeFragment != null)
				adapter = new AdapterFullArticle(homeFragment, fullArticles,
						dialogSignIn, tagOfCats);

			// The header is given twice, first from item and then from the copied strings, which
			// are null when the fragment was built from a CustomHomeTo.
			adapter.setHeaderArgs(item);

			adapter.setHeaderArgs(articleId, mainImageTag, mainImage,
					mainTitle, mainDate, mainFavorite, mainCommentsCount,
					mainLikeCount, mainMyLike, mainAuthorName, mainExpertise,
					mainImageProfile);
			lstContent.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			isLoad = true;
		}
		
		// A download is always started, even when cached content was shown, so the article is
		// refreshed.
		getFull();

		final Animation slideUp = AnimationUtils.loadAnimation(G.context,
				R.anim.slide_up);
		final Animation slideDown = AnimationUtils.loadAnimation(G.context,
				R.anim.slide_down);
		final Animation fadeIn = AnimationUtils.loadAnimation(G.context,
				R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(G.context,
				R.anim.fade_out);
		// Starting the slide-up makes the like button visible and fades the comments bar in with
		// it.
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				txtLike.setVisibility(View.VISIBLE);
				rlySeeComments.startAnimation(fadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		slideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// If the last row is already visible the slide-down is cancelled, so the button
				// stays in place at the end of the list.
				if (lstContent.getLastVisiblePosition() == fullArticles.size() - 1) {
					animation.cancel();
					isShowingLike = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The button and bar are hidden only if the list is still short of its last row
				// when the animation ends.
				if (lstContent.getLastVisiblePosition() < fullArticles.size() - 1) {
					txtLike.setVisibility(View.GONE);
					rlySeeComments.startAnimation(fadeOut);
				}
			}
		});

		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				rlySeeComments.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rlySeeComments.setVisibility(View.GONE);
			}
		});

		// Dragging down shows the like button, dragging up hides it
		lstContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Ignored for guests and before content has loaded.
				if (mManager.getSignIn() && isLoad) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						y1 = (int) event.getY();
						Log.i("LOG", "y1 : " + y1);
						break;
					case MotionEvent.ACTION_MOVE:
						y = (int) event.getY();
						// Moving the finger down by more than 20 px shows the button; for example,
						// down at 300 and move to 325 gives 25. It does not apply at the top of
						// the list.
						if (y - y1 > 20 && !isShowingLike && !isInStartOfList) {
							if (txtLike.getVisibility() == View.GONE
									&& mManager.getSignIn()) {
								txtLike.startAnimation(slideUp);
								isShowingLike = true;
							} else if (!mManager.getSignIn()) {
								rlySeeComments.startAnimation(fadeOut);
							}
						}

						else if (y1 - y > 20 && isShowingLike && !isInEndOfList) {
							if (txtLike.getVisibility() == View.VISIBLE
									&& mManager.getSignIn()) {
								txtLike.startAnimation(slideDown);
								isShowingLike = false;
							} else if (!mManager.getSignIn()) {
								rlySeeComments.startAnimation(fadeOut);
							}
						}
						break;
					}

				}
				// Returning false lets the ListView still receive the event and scroll normally.
				return false;
			}
		});

        lstContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Tracks whether the first row is at the top; the touch listener reads this flag.
                if (firstVisibleItem == 0)
                    isInStartOfList = true;
                else
                    isInStartOfList = false;

                // The end is reached when the visible rows cover the last one; for example, first
                // 5, 4 visible and 9 in total. The like button is then revealed.
                if (firstVisibleItem + visibleItemCount == totalItemCount && isLoad) {
                    if (txtLike.getVisibility() == View.GONE) {
                        txtLike.startAnimation(slideUp);
                        isShowingLike = true;
                    }
                    isInEndOfList = true;
                } else
                    isInEndOfList = false;

            }
        });

		// Guests get the sign-in dialog if one was given; when offline, a toast is shown and
		// nothing else happens.
		rlySeeComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mManager.getSignIn()) {
					if (dialogSignIn != null) {
						dialogSignIn.show();
					}
				} else if (!InternetConnection.checkInternetConnection(G.context)) {
					Toast.makeText(
							G.context,
							G.context.getResources().getString(
									R.string.INTERNET_CONNECTION_FAIL),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The comments page gets the article id in its arguments. It replaces this
					// fragment in the container that matches where it was opened, and the back
					// stack returns here.
					CommentsFragment commentsFragment = new CommentsFragment(
							item);
					Bundle bundle = new Bundle();
					bundle.putInt("articleId", articleId);
					commentsFragment.setArguments(bundle);
					FragmentTransaction ft = ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction();

					if (isFromFavorite)
						ft.replace(R.id.frame_container_favorite,
								commentsFragment);
					else if (G.currentActivity instanceof ActivityHome)
						ft.replace(R.id.frame_container_home, commentsFragment);
					else if (G.currentActivity instanceof ActivityArticle
							|| G.currentActivity instanceof ActivityAuthor)
						ft.replace(R.id.frame_container_article, commentsFragment);
					else if (G.currentActivity instanceof ActivitySearch)
						ft.replace(R.id.frame_container_search, commentsFragment);

					ft.addToBackStack(null);
					ft.commit();
					Log.i("LOG", "go to Comments page");
				}
			}
		});
		// Uses the same guest and offline checks as the comments bar, then toggles the like.
		txtLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mManager.getSignIn()) {
					if (dialogSignIn != null) {
						dialogSignIn.show();
					}
				} else if (!InternetConnection.checkInternetConnection(G.context)) {
					Toast.makeText(
							G.context,
							G.context.getResources().getString(
									R.string.INTERNET_CONNECTION_FAIL),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					setLike();
				}
			}
		});
		return view;
	}

	/**
	 * Downloads the full description in the background and then refreshes the list from the
	 * database. It shows a cancellable progress dialog while it runs.
	 */
	public class readFromNet extends AsyncTask<Void, Void, Response> {
		/**
		 * Built when the task is created, on the activity that is current at that moment.
		 */
		ProgressDialog progressDialog = new ProgressDialog(G.currentActivity);
		/**
		 * Cleared when the user cancels the progress dialog, so a late success no longer rebuilds
		 * the list.
		 */
		boolean canUpdate = true;
		/**
		 * Volatile because it is cleared on the main thread in onCancelled and read on the worker
		 * thread in doInBackground.
		 */
		volatile boolean run = true;

		@Override
		protected void onCancelled() {
			run = false;
			stopRefreshing();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			try {
				if (!isCancelled()) {
					progressDialog.setMessage(getString(R.string.getInfoWait));
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// If nothing is cached for this article, cancelling the dialog
									// leaves the page, since there is nothing to show.
									boolean haveFull = dbHandler
											.haveFullDescription(articleId);
									canUpdate = false;
									if (!haveFull
											&& getFragmentManager() != null) {
										getFragmentManager().popBackStack();
									}
								}
							});
					progressDialog.show();
				}
			} catch (Exception e) {
				Log.i("EXC", e.getMessage());
			}
		}

		@Override
		protected Response doInBackground(Void... params) {

			Response response = null;
			// Chooses the signed-in or guest request; the result stays null when the task was
			// stopped before the request.
			requestManager = new RequestManager();

			if (mManager.getSignIn()) {

				if (run) {
					response = requestManager.getFullDescription(G.context,
							articleId);
				}
			} else if (!mManager.getSignIn() && run) {
				response = requestManager.getFullDescriptionOfGuest(G.context,
						articleId);
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// Success is a Boolean true description. The list is then rebuilt from the
				// database rows, not from the response object.
				if (result != null && (Boolean) result.getResponseDescription()) {
					if (canUpdate) {
						dbHandler.openDB();
						fullArticles = dbHandler.getFullArticleOf(articleId);
						tagOfCats = dbHandler.getTagsOf(articleId);
						item = dbHandler.getCustomHomeToOf(articleId);
						dbHandler.closeDB();

						if (authorFragment != null)
							adapter = new AdapterFullArticle(authorFragment,
									fullArticles, dialogSignIn, tagOfCats);
						else if (searchFragment != null)
							adapter = new AdapterFullArticle(searchFragment,
									fullArticles, dialogSignIn, tagOfCats);
						else if (articleFragment != null)
							adapter = new AdapterFullArticle(articleFragment,
									fullArticles, dialogSignIn, tagOfCats);
						else if (favFragment != null)
							adapter = new AdapterFullArticle(favFragment,
									fullArticles, dialogSignIn, tagOfCats);
						else if (homeFragment != null)
							adapter = new AdapterFullArticle(homeFragment,
									fullArticles, dialogSignIn, tagOfCats);

						adapter.setHeaderArgs(item);

						adapter.setHeaderArgs(articleId, mainImageTag,
								mainImage, mainTitle, mainDate, mainFavorite,
								mainCommentsCount, mainLikeCount, mainMyLike,
								mainAuthorName, mainExpertise, mainImageProfile);
						lstContent.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						// Uses the same like-icon rules as onCreateView, now based on the freshly
						// read item.
						if (item.getMyLike() != null
								&& !"".equals(item.getMyLike())
								&& !"-1".equals(item.getMyLike())
								&& mManager.getSignIn()) {
							if ("1".equals(item.getMyLike()))
								txtLike.setBackgroundResource(R.drawable.like_on_full);
						} else
							txtLike.setBackgroundResource(R.drawable.like_off_full);

						isLoad = true;
					}

				} else if (result != null
						&& result.getResponseCode().equals("-2")) {
					Toast.makeText(G.currentActivity,
							getString(R.string.content_has_been_removed),
							Toast.LENGTH_SHORT).show();
					G.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							G.currentFragment.getFragmentManager().popBackStack();
						}
					}, 500);

				} else if (result != null
						&& result.getResponseCode().equals("-1")) {
					MyAlertDialog.ShowDialogBox();
				} else {
					Toast.makeText(
							G.currentActivity,
							G.context.getResources().getString(
									R.string.error_json_ex), Toast.LENGTH_SHORT)
							.show();
					boolean haveFull = dbHandler.haveFullDescription(articleId);
					if (!haveFull) {
						G.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								G.currentFragment.getFragmentManager().popBackStack();
							}
						}, 500);
					}
				}
			}
			// Runs on every outcome, so the dialog and the swipe spinner never stay visible after
			// a reply.
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}

			stopRefreshing();
		}
	}

	/**
	 * The latest download task, kept so onStop can cancel it.
	 */
	private readFromNet mReadFromNet;

	/**
	 * Starts a download when online. Otherwise it stops the spinner, shows a toast, and leaves the
	 * page half a second later if no cached description exists.
	 */
	public void getFull() {
		if (InternetConnection.checkInternetConnection(G.currentActivity)) {
			mReadFromNet = new readFromNet();
            // Above Honeycomb, AsyncTask.execute runs tasks one after another, so the thread-pool
            // executor keeps this download from waiting behind other tasks.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mReadFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                mReadFromNet.execute();
            }
		}
		else {
            stopRefreshing();
            Toast.makeText(G.currentActivity, getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
            dbHandler.openDB();
            boolean haveFull = dbHandler.haveFullDescription(articleId);
            if (!haveFull) {
                G.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                }, 500);
            }
        }
	}

	/**
	 * Flips the stored like: "0" or "" sets it and "1" unsets it. Any other value, null included,
	 * leaves the database unchanged, but the adapter is still refreshed.
	 */
	public void setMyLikeEffectForArticle(CustomHomeTo item) {
		dbHandler.openDB();
		String status = item.getMyLike();
		int id = item.getId();
		if ("0".equals(status) || "".equals(status))
			dbHandler.setMyLikeFor(id);
		else if ("1".equals(status))
			dbHandler.unsetMyLikeFrom(id);
		adapter.notifyDataSetChanged();
		dbHandler.closeDB();
	}

	private void showPopUp(final String message) {
		NotificationPopUp dialog = new NotificationPopUp(getActivity(), message);
		// A transparent window background means only the popup's own layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Cancels the download with interruption, then writes item back into the shared search or
	 * author list. The entry with the same id is replaced at the same index, so that list shows
	 * the latest like and favorite state.
	 */
	@Override
	public void onStop() {
		if (mReadFromNet != null) {
			mReadFromNet.cancel(true);
		}
		if (G.currentActivity instanceof ActivitySearch) {
			if (ActivitySearch.contentResults != null) {
				for (int i = 0; i < ActivitySearch.contentResults.size(); i++) {
					if (ActivitySearch.contentResults.get(i).getId() == item
							.getId()) {
						ActivitySearch.contentResults.remove(i);
						ActivitySearch.contentResults.add(i, item);
						break;
					}
				}
			}
		} else if (G.currentActivity instanceof ActivityAuthor) {
			if (AuthorFragment.customHomeTos != null) {
				for (int i = 0; i < AuthorFragment.customHomeTos.size(); i++) {
					if (AuthorFragment.customHomeTos.get(i).getId() == item
							.getId()) {
						AuthorFragment.customHomeTos.remove(i);
						AuthorFragment.customHomeTos.add(i, item);
						break;
					}
				}
			}
		}
		super.onStop();
	}

	public void setArticleFragment(ArticleFragment articleFragment) {
		this.articleFragment = articleFragment;
	}

	public void setHomeFragment(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	/**
	 * Null, "" or "-1" sends 1 (like) and "1" sends -1 (unlike); "0" sends nothing. The adapter is
	 * handed to AsyncLike before the request, and parents are checked in the same order as when
	 * the adapter is built.
	 */
	public void setLike() {
		AsyncLike.setFullAdapter(adapter);
		if (authorFragment != null) {
			if (item.getMyLike() == null || "".equals(item.getMyLike())
					|| "-1".equals(item.getMyLike())) {
				authorFragment.callLikeAsync(item, 1, txtLike, null);
			} else if ("1".equals(item.getMyLike())) {
				authorFragment.callLikeAsync(item, -1, txtLike, null);
			}
		} else if (searchFragment != null) {
			if (item.getMyLike() == null || "".equals(item.getMyLike())
					|| "-1".equals(item.getMyLike())) {
				searchFragment.callLikeAsync(item, 1, txtLike, null);
			} else if ("1".equals(item.getMyLike())) {
				searchFragment.callLikeAsync(item, -1, txtLike, null);
			}
		} else if (articleFragment != null) {
			if (item.getMyLike() == null || "".equals(item.getMyLike())
					|| "-1".equals(item.getMyLike())) {
				articleFragment.callLikeAsync(itemArticle, item, 1, txtLike, null);
			} else if ("1".equals(item.getMyLike())) {
				articleFragment.callLikeAsync(itemArticle, item, -1, txtLike, null);
			}
		} else if (favFragment != null) {
			if (item.getMyLike() == null || "".equals(item.getMyLike())
					|| "-1".equals(item.getMyLike())) {
				favFragment.callLikeAsync(item, 1, txtLike, null);
			} else if ("1".equals(item.getMyLike())) {
				favFragment.callLikeAsync(item, -1, txtLike, null);

			}
		} else if (homeFragment != null) {
			if (item.getMyLike() == null || "".equals(item.getMyLike())
					|| "-1".equals(item.getMyLike())) {
				homeFragment.callLikeAsync(item, 1, txtLike, null);
			} else if ("1".equals(item.getMyLike())) {
				homeFragment.callLikeAsync(item, -1, txtLike, null);
			}
		}
	}

	/**
	 * Null, "" or "0" sends 1 and "1" sends 0. Only the article, favorites and home parents are
	 * consulted, so with just an author or search parent nothing is sent.
	 */
	public void setFav() {
		AsyncFavorite.setFullAdapter(adapter);
		if (articleFragment != null) {
			if (item.getFavorite() == null || item.getFavorite().equals("")
					|| item.getFavorite().equals("0")) {
				articleFragment.callFavAsync(item, 1, txtLike);
			} else if (item.getFavorite().equals("1")) {
				articleFragment.callFavAsync(item, 0, txtLike);
			}
		} else if (favFragment != null) {
			if (item.getFavorite() == null || item.getFavorite().equals("")
					|| item.getFavorite().equals("0")) {
				favFragment.callFavAsync(item, 1, txtLike);
			} else if (item.getFavorite().equals("1")) {
				favFragment.callFavAsync(item, 0, txtLike);
			}
		} else if (homeFragment != null) {
			if (item.getFavorite() == null || item.getFavorite().equals("")
					|| item.getFavorite().equals("0")) {
				homeFragment.callFavAsync(item, 1, txtLike);
			} else if (item.getFavorite().equals("1")) {
				homeFragment.callFavAsync(item, 0, txtLike);
			}
		}
	}

	/**
	 * swiped is reset only when the spinner was showing, together with hiding it.
	 */
	private void stopRefreshing() {
		if (fullSwipe.isRefreshing()) {
			fullSwipe.setRefreshing(false);
			swiped = false;
		}
	}

	/**
	 * Posts to G.handler so callers on any thread can change the icon of the most recently created
	 * view.
	 */
	public static void settingBigLikeIcon(final boolean isLiked) {
		G.handler.post(new Runnable() {

			@Override
			public void run() {
				if (isLiked) {
					txtLike.setBackgroundResource(R.drawable.like_on_full);
				} else {
					txtLike.setBackgroundResource(R.drawable.like_off_full);
				}
			}
		});
	}

	/**
	 * Jumps straight to the row with setSelection, without any smooth scrolling.
	 */
	public void smoothScrollToSelectedItem(int index) {
		Log.i("INDEX", index + "");
		lstContent.setSelection(index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Stores the favorite, then updates the home and article tables from its status.
	 */
	public void addFavorite(CustomHomeTo data) {
		dbHandler.openDB();
		dbHandler.addToFavorite(data);
		dbHandler.closeDB();
		setEnableOrDisable(data.getFavorite(), data.getId());
	}

	/**
	 * "1" disables the favorite flag and null, "0" or "" enable it; other values only refresh the
	 * adapter.
	 */
	private void setEnableOrDisable(String status, int id) {
		if (status != null && !"0".equals(status) && !"".equals(status)) {
			if ("1".equals(status))
				setDisableFavorite(id);
		} else
			setEnableFavorite(id);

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

	/**
	 * Casts the host to ActivityHome, so this works only when the fragment is shown there.
	 */
	public void startActivityForResult() {
		((ActivityHome) getActivity()).startActivityForFavorite();
	}

	/**
	 * Rebuilds and binds the adapter from the database without header arguments; the parent order
	 * is the same as in onCreateView.
	 */
	public void setAdapter() {
		dbHandler.openDB();
		fullArticles = dbHandler.getFullArticleOf(articleId);
		tagOfCats = dbHandler.getTagsOf(articleId);
		dbHandler.closeDB();

		if (authorFragment != null)
			adapter = new AdapterFullArticle(authorFragment, fullArticles,
					dialogSignIn, tagOfCats);
		else if (searchFragment != null)
			adapter = new AdapterFullArticle(searchFragment, fullArticles,
					dialogSignIn, tagOfCats);
		else if (articleFragment != null)
			adapter = new AdapterFullArticle(articleFragment, fullArticles,
					dialogSignIn, tagOfCats);
		else if (favFragment != null)
			adapter = new AdapterFullArticle(favFragment, fullArticles,
					dialogSignIn, tagOfCats);
		else if (homeFragment != null)
			adapter = new AdapterFullArticle(homeFragment, fullArticles,
					dialogSignIn, tagOfCats);

		lstContent.setAdapter(adapter);
	}

}
