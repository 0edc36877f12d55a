/*
 * Shows a scrolling list of articles for either a category or a tag, depending on whether the
 * arguments hold "categoryId" or "tagId", and keeps that list in step with the server. Category
 * lists are read from the local database through DataBaseHandler and are fetched from the network
 * only when nothing is stored. Tag lists come from the network and are cached in the shared
 * G.tagArticleTos list. Pulling to refresh a category runs a chain of AsyncTasks: like and comment
 * counts are updated, then the server is asked how many new articles exist and which were deleted,
 * then the new articles are fetched and the list is re-read from the database. Reaching the last
 * row asks for older articles dated before the last one, while the swiped and scrollStatus flags
 * keep a second refresh or a second older-page request from starting while one is running.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityArticle;
import com.cysatro.on_sho.ActivityCategories;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.ArticleAdapter;
import com.cysatro.on_sho.async.AsyncFavorite;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.async.DownloadFullDescriptionInBg;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment of general article
 *
 */
public class ArticleFragment extends Fragment {

    //private variables
    /**
     * Adapter for listView
     */
    private ArticleAdapter adapter;
    /**
     * List view showing articleTos; its adapter is replaced with a new ArticleAdapter each time
     * the list is reloaded.
     */
    private ListView articleListView;
    /**
     * Main articleTo list of this fragment
     */
    private ArrayList<ArticleTo> articleTos;
    /**
     * Fragment date, this is necessary for check first article
     */
    private String maxDate;

    /**
     * Only read or cleared by readArticlesByIdFromNetInBackground.
     */
    private String lastArticleDate;
    /**
     * Check if user is on the article or tag fragment
     */
    private boolean isFromTag;

    /**
     * Header area; tapping it calls the activity's backPressed.
     */
    private LinearLayout tagLayout;

    /**
     * Set to the last index of the list each time an older page is requested.
     */
    private int lastPosition;

    /**
     * Category id, or the tag id when the fragment was opened with "tagId"; it is sent as the
     * first parameter of the fetch tasks.
     */
    private int categoryId;
    /**
     * Date of the last article in the list, sent as the minimum date when older articles are
     * requested.
     */
    private String lastArticleTagDate;
    /**
     * Counter of all articles in database
     */
    private int articlesSize;

    /**
     * Number of stored articles for categoryId, read once in onCreateView; zero makes the fragment
     * fetch the category from the network.
     */
    private int articlesByTagIdSize;

    /**
     * Shared database handler; each use opens it before its queries and closes it afterwards.
     */
    private DataBaseHandler dbHandler;

    /**
     * Last index of the list just before an older page is requested; scrolledArticle compares the
     * reloaded size against this value plus one to see whether rows were added.
     */
    private int articleSizeForTest;

    private PreferencesManager mManager;

    private ScrollView scrollEmpty;

    /**
     * Index of the last visible row, set in onScroll as firstVisibleItem + visibleItemCount - 1;
     * for example, rows 10 to 17 on screen give 10 + 8 - 1 = 17.
     */
    private int lastVisible;

    /**
     * Shown once the first visible row is past index 4; tapping it scrolls the list back to the
     * top.
     */
    private ImageView txtToTop;

    /**
     * The host cast to ActivityArticle in onAttach, so attaching this fragment to any other
     * activity throws a ClassCastException.
     */
    private ActivityArticle parentActivity;

    /**
     * This helper used to check scrollListView status
     */
    private boolean scrollStatus = true;

    /**
     * Activity saved in onAttach and used by the update, like and favorite calls for connectivity
     * checks and toasts.
     */
    private Activity activity;

    /**
     * Small progress bar shown while an older page is loading.
     */
    private ProgressBar progressBar;
    /**
     * Check if Article fragment is available to refresh
     */
    private boolean swiped = false;

    /**
     * Each task builds a new RequestManager in doInBackground and stores it here, so this field
     * holds whichever task ran last.
     */
    private RequestManager requestManager;

    /**
     * Refresh layout wrapping the list; checkEmptyList shows it only when articleTos has items.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Refresh layout wrapping the empty-content view, shown instead of the list when there is
     * nothing to display.
     */
    private SwipeRefreshLayout swipeRefreshLayoutEmpty;

    private TextView txtEmptyContent;

    /**
     * Task fields are kept so onStop can cancel or flag the tasks that are still running.
     */
    private readAllArticlesFromNet mReadAllArticlesFromNet;

    private readArticlesByIdFromNetInBackground mReadArticlesByIdFromNetInBackground;

    private readArticlesByDateFromNetInBackground mReadArticlesByDateFromNetInBackground;

    private DialogSignIn dialogSignIn;

    private getNumberOfNewNews mGetNumberOfNewNews;

    private getLikeAndCommentsCountsUpdate mGetLikeAndCommentsCountsUpdate;

    private getNewNews mGetNewNews;

    /**
     * Static flag set when a like request starts; in this class it is cleared only when there is
     * no connection.
     */
    public static boolean isLikeRequesting = false;

    private AsyncLike mLikeAsync;

    private AsyncFavorite mFavAsync;

    /**
     * The system re-creates the fragment with the empty constructor, so dialogSignIn is only set
     * when the fragment is created in code.
     */
    public ArticleFragment() {
    }

    /**
     * The sign-in dialog kept here is handed to every ArticleAdapter this fragment creates.
     */
    public ArticleFragment(DialogSignIn dialogSignIn) {
        this.dialogSignIn = dialogSignIn;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        parentActivity =((ActivityArticle)activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the current one in the shared G state.
        G.currentFragment = this;
        // Rebuilds the adapter from the database or the tag cache, so changes made while the
        // fragment was hidden, such as favorites, are shown.
        setAdapter();
        // The saved scroll position is restored only when the list has rows to select.
        if (G.firstVisibleItemOfArticle > 0 && articleListView != null && articleTos.size() > 0)
            articleListView.setSelection(G.firstVisibleItemOfArticle);
        // Clears any refresh spinner left from before the pause, and resets swiped along with it.
        stopRefreshing();
    }

    /**
     * Shows the list's refresh layout when articleTos holds items and the empty-view layout
     * otherwise, which includes articleTos still being null.
     */
    public void checkEmptyList() {
        if (articleTos != null && articleTos.size() > 0) {
            swipeRefreshLayoutEmpty.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayoutEmpty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        G.currentFragment = this;
        mManager = new PreferencesManager(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_article_swipe_refresh_layout);
        swipeRefreshLayoutEmpty = (SwipeRefreshLayout) view.findViewById(R.id.activity_article_swipe_refresh_layout_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.article_progress);
        tagLayout = (LinearLayout) view.findViewById(R.id.tag_background);
        articleListView = (ListView) view.findViewById(R.id.lst_article);
        txtToTop = (ImageView) view.findViewById(R.id.txtToTop);
        txtEmptyContent = (TextView) view.findViewById(R.id.txtEmptyContent);
        TypeFaceSetter.setTypeFace(getActivity(), txtEmptyContent);
        // One shared handler is used for all database calls in this fragment.
        dbHandler = DataBaseHandler.getInstance(getActivity());
        swipeRefreshLayout.setColorScheme(R.color.header);
        swipeRefreshLayoutEmpty.setColorScheme(R.color.header);
        // Pulling the list: a tag is fetched again from the network with isCategory false, while a
        // category starts the update chain at callAsyncUpdate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swiped is set before any work, so further pulls are ignored until stopRefreshing
                // resets it.
                if (!swiped) {
                    swiped = true;
                    if (getArguments().getString("tagId") != null) {
                        isFromTag = true;
                        checkEmptyList();
                        if (InternetConnection.checkInternetConnection(getActivity())) {
                            mReadAllArticlesFromNet = new readAllArticlesFromNet(false);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                                mReadAllArticlesFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId));
                            else mReadAllArticlesFromNet.execute(String.valueOf(categoryId));
                        } else {
                            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                            stopRefreshing();
                        }
                    } else {
                        isFromTag = false;
                        callAsyncUpdate();
                    }
                }
            }
        });
        // Pulling the empty view works the same way for a tag, but for a category it skips the
        // counts update, since there are no rows, and asks straight away for the number of new
        // articles.
        swipeRefreshLayoutEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!swiped) {
                    swiped = true;
                    if (getArguments().getString("tagId") != null) {
                        isFromTag = true;
                        checkEmptyList();
                        if (InternetConnection.checkInternetConnection(getActivity())) {
                            mReadAllArticlesFromNet = new readAllArticlesFromNet(false);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                                mReadAllArticlesFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId));
                            else mReadAllArticlesFromNet.execute(String.valueOf(categoryId));
                        } else {
                            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                            stopRefreshing();
                        }
                    } else {
                        isFromTag = false;
                        callRefreshLayoutWebService();
                    }
                }
            }
        });
        // Category mode: the header shows the category name and icon, and the list comes from the
        // database when possible.
        if (getArguments().getString("categoryId") != null) {
            isFromTag = false;
            categoryId = Integer.parseInt(getArguments().getString("categoryId"));

            parentActivity.setHeaderTitle(getArguments().getString("categoryName"),true);
            G.setActivityHeaderIcon(getArguments().getString("categoryIcon"));
            dbHandler.openDB();
            // Reads how many articles are stored for this category and how many are stored in
            // total.
            articlesByTagIdSize = dbHandler.getArticleSizeById(categoryId);
            articlesSize = Integer.parseInt(dbHandler.getArticleSize());
            dbHandler.closeDB();
            // Nothing stored for this category: show the empty view and fetch the category with
            // isCategory true; a "1" true reply makes the task re-read it from the database.
            if (articlesByTagIdSize == 0) {
                checkEmptyList();
                if (InternetConnection.checkInternetConnection(getActivity())) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        mReadAllArticlesFromNet = new readAllArticlesFromNet(true);
                        mReadAllArticlesFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId));
                    } else {
                        mReadAllArticlesFromNet = new readAllArticlesFromNet(true);
                        mReadAllArticlesFromNet.execute(String.valueOf(categoryId));
                    }
                } else
                    Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            } else if (articlesSize > 0) {
                selectByCategoryId(categoryId);
                G.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityCategories.canUpdate) {
                            swipeRefreshLayout.setRefreshing(true);
                            if (!swiped) {
                                swiped = true;
                                callAsyncUpdate();
                            }
                        }
                    }
                }, 200);
            } else {
                // Otherwise the fetch is run with id 0; without a connection the fragment pops
                // itself off the back stack.
                if (InternetConnection.checkInternetConnection(getActivity())) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        mReadAllArticlesFromNet = new readAllArticlesFromNet(true);
                        mReadAllArticlesFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(0));
                    } else {
                        mReadAllArticlesFromNet = new readAllArticlesFromNet(true);
                        mReadAllArticlesFromNet.execute(String.valueOf(0));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStack();
                }
            }

            articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    G.firstVisibleItemOfArticle = scrollState;
                    // scrollStatus is false while an older page is loading, so reaching the end
                    // again does not start a second request.
                    if (scrollStatus)
                        if (articleListView.getLastVisiblePosition() == articleTos.size() - 1) {
                            runFetchOlderArticles(true);
                        }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The first visible row is recorded only while the saved value is zero.
                    if (G.firstVisibleItemOfArticle == 0)
                        G.firstVisibleItemOfArticle = firstVisibleItem;
                    if (firstVisibleItem > 4)
                        txtToTop.setVisibility(View.VISIBLE);
                    else txtToTop.setVisibility(View.GONE);
                    // Kept for runFetchOlderArticles, which starts a request only when this equals
                    // the last index.
                    lastVisible = firstVisibleItem + visibleItemCount - 1;
                }
            });
        } else if (getArguments().getString("tagId") != null) {
            // Tag mode: from here on categoryId holds the tag id, and the header shows the tag
            // name with no icon.
            isFromTag = true;
            categoryId = Integer.parseInt(getArguments().getString("tagId"));
            parentActivity.setHeaderTitle(getArguments().getString("tagName"),false);
            G.setActivityHeaderIcon("");
            // A non-empty G.tagArticleTos from an earlier fetch is reused and the saved scroll
            // position restored; articleTos is pointed at this list when onResume calls
            // setAdapter.
            if (G.tagArticleTos.size() > 0) {
                checkEmptyList();
                adapter = new ArticleAdapter(ArticleFragment.this, G.tagArticleTos, dialogSignIn, true);
                articleListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                articleListView.setSelection(G.firstVisibleItemOfArticle);
            } else {
                checkEmptyList();
                if (InternetConnection.checkInternetConnection(getActivity())) {
                    mReadAllArticlesFromNet = new readAllArticlesFromNet(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                        mReadAllArticlesFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId));
                    else mReadAllArticlesFromNet.execute(String.valueOf(categoryId));
                } else
                    Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            }
            // Same as the category listener, except older pages are requested with isCategory
            // false and a scroll state change does not touch the saved first visible row.
            articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollStatus)
                        if (articleListView.getLastVisiblePosition() == articleTos.size() - 1) {
                            runFetchOlderArticles(false);
                        }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (G.firstVisibleItemOfArticle == 0)
                        G.firstVisibleItemOfArticle = firstVisibleItem;
                    if (firstVisibleItem > 4)
                        txtToTop.setVisibility(View.VISIBLE);
                    else txtToTop.setVisibility(View.GONE);
                    lastVisible = firstVisibleItem + visibleItemCount - 1;
                }
            });
        }
        txtToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting row 0 jumps straight to the top without animation.
                articleListView.setSelection(0);
            }
        });
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((ActivityArticle)getActivity()).backPressed();
            }
        });
        return view;
    }

    /**
     * Function to Check Scroll position and if possible, run the async to load more items
     *
     * @param isCategory
     */
    @SuppressLint("NewApi")
    public void runFetchOlderArticles(boolean isCategory) {
        // Precondition: articleTos is non-empty, since the last element's date is read;
        // articleSizeForTest keeps the old last index for scrolledArticle.
        articleSizeForTest = lastPosition = articleTos.size() - 1;
        lastArticleTagDate = articleTos.get(articleTos.size() - 1).getDate();
        if (InternetConnection.checkInternetConnection(activity)) {
            mReadArticlesByDateFromNetInBackground = new readArticlesByDateFromNetInBackground(isCategory);
            // The task is created on every call, but it is started only if lastVisible shows that
            // the last row is actually on screen.
            if (lastVisible == articleTos.size() - 1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mReadArticlesByDateFromNetInBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId), lastArticleTagDate);
                else mReadArticlesByDateFromNetInBackground.execute(String.valueOf(categoryId), lastArticleTagDate);

        } else
            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        // The full fetch is cancelled outright, so its onCancelled runs instead of onPostExecute.
        if (mReadAllArticlesFromNet != null)
            mReadAllArticlesFromNet.cancel(true);
        // The count task and the older-page task are not cancelled but flagged, so their
        // onPostExecute skips the result; flagging the older-page task also re-enables
        // scrollStatus.
        if (mGetNumberOfNewNews != null)
            mGetNumberOfNewNews.fragmentNotShowVisible(true);
        if (mReadArticlesByDateFromNetInBackground != null)
            mReadArticlesByDateFromNetInBackground.fragmentIsNotShowing(true);
        // Like and favorite requests still running are cancelled.
        if (mLikeAsync != null)
            mLikeAsync.cancel(true);
        if (mFavAsync != null)
            mFavAsync.cancel(true);
        // Prevents the delayed refresh posted in onCreateView from firing later.
        ActivityCategories.canUpdate = false;
        super.onStop();
    }

    /**
     * Run async task to load updater articles
     *
     * @param mCount
     */
    @SuppressLint("NewApi")
    public void runAsync(int mCount) {
        // Only a positive count fetches new articles, passing the count and the category id to
        // getNewNews.
        if (mCount != 0 && mCount > 0) {
            if (InternetConnection.checkInternetConnection(getActivity())) {
                mGetNewNews = new getNewNews();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                    mGetNewNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mCount), String.valueOf(categoryId));
                else mGetNewNews.execute(String.valueOf(mCount), String.valueOf(categoryId));
            }
        } else {
            // Zero or a negative count means no new articles, so the refresh ends here with a
            // fixed message.
            checkEmptyList();
            stopRefreshing();
            Toast.makeText(getActivity(), "مطلب جدیدی وجود ندارد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function to load more items and put them into articleTos
     *
     * @param categoryId
     * @param tagHelper
     */
    private void scrolledArticle(int categoryId, boolean tagHelper) {
        // Reloads the whole category from the database rather than appending what the server
        // returned.
        dbHandler.openDB();
        articleTos = dbHandler.getArticleByCategoryId(categoryId);
        dbHandler.closeDB();
        // Saves the last visible row so the list returns to it after the reload.
        G.firstVisibleItemOfArticle = lastVisible;
        if (articleTos.size() > 0) {
            // For example, with 20 rows before the request articleSizeForTest is 19; if the
            // database now returns 30 rows, 30 > 20 and a new adapter is set at lastVisible, while
            // with 20 rows nothing is rebuilt.
            if (articleTos.size() > articleSizeForTest + 1) {
                adapter = new ArticleAdapter(ArticleFragment.this, articleTos, dialogSignIn, tagHelper);
                articleListView.setAdapter(adapter);
                articleListView.setSelection(lastVisible);
            }
        }
        if (articleTos.size() > articleSizeForTest + 1) {
            articleListView.setSelection(lastVisible);
        }
        // Runs even when nothing was rebuilt, refreshing whichever adapter is current.
        adapter.notifyDataSetChanged();
    }


    /**
     * Function to select articles which their parent categoryId is equal to @categoryId
     *
     * @param categoryId
     */
    private void selectByCategoryId(int categoryId) {
        dbHandler.openDB();
        articleTos = dbHandler.getArticleByCategoryId(categoryId);
        dbHandler.closeDB();
        // Found rows get a fresh adapter with the tag flag off; an empty result shows the
        // no-content text and a toast instead.
        if (articleTos.size() > 0) {
            checkEmptyList();
            adapter = new ArticleAdapter(ArticleFragment.this, articleTos, dialogSignIn, false);
            articleListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            checkEmptyList();
            txtEmptyContent.setText(G.context.getString(R.string.no_content));
            Toast.makeText(getActivity(), R.string.itemNotFdound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function to add articles to favorite table
     *
     * @param to
     */
    public void addFavorite(ArticleTo to) {
        dbHandler.openDB();
        dbHandler.addToFavorite(to);
        dbHandler.closeDB();
        // The article's favorite flag, read after it is stored, decides whether the favorite is
        // switched on or off.
        setEnableOrDisable(to.getFavorite(), to.getId());
    }

    /**
     * Function to change data set
     *
     * @param status
     * @param id
     */
    private void setEnableOrDisable(String status, int id) {
        // null, "0" or empty counts as not yet a favorite, so it is switched on and its full text
        // is requested; "1" switches it off; any other value changes nothing except refreshing the
        // list.
        if (status == null || "0".equals(status) || "".equals(status)) {
            setEnableFavorite(id);
            downloadFullDescription(id);
        } else if ("1".equals(status)) {
            setDisableFavorite(id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads the article's full text only when the database has none stored for it; when it is
     * already stored, only the added-to-favorite toast is shown.
     */
    public void downloadFullDescription(int articleId) {
        dbHandler.openDB();
        ArrayList<FullArticleStruct> fullArticles = dbHandler.getFullArticleOf(articleId);
        dbHandler.close();
        if (fullArticles.size() == 0) {
            if (InternetConnection.checkInternetConnection(G.context)) {
                DownloadFullDescriptionInBg getFull = new DownloadFullDescriptionInBg();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                    getFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId));
                else
                    getFull.execute(String.valueOf(articleId));
            } else
                Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL),
                        Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.addes_to_favorite),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Function to enable favorite status
     *
     * @param id
     */
    private void setEnableFavorite(int id) {
        // Marks the article as a favorite in both the article data and the home data.
        dbHandler.openDB();
        dbHandler.enableFavoriteArticle(id);
        dbHandler.enableFavoriteHome(id);
        dbHandler.closeDB();
    }

    /**
     * Function to disable favorite status
     *
     * @param id
     */
    private void setDisableFavorite(int id) {
        // Removes the favorite mark from both the article data and the home data.
        dbHandler.openDB();
        dbHandler.disableFavoriteArticle(id);
        dbHandler.disableFavoriteHome(id);
        dbHandler.closeDB();
    }

    /**
     * Run async task to update like number and count of comments
     */
    private void callAsyncUpdate() {
        // Starts the refresh chain; its task calls callRefreshLayoutWebService when it finishes,
        // whatever the result.
        if (InternetConnection.checkInternetConnection(activity)) {
            mGetLikeAndCommentsCountsUpdate = new getLikeAndCommentsCountsUpdate();
            // Check if Build is newer than 3.0 or not if it is, run in parallel version of AsyncTask
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mGetLikeAndCommentsCountsUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            else
                mGetLikeAndCommentsCountsUpdate.execute();
        } else {
            // Without a connection the chain never starts, so the spinner is stopped here and
            // swiped is reset.
            stopRefreshing();
            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function to call async task class to run web service to get a number of new articles
     */
    private void callRefreshLayoutWebService() {
        // Shows the spinner on the list layout, then asks for the number of articles newer than
        // the first one shown; getNumberOfNewNews continues the chain through runAsync.
        if (InternetConnection.checkInternetConnection(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            mGetNumberOfNewNews = new getNumberOfNewNews();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mGetNumberOfNewNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(categoryId));
            else
                mGetNumberOfNewNews.execute(String.valueOf(categoryId));
        } else {
            stopRefreshing();
            Toast.makeText(getActivity(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function to check if is available to refreshing or no more
     */
    private void stopRefreshing() {
        // swiped is reset only when one of the layouts is actually spinning, so a refresh must
        // leave a spinner running for the next pull to be accepted.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            swiped = false;
        }
        if (swipeRefreshLayoutEmpty.isRefreshing()) {
            swipeRefreshLayoutEmpty.setRefreshing(false);
            swiped = false;
        }
    }

    /**
     * Function to call aync for like
     *
     * @param articleItem
     * @param item
     * @param like
     * @param txtLikeIcon
     * @param txtLikeCount
     */
    public void callLikeAsync(ArticleTo articleItem, CustomHomeTo item, int like, TextView txtLikeIcon, TextView txtLikeCount) {
        // The flag is set before the connection check and is cleared again below if there is no
        // connection.
        isLikeRequesting = true;
        if (InternetConnection.checkInternetConnection(activity)) {
            mLikeAsync = new AsyncLike(articleItem, item, txtLikeIcon, txtLikeCount);
            // The task gets the item's id and the like value as parameters; the article, the item
            // and the two text views are passed to its constructor.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mLikeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId(), like);
            else
                mLikeAsync.execute(item.getId(), like);
        } else {
            Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            isLikeRequesting = false;
        }

    }

    /**
     * Function to call async for favorite
     *
     * @param item
     * @param fav
     * @param txtFavIcon
     */
    public void callFavAsync(CustomHomeTo item, int fav, TextView txtFavIcon) {
        // The task gets the item's id and the favorite value as parameters, with the item and icon
        // view passed to its constructor.
        if (InternetConnection.checkInternetConnection(activity)) {
            mFavAsync = new AsyncFavorite(item, txtFavIcon);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                mFavAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId(), fav);
            else
                mFavAsync.execute(item.getId(), fav);
        } else {
            Toast.makeText(activity, R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    public void setAdapter() {
        dbHandler.openDB();
        // In tag mode articleTos becomes the same list object as G.tagArticleTos, so changes to
        // one also show in the other.
        if (isFromTag)
            articleTos = G.tagArticleTos;
        else if (!isFromTag)
            articleTos = dbHandler.getArticleByCategoryId(categoryId);
        // The database is opened and closed even in tag mode, where it is not queried.
        dbHandler.closeDB();
        adapter = new ArticleAdapter(ArticleFragment.this, articleTos, dialogSignIn, isFromTag);
        articleListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Restores the scroll position saved in G.
        articleListView.setSelection(G.firstVisibleItemOfArticle);
    }

    /****************** asynchronous task ********************/

    /**
     * Async task to load more item from web service
     */
    public class readAllArticlesFromNet extends AsyncTask<String, Void, Response> {

        /**
         * Parsed from the first parameter and used by selectByCategoryId after a "1" true reply.
         */
        private int mCategoryId;
        /**
         * Modal progress dialog created in the constructor with getActivity(), so the task must be
         * built while the fragment is attached.
         */
        ProgressDialog progressDialog;

        /**
         * true for a category fetch and false for a tag; it is passed to getArticles and decides
         * whether a "1" true reply re-reads the database and whether an error pops the fragment.
         */
        private boolean isCategory;

        /**
         * Cleared on cancel; volatile because the dialog's cancel listener writes it on the UI
         * thread while doInBackground reads it on a worker thread.
         */
        volatile boolean run = true;

        public readAllArticlesFromNet(boolean value) {
            progressDialog = new ProgressDialog(getActivity());
            isCategory = value;
        }

        @Override
        protected void onCancelled() {
            // Ends any refresh and sets the empty view text to the try-again message.
            run = false;
            stopRefreshing();
            txtEmptyContent.setText(G.context.getResources().getString(R.string.try_again) + "...");
            super.onCancelled();
        }

        // Before the method of AsyncTask runs
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtEmptyContent.setText(getString(R.string.getInfoWait));
            progressDialog.setMessage(getString(R.string.getInfoWait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels through the mReadAllArticlesFromNet field, which holds this task
                    // whenever the fragment started it.
                    mReadAllArticlesFromNet.cancel(true);
                    run = false;
                }
            });
            progressDialog.show();
        }

        @Override
        protected Response doInBackground(String... str) {
            Response response = null;
            // If the task was cancelled or there is no connection, no request is made and null is
            // returned, which makes onPostExecute pop the fragment.
            if (run && InternetConnection.checkInternetConnection(getActivity())) {
                mCategoryId = Integer.parseInt(str[0]);
                requestManager = new RequestManager();
                // Passes null where the older-page requests pass a minimum date.
                response = requestManager.getArticles(getActivity(), mCategoryId, null, isCategory);
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);

            if (!mReadAllArticlesFromNet.isCancelled()) {
                // Code "11" carries an article list; a non-empty list replaces articleTos and the
                // shared tag cache and is shown with the tag flag set.
                if (result != null && result.getResponseCode().equals("11") && result.getResponseDescription() != null) {
                    articleTos = (ArrayList<ArticleTo>) result.getResponseDescription();
                    if (articleTos.size() > 0) {
                        G.tagArticleTos = articleTos;
                        checkEmptyList();
                        adapter = new ArticleAdapter(ArticleFragment.this, G.tagArticleTos, dialogSignIn, true);
                        articleListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        checkEmptyList();
                        txtEmptyContent.setText(G.context.getString(R.string.no_content));
                        Toast.makeText(getActivity(), R.string.itemNotFdound, Toast.LENGTH_LONG).show();
                    }
                } else if (result != null && result.getResponseCode().equals("1") && (Boolean) result.getResponseDescription()) {
                    if (isCategory)
                        selectByCategoryId(mCategoryId);
                } else if (result != null && result.getResponseCode().equals("1") && !(Boolean) result.getResponseDescription()) {
                    txtEmptyContent.setText(G.context.getString(R.string.no_content));
                    checkEmptyList();
                } else if (result != null && ("0".equals(result.getResponseCode()) || "-10".equals(result.getResponseCode())) && !(Boolean) result.getResponseDescription()) {
                    Toast.makeText(G.currentActivity, getResources().getString(R.string.exception), Toast.LENGTH_SHORT).show();
                    txtEmptyContent.setText(G.context.getString(R.string.exception));
                    checkEmptyList();
                    if ((articleTos == null || articleTos.size() == 0) && !isCategory)
                        getFragmentManager().popBackStack();
                } else if (result != null && "-1".equals(result.getResponseCode()))
                    MyAlertDialog.ShowDialogBox();
                else
                    getFragmentManager().popBackStack();
            } else {
                txtEmptyContent.setText(G.context.getString(R.string.exception));
                checkEmptyList();
            }

            // The dialog is dismissed, and the refresh stop and empty check run whatever branch
            // was taken.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }
            stopRefreshing();
            checkEmptyList();
        }
    }

    /**
     * Async task that clears the stored last article dates
     */
    public class readArticlesByIdFromNetInBackground extends AsyncTask<String, Void, Response> {

        /**
         * Set from onStop-style callers through fragmentIsNotShowing; when true the result is
         * ignored.
         */
        boolean fragmentIsNotShowing = false;

        Response status;

        private String date;

        public void fragmentIsNotShowing(boolean notVisible) {
            fragmentIsNotShowing = notVisible;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the small progress bar for the length of the task.
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Response doInBackground(String... result) {
            requestManager = new RequestManager();
            // Reads the second parameter, so callers must pass at least two strings.
            date = result[1];
            // No request is made: lastArticleDate is cleared if set, otherwise lastArticleTagDate
            // is cleared when a date was passed, and the status field is returned as the result.
            if (lastArticleDate != null)
                lastArticleDate = null;
            else if (date != null)
                lastArticleTagDate = null;
            return status;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!fragmentIsNotShowing) {
                // A "1" true result reloads the category with the tag flag on, and "-1" opens the
                // alert dialog.
                if (result != null && result.getResponseCode().equals("1") && (Boolean) result.getResponseDescription())
                    scrolledArticle(categoryId, true);
                else if (result != null && result.getResponseCode().equals("-1"))
                    MyAlertDialog.ShowDialogBox();
            }
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Async task to get the number of new articles and remove deleted ones
     */
    public class getNumberOfNewNews extends AsyncTask<String, Void, Response> {

        /**
         * Set by onStop; when true, onPostExecute drops the result and leaves the refresh as it
         * is.
         */
        boolean fragmentIsNotShowing;

        /**
         * Reply list holding the new-article count as an Integer at index 0 and a JSONArray of
         * deleted ids at index 2.
         */
        ArrayList<Object> countList = new ArrayList<Object>();

        public void fragmentNotShowVisible(boolean notVisible) {
            fragmentIsNotShowing = notVisible;
        }

        @Override
        protected Response doInBackground(String... result) {
            // Runs on the worker thread: the first article, treated as the newest, sets maxDate
            // for this request and for getNewNews; with an empty list the previous maxDate is
            // kept.
            if (articleTos.size() > 0)
                maxDate = articleTos.get(0).getDate();
            requestManager = new RequestManager();
            // result[0] is the category id.
            return requestManager.getArticleCount(getActivity(), maxDate, Integer.parseInt(result[0]));
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!fragmentIsNotShowing) {
                if (result != null && result.getResponseCode().equals("1") && result.getResponseDescription() != null) {
                    countList = (ArrayList<Object>) result.getResponseDescription();
                    try {
                        JSONArray delArr = (JSONArray) countList.get(2);
                        if (delArr.length() > 0) {
                            // Each shown article whose id appears in the deleted list is removed
                            // from articleTos.
                            for (int i = 0; i < articleTos.size(); i++) {
                                int articleId = articleTos.get(i).getId();
                                for (int j = 0; j < delArr.length(); j++) {
                                    if (Integer.parseInt(delArr.getJSONObject(j).getString("id")) == articleId) {
                                        articleTos.remove(i);
                                        // Stepping i back after a removal checks the element that
                                        // moved into that slot; for example, with ids [5, 7, 9]
                                        // and 7 deleted, index 1 is removed and the next pass
                                        // checks 9 at index 1.
                                        i--;
                                        break;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed deleted list is only logged; the new-article step below
                        // still runs.
                        e.printStackTrace();
                    }
                    // Continues the chain with the count; runAsync ends the refresh when it is not
                    // positive.
                    runAsync((Integer) countList.get(0));

                } else {
                    // On any failure a "-1" code opens the alert dialog, and the refresh ends.
                    if (result != null && result.getResponseCode().equals("-1"))
                        MyAlertDialog.ShowDialogBox();
                    stopRefreshing();
                }
            }
        }
    }

    /**
     * Async task of load newer post
     */
    public class getNewNews extends AsyncTask<String, Void, Response> {

        boolean fragmentIsNotShowing;
        boolean status = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response doInBackground(String... result) {
            requestManager = new RequestManager();
            // The count and the category id come from runAsync; maxDate was set by
            // getNumberOfNewNews.
            int count = Integer.parseInt(result[0]);
            String catId = result[1];
            return requestManager.getNewsNew(getActivity(), maxDate, count, catId);
        }

        public void fragmentNotShowVisible(boolean notVisible) {
            fragmentIsNotShowing = notVisible;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!fragmentIsNotShowing) {
                // Every result of the request carries a Boolean success flag; a "-1" code shows
                // the alert dialog.
                if (result != null && (Boolean) result.getResponseDescription())
                    selectByCategoryId(categoryId);
                else if (result != null && "-1".equals(result.getResponseCode()))
                    MyAlertDialog.ShowDialogBox();
            }
            // The list always returns to the top and the refresh ends, even when the fetch failed
            // or the fragment is flagged as hidden.
            G.firstVisibleItemOfArticle = 0;
            articleListView.setSelection(0);
            stopRefreshing();
            checkEmptyList();
        }
    }

    /**
     * Async task to run in the background of :
     * Get article like and comment count
     */
    public class getLikeAndCommentsCountsUpdate extends AsyncTask<Void, Void, Response> {

        /**
         * Each int[] holds the article id, like count, own-like flag and comment count, in that
         * order.
         */
        ArrayList<int[]> counts = new ArrayList<int[]>();

        @Override
        protected Response doInBackground(Void... params) {
            requestManager = new RequestManager();
            // The dates of the first and last articles bound the range of shown articles whose
            // counts are requested.
            maxDate = articleTos.get(0).getDate();
            String minDate = "";
            if (articleTos.size() > 0)
                minDate = articleTos.get(articleTos.size() - 1).getDate();
            return requestManager.getLikeNComCount(activity, maxDate, minDate);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (result != null && result.getResponseDescription() != null) {
                counts = (ArrayList<int[]>) result.getResponseDescription();
                // For example, an entry {42, 10, 1, 3} sets article 42's like count to "10", its
                // own-like flag to "1" and its comment count to "3"; ids that are not shown are
                // skipped.
                for (int i = 0; i < counts.size(); i++) {
                    int[] cnt = counts.get(i);
                    int articleId = cnt[0];
                    int likeCnt = cnt[1];
                    int isLike = cnt[2];
                    int comCnt = cnt[3];
                    for (int j = 0; j < articleTos.size(); j++) {
                        ArticleTo article = articleTos.get(j);
                        if (article.getId() == articleId) {
                            article.setLikeCount("" + likeCnt);
                            article.setMyLike(String.valueOf(isLike));
                            article.setCommentsCount("" + comCnt);
                        }
                    }
                }
                // The adapter is rebuilt with the tag flag off so the new counts are drawn.
                adapter = new ArticleAdapter(ArticleFragment.this, articleTos, dialogSignIn, false);
                articleListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // The chain goes on to the new-article count even when this request returned nothing.
            callRefreshLayoutWebService();
        }
    }

    /**
     * Async task to load previous items from web service
     */
    public class readArticlesByDateFromNetInBackground extends AsyncTask<String, Void, Response> {

        /**
         * Set by onStop through fragmentIsNotShowing; when true the result is ignored.
         */
        boolean fragmentIsNotShowing = false;

        Response status;

        /**
         * Category or tag id parsed from the first parameter and reused when the database is
         * reloaded.
         */
        private int mCategoryId;

        /**
         * true when called from the category list, false from the tag list.
         */
        private boolean isCategory;

        public readArticlesByDateFromNetInBackground(boolean value) {
            isCategory = value;
        }

        /**
         * Re-enabling scrollStatus here means a task stopped by onStop does not keep blocking
         * later older-page loads.
         */
        public void fragmentIsNotShowing(boolean notVisible) {
            fragmentIsNotShowing = notVisible;
            scrollStatus = true;
        }

        // Before the method of AsyncTask runs
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            // Blocks the scroll listeners from starting another older-page request until this one
            // finishes.
            scrollStatus = false;
        }

        @Override
        protected Response doInBackground(String... result) {
            requestManager = new RequestManager();
            mCategoryId = Integer.parseInt(result[0]);
            String minDate = result[1];
            // With no minimum date no request is made and the result is the status field.
            if (minDate != null)
                status = requestManager.getArticles(getActivity(), mCategoryId, minDate, isCategory);
            return status;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!fragmentIsNotShowing) {
                // A "1" true reply reloads from the database through scrolledArticle, with the tag
                // flag set to the opposite of isCategory.
                if (result != null && result.getResponseCode().equals("1") && (Boolean) result.getResponseDescription())
                    scrolledArticle(mCategoryId, !isCategory);
                else if (result != null && result.getResponseCode().equals("11")) {
                    // A tag's older page comes back as a list (code "11"); it is added to the shown one.
                    articleTos.addAll((ArrayList<ArticleTo>) result.getResponseDescription());
                    adapter.notifyDataSetChanged();
                } else if (result != null && result.getResponseCode().equals("-1"))
                    MyAlertDialog.ShowDialogBox();
            }
            // The progress bar is hidden and scrolling loads are re-enabled on every path, whether
            // or not the result was used.
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
            scrollStatus = true;
        }
    }

}
