/*
 * Shows the home feed of articles in a list that is filled from the local database and kept
 * current by background web requests. When the database has no rows, readFromNet does a first load
 * behind a progress dialog. A pull on the list runs getLikeAndCommentsCountsUpdate, which chains
 * into getNumberOfNewFeeds and, if that reports new items, into getNewFeeds; reaching the list
 * bottom runs readFromNetInBackground for older items. After a successful fetch the fragment
 * reloads homeTos from DataBaseHandler, not from the response, and rebuilds the HomeAdapter. A
 * poll thread kept in G.newCounterThread repeats the count request and slides in a banner of new
 * items, and the flags swiped, canGetCount, isCalledFromThread, scrollStatus and backToThis
 * coordinate these paths.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.ArticleAdapter;
import com.cysatro.on_sho.adapter.HomeAdapter;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.async.DownloadFullDescriptionInBg;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnRefreshListener, but each SwipeRefreshLayout gets its own anonymous listener in
 * onCreateView, and the fragment's own onRefresh only turns on the spinner without starting any
 * request.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Index of the last row before an older page loads, so readFromNetInBackground can reselect it
     * after rebuilding the list; for example, 20 rows give 19.
     */
    private int lastPosition;
    /**
     * Static so that onStop and the progress dialog's cancel listener inside readFromNet can both
     * reach the running first-load task.
     */
    public static readFromNet mReadFromNet;
    private getNewFeeds mGetNewFeeds;
    private getLikeAndCommentsCountsUpdate mGetLikeAndCommentsCountsUpdate;
    private DataBaseHandler dbHandler;
    private PreferencesManager mManager;
    private getNumberOfNewFeeds mGetNumberOfNewFeeds;
    private readFromNetInBackground mReadFromNetInBackground;
    private AsyncFavorite mFavAsync;
    private AsyncLike mLikeAsync;
    private ListView homeList;
    private HomeAdapter adapter;
    private RequestManager requestManager;
    private ArrayList<ArticleTo> articleTos;
    private ArticleAdapter adapterArticle;
    private ProgressBar progressBar;
    private DialogSignIn dialogSignIn;
    /**
     * Poll interval in milliseconds for the new-item count: 360000 ms is 360 seconds, or six
     * minutes, between requests.
     */
    private long TIME_TO_GET_NEW_COUNT = 360000;
    private ArrayList<CustomHomeTo> homeTos;
    /**
     * Paging bounds read from PreferencesManager on the worker thread just before each request;
     * maxDate anchors the new-item queries and minDate the older-page queries, and the update
     * query uses both.
     */
    private String minDate = "";
    private String maxDate = "";
    /**
     * Count of new items from the last count response, taken from index 0 of its list. runAsync
     * fetches only when it is above zero, and getNewFeeds passes it to the request.
     */
    private int feedsCount = 0;
    /**
     * False while an older page is loading, so reaching the bottom again does not start a second
     * readFromNetInBackground.
     */
    private boolean scrollStatus = true;
    /**
     * Set when a pull starts; both refresh listeners ignore further pulls until stopRefreshing
     * clears it.
     */
    private boolean swiped = false;
    /**
     * The poll thread keeps looping only while this is true when its sleep ends. User refreshes
     * and older-page loads set it false; checkEmptyList, stopRefreshing and the end of an
     * older-page load set it true.
     */
    private boolean canGetCount = false;
    /**
     * True when the count request came from the poll thread, so the result only updates the
     * banner. When false, getNumberOfNewFeeds goes on to runAsync, and callAsyncFeedsLength
     * reports being offline.
     */
    private boolean isCalledFromThread = false;
    /**
     * Set by a polled count above zero; the touch listener shows or hides the banner only while
     * this is true and G.lastNewCount is positive.
     */
    private boolean isNewArticles = false;
    /**
     * Follows the banner's visibility through the two animation listeners.
     */
    private boolean isCountToastVisible = false;
    private LinearLayout layNewContents;
    private TextView txtNewContents;
    private TextView txtEmptyContent;
    private Animation slideUp;
    private Animation slideDown;
    private SwipeRefreshLayout swipeLayout;
    private SwipeRefreshLayout swipeLayoutEmpty;
    private ImageView txtToTop;
    private int articlesSize;
    /**
     * Set in onStop. On return, onResume restarts polling, and the new thread waits 10 seconds
     * before its first count and then clears the flag.
     */
    private boolean backToThis = false;
    private Activity activity;
    /**
     * Touch anchor and current Y for the banner drag gesture; the value 1 marks that no anchor is
     * set yet, and ACTION_UP restores it.
     */
    private int y1 = 1;
    private int y2 = 1;
    private int mLastFirstVisibleItem = 0;
    private int mOffset = 0;

    // Constructors
    public HomeFragment() {
    }

    /**
     * The dialog is stored and passed into every HomeAdapter this fragment builds.
     */
    public HomeFragment(DialogSignIn dialogSignIn) {
        this.dialogSignIn = dialogSignIn;
    }

    /**
     * onResume of {@link HomeFragment} when activity is running
     */
    @Override
    public void onResume() {
        super.onResume();
        G.currentFragment = this;
        // Reloads rows from the database on each resume, so the list matches the database at that
        // moment and not a list held from before onStop.
        setAdapter();
        // Restores the saved scroll position only when one was recorded and the list has rows.
        if (G.firstVisibleItemOfHome > 0 && homeList != null
                && homeTos.size() > 0) {
            homeList.setSelection(G.firstVisibleItemOfHome);
        }
        stopRefreshing();
        // onStop interrupted the poll thread, so polling restarts here with the 10-second delay
        // that backToThis triggers.
        if (backToThis) {
            getNewCountToast();
        }
    }

    /**
     * show the list or the empty view with the given message, depending on whether there are articles
     */
    public void checkEmptyList(String message) {
        // The message is set on the empty view whether or not it will be visible. The two swipe
        // layouts swap by row count, and canGetCount is reopened so the poll loop may continue.
        txtEmptyContent.setText(message);
        if (homeTos != null && homeTos.size() > 0) {
            swipeLayoutEmpty.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        } else {
            swipeLayoutEmpty.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
        canGetCount = true;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        G.isMainFragment = true;
        G.currentFragment = this;
        homeList = (ListView) view.findViewById(R.id.home_list);
        txtToTop = (ImageView) view.findViewById(R.id.txtToTop);
        layNewContents = (LinearLayout) view.findViewById(R.id.layNewContents);
        txtNewContents = (TextView) view.findViewById(R.id.txtNewContents);
        TypeFaceSetter.setTypeFaceByekan(G.context, txtNewContents);
        progressBar = (ProgressBar) view.findViewById(R.id.home_progress);
        mManager = new PreferencesManager(getActivity());
        homeTos = new ArrayList<CustomHomeTo>();
        articleTos = new ArrayList<ArticleTo>();
        // activity was set in onAttach, which runs before onCreateView, so the handler gets a live
        // context.
        dbHandler = DataBaseHandler.getInstance(activity);
        Log.i("START", "homeFragment:" + (new Date()).getTime());
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeLayoutEmpty = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout_empty);
        txtEmptyContent = (TextView) view.findViewById(R.id.txtEmptyContentHome);
        TypeFaceSetter.setTypeFaceByekan(G.context, txtEmptyContent);

        // Tapping the banner scrolls to the top and starts the same update chain as a pull. The
        // work is posted to the swipe layout so the spinner is set from the UI queue; when
        // offline, only a toast appears.
        txtNewContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeTos != null && homeTos.size() > 0) {
                    homeList.setSelection(0);
                }
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InternetConnection.checkInternetConnection(activity)) {
                            swiped = true;
                            isNewArticles = false;
                            isCalledFromThread = false;
                            layNewContents.startAnimation(slideDown);
                            callAsyncUpdate();
                            swipeLayout.setRefreshing(true);
                            canGetCount = false;
                        } else {
                            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        G.setActivityHeaderIcon("");
        swipeLayout.setColorScheme(R.color.header);
        swipeLayoutEmpty.setColorScheme(R.color.header);

        /*SwipeReferesh action*/
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops pulls while a refresh is already running. Otherwise it slides the banner
                // away, blocks polling and marks this as a user refresh, so the count result leads
                // on to runAsync.
                if (!swiped) {
                    if (layNewContents.getVisibility() == View.VISIBLE)
                        layNewContents.startAnimation(slideDown);
                    isNewArticles = false;
                    isCalledFromThread = false;
                    canGetCount = false;
                    swiped = true;
                    callAsyncUpdate();
                }
            }
        });

        /*SwipeReferesh Empty action*/
        swipeLayoutEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty layout has no cached rows to update, so a pull there repeats the full
                // first load instead of the update chain.
                if (!swiped) {
                    if (layNewContents.getVisibility() == View.VISIBLE)
                        layNewContents.startAnimation(slideDown);
                    isNewArticles = false;
                    isCalledFromThread = false;
                    canGetCount = false;
                    swiped = true;
                    callAsyncFeedsOld();
                }
            }
        });

        G.setActivityHeaderTitle(getString(R.string.home), false);

        G.setToolbarBackOrSearch();

        // Each DataBaseHandler access is wrapped between openDB and closeDB.
        dbHandler.openDB();
        homeTos = dbHandler.getHome();
        dbHandler.closeDB();

        dbHandler.openDB();
        // getArticleSize returns text; Integer.parseInt throws NumberFormatException if it is not
        // a whole number.
        articlesSize = Integer.parseInt(dbHandler.getArticleSize());
        dbHandler.closeDB();

        // Cached rows are shown at once and polling starts, unless the fragment is returning; with
        // no rows the first page is fetched from the server.
        if (homeTos.size() > 0) {
            adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
            homeList.setAdapter(adapter);
            if (!backToThis) {
                getNewCountToast();
            }
            checkEmptyList("...");
        } else {
            //no articles
            callAsyncFeedsOld();
        }

        /*on scroll listener*/
        homeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                G.firstVisibleItemOfHome = scrollState;
                // Only one older-page load runs at a time, because readFromNetInBackground clears
                // scrollStatus until it finishes.
                if (scrollStatus) {
                    // Triggers when scrolling changes state with the last row visible; with 30
                    // rows, for example, that is position 29.
                    if (homeList.getLastVisiblePosition() == homeTos.size() - 1) {
                        if (InternetConnection.checkInternetConnection(activity)) {
                            if (((homeList.getLastVisiblePosition() == homeTos.size() - 10) || (homeList
                                    .getLastVisiblePosition() == homeTos.size() - 1))) {
                                mReadFromNetInBackground = new readFromNetInBackground();
                                // From Honeycomb on, the task runs on THREAD_POOL_EXECUTOR, so it
                                // does not queue behind other AsyncTasks on the default serial
                                // executor.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    mReadFromNetInBackground.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            (Void[]) null);
                                else
                                    mReadFromNetInBackground.execute();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.INTERNET_CONNECTION_FAIL,
                                    Toast.LENGTH_SHORT).show();
                            checkEmptyList(G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (G.firstVisibleItemOfHome == 0)
                    G.firstVisibleItemOfHome = firstVisibleItem;
                // The back-to-top button appears once the first visible row index is 4 or more and
                // hides again at 3 or less.
                if (firstVisibleItem > 3) {
                    txtToTop.setVisibility(View.VISIBLE);
                } else {
                    txtToTop.setVisibility(View.GONE);
                }
            }
        });

        txtToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeList.setSelection(0);
            }
        });

        // Both banner animations are loaded here; the touch listener, the banner tap and the count
        // result refer to these same instances.
        slideUp = AnimationUtils.loadAnimation(G.context, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(G.context, R.anim.slide_down);

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The banner becomes visible as slide-up starts, so the motion can be seen;
                // slide-down hides it only once its animation has ended.
                layNewContents.setVisibility(View.VISIBLE);
                isCountToastVisible = true;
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
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layNewContents.setVisibility(View.GONE);
                isCountToastVisible = false;
            }
        });

        homeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Gesture handling runs only after a polled count has reported new items.
                if (isNewArticles && G.lastNewCount > 0) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y1 = (int) motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A move with no earlier down event still has y1 at 1, so its first
                            // position becomes the anchor.
                            if (y1 == 1) {
                                y1 = (int) motionEvent.getY();
                            }
                            y2 = (int) motionEvent.getY();
                            int yDiff = y2 - y1;
                            if (yDiff > 0) {
                                // Past 10 pixels down, the anchor is pulled to one pixel behind
                                // the finger so a later reversal shows at once; for example, y1
                                // 200 and y2 215 give yDiff 15, and y1 becomes 214.
                                if (yDiff > 10) {
                                    y1 = y2 - 1;
                                }
                                // The banner text is the stored count plus a resource string, and
                                // slide-up starts only when the banner is hidden, so repeated
                                // moves do not restart it.
                                if (layNewContents.getVisibility() == View.GONE) {
                                    txtNewContents.setText(G.lastNewCount
                                            + " "
                                            + G.context.getResources()
                                            .getString(
                                                    R.string.new_contents_exist));
                                    layNewContents.startAnimation(slideUp);

                                }
                            } else if (yDiff < 0) {
                                // Mirrors the downward case: past -10 the anchor moves one pixel
                                // ahead, and any upward move hides the banner at once without
                                // animation.
                                if (yDiff < -10) {
                                    y1 = y2 + 1;
                                }
                                if (layNewContents.getVisibility() == View.VISIBLE) {
                                    layNewContents.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            y1 = 1;
                            break;
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling and the swipe
                // gesture still work.
                return false;
            }
        });
        return view;
    }

    /**
     * to get new articles count
     */
    private void getNewCountToast() {
        // A poll thread started earlier (say by an earlier first load) is stopped for this one.
        if (G.newCounterThread != null)
            G.newCounterThread.interrupt();
        // Each loop requests a count as a poll, sleeps six minutes and stops if canGetCount turned
        // false in the meantime; on a return, the first pass first waits 10 seconds.
        G.newCounterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (backToThis) {
                            Thread.sleep(10000);
                            backToThis = false;
                        }
                        isCalledFromThread = true;
                        callAsyncFeedsLength();
                        Thread.sleep(TIME_TO_GET_NEW_COUNT);
                        if (!canGetCount) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onStop or from a later call to this method wakes the sleep
                    // and ends the thread here.
                    e.printStackTrace();
                }
            }
        });
        G.newCounterThread.start();
    }

    /**
     * @param message show a popup with this message.
     */
    private void showPopUp(String message) {
        // A transparent window background leaves only the popup's own layout visible.
        NotificationPopUp dialog = new NotificationPopUp(getActivity(), message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onRefresh() {
        startSwiping();
    }

    /**
     * start swiping the {@link SwipeRefreshLayout}
     */
    private void startSwiping() {
        swipeLayout.setRefreshing(true);
    }

    /**
     * stop every function about {@link HomeFragment} when it's not visible
     */
    @Override
    public void onStop() {
        // readFromNet is cancelled outright. The paging and count tasks are only flagged, and
        // readFromNetInBackground and getNumberOfNewFeeds check that flag in onPostExecute before
        // touching the list.
        if (mReadFromNet != null) {
            mReadFromNet.cancel(true);
        }
        if (mReadFromNetInBackground != null) {
            mReadFromNetInBackground.fragmentNotShowVisible(true);
        }
        if (mGetNumberOfNewFeeds != null) {
            mGetNumberOfNewFeeds.fragmentNotShowVisible(true);
        }
        if (mGetNewFeeds != null) {
            mGetNewFeeds.fragmentNotShowVisible(true);
        }
        // Interrupting ends the poll loop. Clearing the shared reference and setting backToThis
        // lets onResume start a fresh poll.
        if (G.newCounterThread != null) {
            G.newCounterThread.interrupt();
        }
        G.newCounterThread = null;
        backToThis = true;
        if (mFavAsync != null)
            mFavAsync.cancel(true);
        // AsyncLike is cancelled only when it has not been cancelled already.
        if (mLikeAsync != null)
            if (!mLikeAsync.isCancelled())
                mLikeAsync.cancel(true);
        super.onStop();
    }

    public void setCanGetCount(boolean value) {
        this.canGetCount = value;
    }

    /**
     * async to get the new feeds, if there are any
     */
    @SuppressLint("NewApi")
    public void runAsync() {
        // feedsCount holds the count from the latest getNumberOfNewFeeds. If it is zero or less,
        // the refresh ends with a fixed message, shown as a toast only when ActivityHome is
        // current and also placed on the empty view.
        if (feedsCount > 0) {
            if (InternetConnection.checkInternetConnection(activity)) {
                mGetNewFeeds = new getNewFeeds();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                    mGetNewFeeds.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            (Void[]) null);
                else
                    mGetNewFeeds.execute();
            } else {
                checkEmptyList(G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL));
            }
        } else {
            stopRefreshing();
            if (G.currentActivity != null && G.currentActivity instanceof ActivityHome)
                Toast.makeText(G.currentActivity, "مطلب جدیدی وجود ندارد", Toast.LENGTH_SHORT).show();
            checkEmptyList("مطلب جدیدی وجود ندارد");
        }
    }

    /**
     * call the {@link AsyncLike} for request webservice on server
     *
     * @param item           {@link CustomHomeTo} for update the like at that position
     * @param like           to start request from webservice need to like or dislike then send this param
     * @param txtLikeIcon    {@link TextView} for change the state when user clicked on it
     * @param txtLikeCount   {@link TextView} for show the like count at that position
     */
    public void callLikeAsync(CustomHomeTo item, int like, TextView txtLikeIcon, TextView txtLikeCount) {
        if (InternetConnection.checkInternetConnection(activity)) {
            // The item id and the like value go to the task as its two parameters; the TextViews
            // let it update that row.
            mLikeAsync = new AsyncLike(null, item, txtLikeIcon, txtLikeCount);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mLikeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        item.getId(), like);
            else
                mLikeAsync.execute(item.getId(), like);
        } else {
            Toast.makeText(activity,
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * call the {@link AsyncFavorite} for request webservice on server
     *
     * @param item        {@link CustomHomeTo} for update the favorite at that position
     * @param fav         to start request from webservice need to favorite or unfavorite then send this param
     * @param txtFavIcon {@link TextView} for change the state when user clicked on it
     */

    public void callFavAsync(CustomHomeTo item, int fav, TextView txtFavIcon) {
        if (InternetConnection.checkInternetConnection(activity)) {
            // As with likes, the item id and fav value are the task parameters, and the icon view
            // lets the task reflect the new state.
            mFavAsync = new AsyncFavorite(item, txtFavIcon);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mFavAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        item.getId(), fav);
            else
                mFavAsync.execute(item.getId(), fav);
        } else {
            Toast.makeText(activity,
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    public void smoothScrollToSelectedItem(int index) {
        Log.i("INDEX", String.valueOf(index));
        // Jumps straight to the row with setSelection, without animation.
        homeList.setSelection(index);

    }

    /**
     * @param activity get current activity of {@link ActivityHome}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for use as the Context in connection checks, requests, the database handler and
        // the progress dialog.
        this.activity = activity;
    }

    /**
     * @param selected {@link CustomHomeTo} current article selected.
     *                 this method get the like selected article and check if it's liked or not!
     */
    public void setMyLikeEffectForArticle(CustomHomeTo selected) {
        dbHandler.openDB();
        String myLike = selected.getMyLike();
        int id = selected.getId();
        // A myLike of "0" or empty records a like in the database, and "1" removes it; null or any
        // other value changes nothing. The adapter refreshes before the database closes.
        if (myLike != null && (myLike.equals("0") || myLike.equals(""))) {
            dbHandler.setMyLikeFor(id);
        } else if ("1".equals(myLike)) {
            dbHandler.unsetMyLikeFrom(id);
        }
        adapter.notifyDataSetChanged();
        dbHandler.closeDB();
    }

    /**
     * @param selected {@link CustomHomeTo} current article selected
     *                 this method adds the article to favorites and then toggles its favorite state.
     *                 when it becomes favorite, its full description is downloaded
     */
    public void addFavorite(CustomHomeTo selected) {
        dbHandler.openDB();
        dbHandler.addToFavorite(selected);
        dbHandler.closeDB();
        // The state passed on is the one held by selected after addToFavorite; for example, "0"
        // makes the article a favorite and starts the description download.
        setEnableOrDisable(selected.getFavorite(), selected.getId());

    }

    /**
     * @param articleId download full description's article
     *                  this method download full description of an article by {@code articleId} and using in
     *                  {@link #addFavorite(CustomHomeTo)}
     */
    public void downloadFullDescription(int articleId) {
        dbHandler.openDB();
        // The download runs only when the database lacks the full text. When the text is already
        // there, only the added-to-favorites toast is shown.
        boolean haveFull = dbHandler.haveFullDescription(articleId);
        dbHandler.closeDB();

        if (!haveFull) {
            if (InternetConnection.checkInternetConnection(G.context)) {
                DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg(true);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                    getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId));
                else
                    getFull.execute(String.valueOf(articleId));
            } else {
                Toast.makeText(G.context, (G.context.getString(R.string.INTERNET_CONNECTION_FAIL)), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(G.context, (G.context.getString(R.string.addes_to_favorite)), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @param favorite  Favorite or not
     * @param articleId of an article
     *                  This method check the favorite. if not favorite set it to favorite and vice versa.
     */
    private void setEnableOrDisable(String favorite, int articleId) {
        // null, empty or "0" count as not favorite, and "1" as favorite. Any other value leaves
        // the database untouched, though the adapter still refreshes.
        if (favorite == null || "0".equals(favorite) || "".equals(favorite)) {
            setEnableFavorite(articleId);
            downloadFullDescription(articleId);
        } else if ("1".equals(favorite))
            setDisableFavorite(articleId);
        adapter.notifyDataSetChanged();
    }

    /**
     * @param articleId In {@link #setEnableOrDisable(String, int)} if the article is not favorite
     *                  set it to be favorite.
     */
    private void setEnableFavorite(int articleId) {
        dbHandler.openDB();
        // Both the home record and the article record are updated between one open and one close.
        dbHandler.enableFavoriteHome(articleId);
        dbHandler.enableFavoriteArticle(articleId);
        dbHandler.closeDB();
    }

    /**
     * @param id In {@link #setEnableOrDisable(String, int)} if the article is favorite
     *           set it not to be favorite.
     */
    private void setDisableFavorite(int id) {
        dbHandler.openDB();
        dbHandler.disableFavoriteHome(id);
        dbHandler.disableFavoriteArticle(id);
        dbHandler.closeDB();
    }

    public void startActivityForResult() {
        ((ActivityHome) getActivity()).startActivityForFavorite();

    }

    /**
     * reload the home articles from database and set them to a new {@link HomeAdapter}.
     */
    public void setAdapter() {
        // A new adapter is built over the freshly loaded list, so homeTos and the adapter share
        // one list that later in-place edits such as removals affect.
        dbHandler.openDB();
        homeTos = dbHandler.getHome();
        dbHandler.closeDB();
        adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
        homeList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * async to get feeds
     */
    private void callAsyncFeedsOld() {
        // The wait message goes on the empty view first, so an empty screen reads as loading; when
        // offline it is replaced by the connection error.
        checkEmptyList(G.context.getResources().getString(R.string.getInfoWait));
        if (InternetConnection.checkInternetConnection(activity)) {
            mReadFromNet = new readFromNet();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mReadFromNet.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            else
                mReadFromNet.execute();
        } else {
            stopRefreshing();
            Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL,
                    Toast.LENGTH_SHORT).show();
            checkEmptyList(G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL));
        }
    }

    /**
     * async to get update
     */
    private void callAsyncUpdate() {
        // Starts the first step of the pull chain; when offline, the refresh ends at once with a
        // toast.
        if (InternetConnection.checkInternetConnection(activity)) {
            mGetLikeAndCommentsCountsUpdate = new getLikeAndCommentsCountsUpdate();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mGetLikeAndCommentsCountsUpdate.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            else
                mGetLikeAndCommentsCountsUpdate.execute();
        } else {
            stopRefreshing();
            Toast.makeText(getActivity(),
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * async to get feeds length
     */
    private void callAsyncFeedsLength() {
        if (InternetConnection.checkInternetConnection(activity)) {
            mGetNumberOfNewFeeds = new getNumberOfNewFeeds();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mGetNumberOfNewFeeds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            else
                mGetNumberOfNewFeeds.execute();
            // feedsCount is cleared right after the task starts, and the task's onPostExecute sets
            // it again from the response.
            feedsCount = 0;
        } else {
            // An offline poll fails silently; only a user-started check ends the refresh and
            // reports the missing connection.
            if (!isCalledFromThread) {
                stopRefreshing();
                Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                checkEmptyList(G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL));
            }
        }
    }

    private void stopRefreshing() {
        // swiped is cleared only when a layout was actually spinning, while canGetCount is
        // reopened in every case.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            swiped = false;
        }
        if (swipeLayoutEmpty.isRefreshing()) {
            swipeLayoutEmpty.setRefreshing(false);
            swiped = false;
        }
        canGetCount = true;
    }


    /**
     * First step of a pull on the list. It fetches like and comment counts for the loaded date
     * range, writes them into the in-memory rows, rebuilds the adapter, and then starts the
     * new-count check.
     */
    public class getLikeAndCommentsCountsUpdate extends AsyncTask<Void, Void, Response> {
        ArrayList<int[]> counts = new ArrayList<>();

        @Override
        protected Response doInBackground(Void... params) {
            requestManager = new RequestManager();
            maxDate = mManager.getMaxDate();
            minDate = mManager.getMinDate();
            return requestManager.getLikeNComCount(activity, maxDate, minDate);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!isCancelled() && result != null && result.getResponseDescription() != null) {
                counts = (ArrayList<int[]>) result.getResponseDescription();
                for (int i = 0; i < counts.size(); i++) {
                    // Each int[] holds the article id, like count, own-like flag and comment
                    // count, in that order; when signed out, the flag is replaced by -1.
                    int[] cnt = counts.get(i);
                    int articleId = cnt[0];
                    int likeCnt = cnt[1];
                    int isLike = mManager.getSignIn() ? cnt[2] : -1;
                    int comCnt = cnt[3];

                    // Every row with a matching id is updated, and the counts are stored as
                    // strings; for example, 12 becomes "12".
                    for (int j = 0; j < homeTos.size(); j++) {
                        CustomHomeTo homeTo = homeTos.get(j);
                        if (homeTo.getId() == articleId) {
                            homeTo.setLikeCount(likeCnt + "");
                            homeTo.setMyLike(String.valueOf(isLike));
                            homeTo.setCommentCount(comCnt + "");
                        }
                    }
                }
                if (homeTos != null) {
                    adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
                }
                if (adapter != null) {
                    homeList.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();
            }
            // Runs even after a failure or cancellation, so the chain still reaches the count
            // check that decides whether new items are fetched.
            callAsyncFeedsLength();

        }
    }

    /**
     * async to get new feeds
     */
    public class getNewFeeds extends AsyncTask<Void, Void, Response> {
        boolean status = false;
        ArrayList<Object> countList = new ArrayList<>();
        boolean fragmentIsNotShowing;

        public void fragmentNotShowVisible(boolean fragmentIsNotShowing) {
            this.fragmentIsNotShowing = fragmentIsNotShowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response doInBackground(Void... params) {
            Response response = null;
            requestManager = new RequestManager();
            // Signed-in and signed-out users use different request methods; both pass maxDate and
            // feedsCount.
            if (mManager.getSignIn())
                response = requestManager.getFeedsNew(activity, maxDate, feedsCount);
            else if (!mManager.getSignIn())
                response = requestManager.getFeedsNewNotSignUp(activity, maxDate, feedsCount);
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            // getResponseDescription is read as a Boolean success flag. On success the rows come
            // from the database, not from the response.
            if (result != null && (Boolean) result.getResponseDescription()) {
                // successful response
                dbHandler.openDB();
                homeTos = dbHandler.getHome();
                dbHandler.closeDB();
                if (homeTos != null) {
                    adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
                }
                if (adapter != null) {
                    homeList.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();

            } else if (result != null && result.getResponseCode().equals("-1")) {
                MyAlertDialog.ShowDialogBox();
            }

            // After every outcome the saved position is reset, the list jumps to the top and the
            // refresh ends.
            checkEmptyList(G.context.getResources().getString(R.string.try_again));
            G.firstVisibleItemOfHome = 0;
            homeList.setSelection(0);
            stopRefreshing();
        }
    }

    /**
     * Asks how many items are newer than maxDate and which were deleted. It serves both the poll
     * thread and user refreshes, which isCalledFromThread tells apart.
     */
    public class getNumberOfNewFeeds extends AsyncTask<Void, Void, Response> {
        ArrayList<Object> countList = new ArrayList<Object>();
        boolean fragmentIsNotShowing;

        public void fragmentNotShowVisible(boolean fragmentIsNotShowing) {
            this.fragmentIsNotShowing = fragmentIsNotShowing;
            swipeLayout.setRefreshing(true);
        }

        @Override
        protected Response doInBackground(Void... params) {
            requestManager = new RequestManager();
            maxDate = mManager.getMaxDate();
            Response resultResponse = null;
            if (mManager.getSignIn()) {
                resultResponse = requestManager.getFeedsCount(activity, maxDate);
            } else if (!mManager.getSignIn()) {
                resultResponse = requestManager
                        .getFeedsCountNotSignUp(activity, maxDate);
            }
            return resultResponse;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            // Skips all list and banner work once onStop has flagged the task.
            if (!fragmentIsNotShowing) {
                if (result != null && result.getResponseDescription() != null) {
                    countList = (ArrayList<Object>) result
                            .getResponseDescription();
                    if (countList.size() > 0) {
                        // remove the articles that were deleted on the server
                        try {
                            // Index 2 is a JSONArray of objects whose "id" string names removed
                            // articles. A JSONException skips the removals, but the count below is
                            // still read.
                            JSONArray delArr = (JSONArray) countList.get(2);
                            if (delArr.length() > 0) {
                                for (int i = 0; i < homeTos.size(); i++) {
                                    int homeId = homeTos.get(i).getId();
                                    for (int j = 0; j < delArr.length(); j++) {
                                        if (Integer.parseInt(delArr.getJSONObject(j).getString("id")) == homeId) {
                                            // Removing at i shifts the next row into i, so i steps
                                            // back and the inner loop exits. For example, with ids
                                            // 5, 7 and 9 and 7 deleted, 7 is removed at i 1, i
                                            // returns to 0, and the next pass checks 9 at index 1.
                                            homeTos.remove(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Index 0 is the new-item count, read as an Integer.
                        feedsCount = (Integer) countList.get(0);
                        if (isCalledFromThread) {
                            isNewArticles = false;
                            // The banner text and slide-in happen only when the count differs from
                            // G.lastNewCount, so the same count on a later poll does not animate
                            // again; a count of zero resets the stored value.
                            if (feedsCount > 0) {
                                isNewArticles = true;
                                if (G.lastNewCount != feedsCount) {
                                    txtNewContents.setText(feedsCount
                                            + " "
                                            + G.context.getResources()
                                            .getString(
                                                    R.string.new_contents_exist));
                                    if (layNewContents.getVisibility() == View.GONE) {
                                        layNewContents.startAnimation(slideUp);
                                    }
                                    G.lastNewCount = feedsCount;
                                }
                            } else {
                                G.lastNewCount = 0;
                            }
                            isCalledFromThread = false;
                        } else {
                            // A user refresh goes on either to fetch the new items or to end the
                            // refresh when there are none.
                            runAsync();
                        }

                    }

                } else if (result != null && !isCalledFromThread
                        && (G.currentActivity instanceof ActivityHome)) {
                    if (result.getResponseCode().equals("-1"))
                        MyAlertDialog.ShowDialogBox();
                    else if (result.getResponseCode().equals("0"))
                        Toast.makeText(G.currentActivity, HomeFragment.this.getResources().getString(R.string.error_json_ex), Toast.LENGTH_LONG).show();

                    stopRefreshing();
                } else {
                    stopRefreshing();
                }
            }

        }
    }

    /**
     * async on back ground to get older feeds
     */
    public class readFromNetInBackground extends AsyncTask<Void, Void, Response> {
        Response status;
        boolean fragmentIsNotShowing;

        public void fragmentNotShowVisible(boolean fragmentIsNotShowing) {
            this.fragmentIsNotShowing = fragmentIsNotShowing;
            // Also reopens scrolling as soon as onStop flags the task.
            scrollStatus = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the bottom spinner, and holds both further page loads and polling until
            // onPostExecute.
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            scrollStatus = false;
            canGetCount = false;
        }

        @Override
        protected Response doInBackground(Void... params) {
            minDate = mManager.getMinDate();
            requestManager = new RequestManager();
            if (mManager.getSignIn()) {
                status = requestManager.getFeeds(activity, minDate);
            } else if (!mManager.getSignIn()) {
                status = requestManager.getFeedsNotSignUp(activity, minDate);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!fragmentIsNotShowing) {
                minDate = null;
                if (result != null && ((Boolean) result.getResponseDescription())) {
                    // successful response
                    lastPosition = homeTos.size() - 1;
                    dbHandler.openDB();
                    homeTos = dbHandler.getHome();
                    dbHandler.closeDB();
                    adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
                    homeList.setAdapter(adapter);
                    homeList.setSelection(lastPosition);
                } else if (result != null && result.getResponseCode().equals("-1")) {
                    MyAlertDialog.ShowDialogBox();
                }
            }
            // The spinner is hidden, and scrolling and polling reopen, even when onStop flagged
            // the task.
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            scrollStatus = true;
            canGetCount = true;
        }
    }


    /**
     * async to get feeds
     */
    public class readFromNet extends AsyncTask<Void, Void, Response> {
        /**
         * Created when the task object is built, so the attached activity must already be set by
         * then.
         */
        ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean status = false;
        /**
         * volatile because onCancelled writes it on the UI thread while doInBackground reads it on
         * a worker thread.
         */
        volatile boolean run = true;

        @Override
        protected void onCancelled() {
            run = false;
            stopRefreshing();
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (!isCancelled() && !progressDialog.isShowing()) {

                    progressDialog.setMessage(getString(R.string.getInfoWait));
                    progressDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog aborts the load and leaves this
                                    // screen. Signed-out users are sent to ActivityMyViewPager
                                    // with FLAG_ACTIVITY_CLEAR_TOP and the goToLogInFragment
                                    // extra, and the current activity then finishes.
                                    mReadFromNet.cancel(true);
                                    if (!mManager.getSignIn()) {
                                        Intent intent = new Intent(G.currentActivity, ActivityMyViewPager.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("goToLogInFragment", true);
                                        G.currentActivity.startActivity(intent);

                                    }
                                    G.currentActivity.finish();
                                }
                            });
                    progressDialog.show();
                }
            } catch (Exception e) {
                // An exception while setting up or showing the dialog is logged, and the load goes
                // on without the dialog.
                Log.i("EXC", e.getMessage());
            }

        }

        @Override
        protected Response doInBackground(Void... params) {
            Response response = null;
            requestManager = new RequestManager();
            if (mManager.getSignIn()) {
                if (run)
                    response = requestManager.getFeeds(activity, "");
            } else if (!mManager.getSignIn()) {
                if (run)
                    response = requestManager.getFeedsNotSignUp(activity, "");
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // Success reloads rows from the database. "-1" shows the alert dialog and "-10"
                // puts a JSON-error message on the empty view; other results leave the list as it
                // was.
                if (result != null && ((Boolean) result.getResponseDescription())) {
                    // successful response
                    dbHandler.openDB();
                    homeTos = dbHandler.getHome();
                    dbHandler.closeDB();
                    adapter = new HomeAdapter(HomeFragment.this, homeTos, dialogSignIn);
                    homeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    run = false;
                    checkEmptyList("...");
                } else if (result != null && "-1".equals(result.getResponseCode())) {
                    MyAlertDialog.ShowDialogBox();
                    checkEmptyList("...");
                } else if (result != null && "-10".equals(result.getResponseCode())) {
                    checkEmptyList(G.context.getResources().getString(R.string.error_json_ex));
                }

                // Polling starts after the first load unless the fragment is returning, in which
                // case onResume starts it.
                if (!backToThis) {
                    getNewCountToast();
                }
            } else {
                checkEmptyList(G.context.getResources().getString(R.string.error_json_ex));
            }
            // The spinner and progress dialog are cleared on every path through here, and the
            // dialog is hidden rather than dismissed.
            stopRefreshing();
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }
    }

}
