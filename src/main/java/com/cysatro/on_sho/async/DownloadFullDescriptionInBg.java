/*
 * Fetches an article's full description off the main thread, using the signed-in or guest request
 * depending on the stored sign-in state, and shows a non-cancelable progress dialog meanwhile.
 * onPostExecute sorts the Response into success, code "-1", code "-4" or "0", and everything else,
 * and reports through two static listeners shared by every instance, so setting one affects all
 * later and running tasks. forFav chooses between a favorite action, where success shows a toast
 * and failure goes to the favorite listener, and a plain download, where both outcomes go to the
 * done listener.
 */
package com.cysatro.on_sho.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class DownloadFullDescriptionInBg extends AsyncTask<String, Void, Response> {
    boolean status = false;
    volatile boolean run = true;
    /**
     * Built when the task object is created, so it belongs to whichever activity G.currentActivity
     * is then, not at execute time.
     */
    ProgressDialog progressDialog = new ProgressDialog(G.currentActivity);
    PreferencesManager mManager;
    DataBaseHandler dbHandler;
    private static OnFavoriteChangeFailedListener favListener;
    private static OnFullDownloadCompleteListener doneListener;

    /**
     * Only the one-argument constructor sets this; the no-argument one leaves it false.
     */
    private boolean forFav = false;

    public DownloadFullDescriptionInBg(boolean forFav) {
        mManager = new PreferencesManager(G.context);
        dbHandler = new DataBaseHandler(G.context);
        this.forFav = forFav;
    }

    public DownloadFullDescriptionInBg() {
        mManager = new PreferencesManager(G.context);
        dbHandler = new DataBaseHandler(G.context);
    }

    public static void setFavListener(OnFavoriteChangeFailedListener value) {
        favListener = value;
    }

    public static void setDoneListener(OnFullDownloadCompleteListener value) {
        doneListener = value;
    }

    /**
     * Android calls this instead of onPostExecute after cancel, so the dialog is dismissed here
     * and no listener is told.
     */
    @Override
    protected void onCancelled() {
        Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  onCancelled ");
        this.run = false;
        progressDialog.dismiss();
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

        // Any exception from showing the dialog is logged and the task goes on without it.
        try {
            if (!isCancelled()) {
                Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  onPreExecute progressDialog show");
                progressDialog.setMessage(G.context.getResources().getString(R.string.getInfoWait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        } catch (Exception e) {
            Log.i("EXC", e.getMessage());
        }
    }

    @Override
    protected Response doInBackground(String... params) {
        Response response = null;
        RequestManager requestManager = new RequestManager();
        // params[0] must be a numeric article id, as parseInt throws otherwise; the response stays
        // null if run was cleared first.
        if (mManager.getSignIn()) {
            if (run) {
                Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  doInBackground login ");
                response = requestManager.getFullDescription(G.context, Integer.parseInt(params[0]));
            }
        } else if (!mManager.getSignIn()) {
            if (run) {
                Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  doInBackground logout ");
                response = requestManager.getFullDescriptionOfGuest(G.context, Integer.parseInt(params[0]));
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  onPostExecute result.getResponseCode() : " + result.getResponseCode());
        if (!isCancelled()) {
            // Success is read from the description cast to boolean, not from the response code.
            if (result != null && (boolean) result.getResponseDescription()) {
                Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  favListener ->" + forFav);
                if (forFav) {
                    Toast.makeText(G.context, G.context.getString(R.string.addes_to_favorite), Toast.LENGTH_SHORT).show();
                } else if (doneListener != null) {
                    doneListener.onDone(true);
                }
            } else if (result != null && "-1".equals(result.getResponseCode())) {
                MyAlertDialog.ShowDialogBox();
                if (doneListener != null) {
                    doneListener.onDone(false);
                }
            } else if (result != null && ("-4".equals(result.getResponseCode()) || "0".equals(result.getResponseCode()))) {
                Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  Error -4 forFav : " + forFav);
                if (forFav) {
                    if (favListener != null) {
                        Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  favListener -4 ->" + forFav);
                        favListener.onChange(false);
                    }
                } else {
                    if (doneListener != null) {
                        doneListener.onDone(false);
                    }
                }
                Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.ConnectionError), Toast.LENGTH_SHORT).show();
            } else {
                if (doneListener != null) {
                    doneListener.onDone(false);
                } else {
                    Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  Error else");
                    if (favListener != null) {
                        Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  favListener else ->" + forFav);
                        favListener.onChange(false);
                    }
                    G.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            G.currentActivity.getFragmentManager().popBackStack();
                        }
                    }, 500);
                }
                Toast.makeText(G.currentActivity, G.context.getResources().getString(R.string.ConnectionError), Toast.LENGTH_SHORT).show();
            }
        }

        // The dialog is closed whether or not the task was cancelled, as long as it is still
        // showing.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
            Log.i("LOG", "-------------------- DownloadFullDescriptionInBg  progressDialog hided");
        }
    }

    /**
     * Its onChange receives only false here, on failed favorite-mode downloads.
     */
    public interface OnFavoriteChangeFailedListener {
        void onChange(boolean forFavorite);
    }

    public interface OnFullDownloadCompleteListener {
        void onDone(boolean isDone);
    }
}
