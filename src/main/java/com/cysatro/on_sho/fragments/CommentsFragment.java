/*
 * Loads and shows the comments of one article, lets a signed-in user post a new one, and applies
 * the results of delete and report requests. onCreateView reads the article id, wires the views
 * and calls getCom, whose readCommentsFromNet task merges the server's batch into the comments
 * already held and rebuilds the adapter. sendCommentAsync posts the box's text, then adds a local
 * copy of the comment and raises the comment count on customHomeTo, itemArticle and the local
 * database. callDeleteCommentAsync and callReportCommentAsync start background tasks that report
 * back through taskDoing, which finds the affected row by the static clickedComId and then resets
 * it. onStop cancels the read and send tasks.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AdapterComment;
import com.cysatro.on_sho.async.AsyncDeleteComment;
import com.cysatro.on_sho.async.AsyncReportComment;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.StructComment;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements IAsyncTask so the delete and report tasks can hand their result back to taskDoing.
 * The inner tasks build their ProgressDialog from the activity field when they are constructed, so
 * onAttach must have run before any of them is created.
 */
public class CommentsFragment extends Fragment implements
        IAsyncTask {
    private ListView lstComments;
    private AdapterComment adapter;
    private DataBaseHandler dbHandler;
    private Activity activity;
    /**
     * The same list object is handed to each new AdapterComment. Its first element's date is sent
     * as minDate on the next load.
     */
    private ArrayList<StructComment> comments;
    private EditText edtComment;
    private TextView txtSend, txtEmpty;
    private RelativeLayout rlySendComments;
    private ProgressBar progressBar;
    private ScrollView scrollEmpty;
    /**
     * to know what post and comment clicked by user
     */
    public static String clickedComId = "-100";
    /**
     * layoutCom and scrollEmpty are always switched together: one is visible and the other is
     * gone, depending on whether comments is empty.
     */
    private LinearLayout layoutCom;
    private PreferencesManager mManager;

    private AsyncReportComment mReportComAsync;
    private AsyncDeleteComment mDeleteComAsync;
    private readCommentsFromNet mReadCommentsFromNet;
    private sendCommentAsync mSendCommentAsync;

    /**
     * Not read anywhere in this class.
     */
    private int commentPosition = 0;
    private RequestManager requestManager;
    /**
     * Blocks a second send while one is running. It is set in the click handler and cleared by the
     * offline branch, by onPostExecute and by onCancelled.
     */
    private boolean isSending = false;
    /**
     * Kept between loads. It is updated only when comments is non-empty, so a load with an empty
     * list reuses the previous value.
     */
    private String minDate = "";
    private CustomHomeTo customHomeTo;
    private ArticleTo itemArticle;
    /**
     * Used for every server request and for the database decrement on delete. The send path
     * updates the database by customHomeTo.getId() instead.
     */
    private int articleId;

    /**
     * When true, the load task skips its dialog. onPostExecute switches the empty and list views
     * only while that dialog is showing, so with swipe set those views keep their current state.
     */
    public boolean swipe = false;

    /**
     * Passed to each new AdapterComment. After a load it is true exactly when that load brought at
     * least one comment.
     */
    public boolean comCountHelper = true;

    /**
     * Used when the system re-creates the fragment: the counts are kept on a blank article, which
     * the first load fills from the server.
     */
    public CommentsFragment() {
        this(new CustomHomeTo());
    }

    /**
     * Searches G.tagArticleTos for the first entry whose id equals customHomeTo's id, so later
     * count changes can be mirrored onto it. itemArticle stays null when the list is null, empty
     * or has no match, which is why every count update checks it for null.
     */
    public CommentsFragment(CustomHomeTo customHomeTo) {
        this.customHomeTo = customHomeTo;
        if (G.tagArticleTos != null && G.tagArticleTos.size() > 0) {
            for (int i = 0; i < G.tagArticleTos.size(); i++) {
                if (G.tagArticleTos.get(i).getId() == customHomeTo.getId()) {
                    itemArticle = G.tagArticleTos.get(i);
                    break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // The fragment must have been given arguments; getArguments() returns null otherwise and
        // this line throws.
        articleId = getArguments().getInt("articleId");
        G.isMainFragment = false;

        G.currentFragment = this;

        View view = inflater.inflate(R.layout.fragment_comments, container,
                false);


        rlySendComments = (RelativeLayout) view
                .findViewById(R.id.rlySendComments);
        layoutCom = (LinearLayout) view.findViewById(R.id.layoutCom);
        lstComments = (ListView) view.findViewById(R.id.lstComments);
        progressBar = (ProgressBar) view.findViewById(R.id.home_progress);
        txtSend = (TextView) view.findViewById(R.id.txtSend);
        edtComment = (EditText) view.findViewById(R.id.edtComment);

        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        scrollEmpty = (ScrollView) view.findViewById(R.id.scrollEmpty);

        TypeFaceSetter.setTypeFace(G.context, edtComment);
        TypeFaceSetter.setTypeFace(G.context, txtEmpty);

        mManager = new PreferencesManager(getActivity());

        comments = new ArrayList<>();
        // The send row is shown only to a signed-in user. sendCommentAsync checks sign-in again
        // before posting.
        if (mManager.getSignIn()) {
            rlySendComments.setVisibility(View.VISIBLE);
        } else {
            rlySendComments.setVisibility(View.GONE);
        }
        // activity was set in onAttach, which runs before onCreateView.
        dbHandler = DataBaseHandler.getInstance(activity);
        Log.i("START", "comments :" + new Date().getTime());
        G.setActivityHeaderIcon("");
        getCom();

        lstComments.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A draft in the box keeps the keyboard open while scrolling; only an empty box
                // hides it.
                if (edtComment.getText().toString().length() == 0) {
                    G.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        txtSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isSending) {
                    G.hideKeyboard();
                    isSending = true;
                    String comText = edtComment.getText().toString();
                    // Input and button stay disabled until sendCommentAsync.onPostExecute or
                    // onCancelled, or the offline branch, enables them again.
                    edtComment.setEnabled(false);
                    txtSend.setEnabled(false);
                    if (InternetConnection.checkInternetConnection(activity)) {
                        mSendCommentAsync = new sendCommentAsync();
                        // On newer platforms plain execute runs tasks one at a time. The thread
                        // pool lets the send run alongside a load or a delete or report task.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            // params[0] is the comment text and params[1] is the article id as a
                            // string, which doInBackground parses back to an int.
                            mSendCommentAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, comText, String.valueOf(articleId));
                        } else {
                            mSendCommentAsync.execute(comText, String.valueOf(articleId));
                        }
                    } else {
                        Toast.makeText(activity,
                                R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
                        // nothing was sent, so the user can retry
                        isSending = false;
                        edtComment.setEnabled(true);
                        txtSend.setEnabled(true);
                    }
                }
            }
        });
        G.setActivityHeaderTitle(getString(R.string.comments), false);
        G.setToolbarBackOrSearch();
        return view;
    }

    /**
     * Offline with nothing loaded, the screen is left through the back stack rather than showing
     * an empty list. Offline with comments already shown, they stay.
     */
    public void getCom() {
        if (InternetConnection.checkInternetConnection(activity)) {
            mReadCommentsFromNet = new readCommentsFromNet();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mReadCommentsFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mReadCommentsFromNet.execute();
            }
        } else {
            Toast.makeText(activity,
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            if (comments.size() == 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    public class readCommentsFromNet extends
            AsyncTask<Void, Void, Response> {
        /**
         * Created when the task is constructed, so the task must be made after onAttach.
         */
        ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean status = false;
        /**
         * Declared volatile because onCancelled writes it on the main thread while doInBackground
         * reads it on the worker.
         */
        volatile boolean run = true;

        @Override
        protected void onCancelled() {
            run = false;
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            try {

                if (!isCancelled()) {
                    txtEmpty.setText(getString(R.string.getInfoWait));
                    this.progressDialog.setMessage(getString(R.string.getInfoWait));
                    // Cancelling the dialog, for example with back, leaves the screen. The null
                    // check covers a fragment that is no longer attached.
                    this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    });
                    if (!swipe)
                        this.progressDialog.show();
                }
            } catch (Exception e) {
                Log.i("EXC", e.getMessage());
            }
        }

        @Override
        protected Response doInBackground(
                Void... arg0) {

            Response response = null;
            requestManager = new RequestManager();
            if (run) {
                // comments is held newest batch first (see onPostExecute), so element 0 is the
                // last item of the most recent batch.
                if (comments.size() > 0) {
                    minDate = comments.get(0).date;
                }
                response = requestManager.loadCommentsOf(G.context, articleId, minDate);
            }

            return response;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (result != null && result.getResponseCode() == "-2") {
                    G.deletePostEffects();
                } else if (result != null && result.getResponseCode() == "20") {

                    // On success the description is a two-item list: index 0 is the total comment
                    // count as an Integer, unboxed by the int cast, and index 1 is the new batch.
                    ArrayList<Object> objs = (ArrayList<Object>) result.getResponseDescription();
                    int comCounts = (int) objs.get(0);
                    ArrayList<StructComment> coms = (ArrayList<StructComment>) objs.get(1);

                    ArrayList<StructComment> tempComments = new ArrayList<>();

                    // The held list is copied in reverse, so the rebuilt list below puts the new
                    // batch in front. For example, held [A,B] and batch [C,D] give temp [B,A,C,D],
                    // and the new comments is [D,C,A,B].
                    if (comments.size() > 0) {
                        for (int i = comments.size() - 1; i >= 0; i--) {
                            tempComments.add(comments.get(i));
                        }
                    } else {
                        // The first load starts with comCountHelper false. The size check below
                        // then decides it from whether anything new arrived.
                        comCountHelper = false;
                    }


                    for (int i = 0; i < coms.size(); i++) {
                        tempComments.add(coms.get(i));
                    }
                    // The sizes differ exactly when the batch is non-empty, because temp holds all
                    // old comments plus the batch.
                    if (tempComments.size() == comments.size()) {
                        comCountHelper = false;
                    } else {
                        comCountHelper = true;
                    }

                    // A fresh list replaces the old one, and a new adapter is built on it instead
                    // of updating the old adapter.
                    comments = new ArrayList<>();

                    for (int i = tempComments.size() - 1; i >= 0; i--) {
                        comments.add(tempComments.get(i));
                    }

                    adapter = new AdapterComment(comments,
                            CommentsFragment.this, comCountHelper);
                    lstComments.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Selecting position coms.size() shows the first previously held row. In the
                    // [D,C,A,B] example, position 2 is A, so the view stays on what was already
                    // read.
                    if (coms.size() > 0)
                        lstComments.setSelection(coms.size());
                    else
                        lstComments.setSelection(0);

                    // The server's total overwrites the locally kept counts. Both hold it as a
                    // string, which the send and delete paths later parse with Integer.parseInt.
                    customHomeTo.setCommentCount(comCounts + "");
                    if (itemArticle != null) {
                        itemArticle.setCommentsCount(comCounts + "");
                    }
                } else if (result != null && result.getResponseCode().equals("-1")) {
                    // Other response codes, and a null result, change nothing here apart from the
                    // view switch below.
                    MyAlertDialog.ShowDialogBox();
                } else if (result != null && result.getResponseCode().equals("-4") || result != null && result.getResponseCode().equals("0")) {
                    Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_SHORT).show();
                }
            }
            // The empty or list view is switched only if this task's dialog was shown (see
            // onPreExecute).
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // With no comments, the empty text shows the parse-error message for codes -4 and
                // 0 and the no-comment message otherwise.
                if (comments.size() == 0) {
                    if (result != null && result.getResponseCode().equals("-4") || result != null && result.getResponseCode().equals("0")) {
                        txtEmpty.setText(G.context.getString(R.string.error_json_ex));
                    } else {
                        txtEmpty.setText(G.context.getString(R.string.no_comment));
                    }
                    scrollEmpty.setVisibility(View.VISIBLE);
                    layoutCom.setVisibility(View.GONE);
                } else {
                    scrollEmpty.setVisibility(View.GONE);
                    layoutCom.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public class sendCommentAsync extends
            AsyncTask<String, Void, Response> {
        /**
         * Built at construction from activity, like the load task's dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean status = false;
        volatile boolean run = true;
        private String comText = "";
        private int articleIdOfCom = 0;

        @Override
        protected void onCancelled() {
            run = false;
            // Re-enables the input that the click handler disabled, since onPostExecute does not
            // run for a cancelled task.
            isSending = false;
            edtComment.setEnabled(true);
            txtSend.setEnabled(true);
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            try {

                if (!isCancelled()) {
                    progressDialog.setMessage(getString(R.string.sending_comment));
                    // The dialog cannot be dismissed with back, so the input stays locked until
                    // the task ends.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                Log.i("EXC", e.getMessage());
            }
        }

        @Override
        protected Response doInBackground(
                String... params) {
            Response response = null;
            requestManager = new RequestManager();
            // If the user is no longer signed in, or run is false, the result is null and
            // onPostExecute only re-enables the input.
            if (mManager.getSignIn() && run) {
                response = requestManager.sendComment(G.context, params[0], Integer.parseInt(params[1]));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // Success is signalled by a Boolean true description. The response code then
                // carries the id of the new comment.
                if (result != null && (boolean) result.getResponseDescription()) {
                    StructComment comment = new StructComment();
                    // The local copy is stamped with the device clock in the default time zone,
                    // not a server time.
                    DateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    comment.id = result.getResponseCode();
                    comment.date = df.format(calendar.getTime());
                    comment.senderName = mManager.getUsername();
                    // The text is read from the still-disabled box before it is cleared
                    // below.
                    comment.text = edtComment.getText().toString();
                    comment.isReported = false;
                    comment.isMyComment = true;
                    // The adapter is null when no load has finished successfully yet, so a first
                    // one is built around comments.
                    if (adapter != null) {
                        adapter.add(comment);
                    } else {
                        comments.add(comment);
                        adapter = new AdapterComment(comments, CommentsFragment.this, comCountHelper);
                        lstComments.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();


                    // Inside ActivityHome only G.fullComCountHome gets the new value; customHomeTo
                    // keeps its count. Elsewhere a stored "5" becomes 6 on customHomeTo, on
                    // itemArticle and in G.fullComCountHome.
                    if (G.currentActivity instanceof ActivityHome) {
                        G.fullComCountHome = Integer.parseInt(customHomeTo.getCommentCount()) + 1;
                    } else {
                        int newCount = Integer.parseInt(customHomeTo.getCommentCount()) + 1;
                        customHomeTo.setCommentCount(newCount + "");
                        if (itemArticle != null)
                            itemArticle.setCommentsCount(newCount + "");
                        G.fullComCountHome = newCount;
                    }


                    if (comments.size() == 0) {
                        scrollEmpty.setVisibility(View.VISIBLE);
                        layoutCom.setVisibility(View.GONE);
                    } else {
                        scrollEmpty.setVisibility(View.GONE);
                        layoutCom.setVisibility(View.VISIBLE);
                    }
                    // Raises the stored count for customHomeTo.getId(), opening and closing the
                    // database around the single call.
                    dbHandler.openDB();
                    dbHandler.updateCommentCount(customHomeTo.getId());
                    dbHandler.closeDB();
                    // Scrolls to the last row of the list.
                    lstComments.setSelection(comments.size() - 1);

                    edtComment.setText("");

                } else if (result != null && result.getResponseCode().equals("-2")) {
                    G.deletePostEffects();
                } else if (result != null && result.getResponseCode().equals("-1")) {
                    MyAlertDialog.ShowDialogBox();
                } else if (result != null && result.getResponseCode().equals("-4") || result != null && result.getResponseCode().equals("0")) {
                    Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.error_json_ex), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs for any result, including null and error codes, so the user can always send
            // again.
            isSending = false;
            edtComment.setEnabled(true);
            txtSend.setEnabled(true);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * cancel(true) interrupts the workers. Their callbacks then go to onCancelled, which dismisses
     * the dialogs, and for the send task also unlocks the input.
     */
    @Override
    public void onStop() {

        if (mReadCommentsFromNet != null) {
            mReadCommentsFromNet.cancel(true);
        }
        if (mSendCommentAsync != null) {
            mSendCommentAsync.cancel(true);
        }

        super.onStop();
    }

    /**
     * Dispatches on the task type. For delete, it looks among the user's own comments for the row
     * matching clickedComId; for report, it looks among other users' comments. It acts on the
     * first match and stops.
     */
    @Override
    public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {
        if (task instanceof AsyncDeleteComment) {
            if (!task.isCancelled()) {
                if (result != null && (boolean) result.getResponseDescription()) {
                    for (int i = 0; i < comments.size(); i++) {
                        StructComment comment = comments.get(i);
                        if (comment.isMyComment && comment.id == clickedComId && clickedComId != "-100") {
                            adapter.remove(adapter.getItem(i));
                            // Lowers the count parsed from customHomeTo. For example, "6" gives 5,
                            // which is stored in G.fullComCountHome, customHomeTo and itemArticle.
                            // Unlike the send path, this step has no ActivityHome branch.
                            G.fullComCountHome = Integer.parseInt(customHomeTo.getCommentCount()) - 1;
                            customHomeTo.setCommentCount("" + G.fullComCountHome);
                            if (itemArticle!=null) {
                                itemArticle.setCommentsCount("" + G.fullComCountHome);
                            }
                            adapter.notifyDataSetChanged();
                            dbHandler.openDB();
                            // The database decrement is keyed by articleId, while the send path
                            // increments by customHomeTo.getId().
                            dbHandler.setCommentCountMinusFor(articleId);
                            dbHandler.closeDB();
                            if (comments.size() == 0) {
                                txtEmpty.setText(G.context.getString(R.string.no_comment));
                                scrollEmpty.setVisibility(View.VISIBLE);
                                layoutCom.setVisibility(View.GONE);
                            } else {
                                scrollEmpty.setVisibility(View.GONE);
                                layoutCom.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(G.context,
                                    G.context.getResources()
                                            .getString(R.string.comment_has_been_removed),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                } else if (result != null && result.getResponseCode().equals("-2")) {
                    G.deletePostEffects();
                } else if (result != null && result.getResponseCode().equals("0")) {
                    Toast.makeText(G.context, G.context.getResources().getString(R.string.exception), Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getResponseCode().equals("-1")) {
                    MyAlertDialog.ShowDialogBox();
                }
            } else {
                // A cancelled task only shows a toast, and clickedComId is still reset below.
                Toast.makeText(G.context,
                        G.context.getResources()
                                .getString(R.string.cancel_shod),
                        Toast.LENGTH_SHORT).show();
            }
            // Reset so the next result cannot match the same row again.
            clickedComId = "-100";
        } else if (task instanceof AsyncReportComment) {
            if (!task.isCancelled()) {
                if (result != null && (boolean) result.getResponseDescription()) {
                    for (int i = 0; i < comments.size(); i++) {
                        StructComment comment = comments.get(i);
                        if (!comment.isMyComment && comment.id == clickedComId && clickedComId != "-100") {
                            // The flag is flipped rather than set, so the same path handles both
                            // reporting and withdrawing a report. The toast is chosen from the new
                            // state.
                            adapter.getItem(i).isReported = !adapter
                                    .getItem(i).isReported;
                            adapter.notifyDataSetChanged();

                            String toast = G.context.getResources()
                                    .getString(R.string.comment_has_been_reported);
                            if (!adapter.getItem(i).isReported) {
                                toast = G.context.getResources()
                                        .getString(R.string.comment_canceled_reporting);
                            }
                            Toast.makeText(G.context, toast, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                    }
                } else if (result != null && result.getResponseCode().equals("-2")) {
                    G.deletePostEffects();
                } else if (result != null && result.getResponseCode().equals("-1")) {
                    MyAlertDialog.ShowDialogBox();
                }
            } else {
                Toast.makeText(G.context,
                        G.context.getResources()
                                .getString(R.string.cancel_shod),
                        Toast.LENGTH_SHORT).show();
            }
            clickedComId = "-100";
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for dialogs, toasts, connectivity checks and the database handle used later.
        this.activity = activity;
    }

    /**
     * Parameters are passed as article id, then comment id. The result arrives in taskDoing, which
     * relies on clickedComId to find the row.
     */
    public void callDeleteCommentAsync(String comId) {
        if (InternetConnection.checkInternetConnection(activity)) {
            mDeleteComAsync = new AsyncDeleteComment(G.currentActivity,
                    this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mDeleteComAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId), comId);
            } else {
                mDeleteComAsync.execute(String.valueOf(articleId), comId);
            }
        } else {
            Toast.makeText(activity,
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isReport is forwarded unchanged as the third parameter. taskDoing later flips the local flag
     * whatever value was sent.
     */
    public void callReportCommentAsync(String comId, String isReport) {
        if (InternetConnection.checkInternetConnection(activity)) {
            mReportComAsync = new AsyncReportComment(G.currentActivity,
                    this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mReportComAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(articleId), comId, isReport);
            } else {
                mReportComAsync.execute(String.valueOf(articleId), comId, isReport);
            }
        } else {
            Toast.makeText(activity,
                    R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
        }

    }

}
