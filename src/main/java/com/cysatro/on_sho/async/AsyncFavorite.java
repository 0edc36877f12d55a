/*
 * Toggles an article's favorite state optimistically: onPreExecute saves the item's favorite value
 * and icon background, then flips both at once while the server call runs in the background. If
 * the server confirms, the new state stays. On cancel, a missing result or code "-1", the saved
 * value and icon are restored, and "-1" also shows a dialog. Code "-2" calls G.deletePostEffects
 * instead of restoring. Icon changes are posted to G.handler so they run on the UI thread.
 */
package com.cysatro.on_sho.async;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.AdapterFullArticle;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncFavorite extends AsyncTask<Integer, Void, Response> {
    volatile boolean run = true;
    RequestManager requestManager = new RequestManager();
    PreferencesManager mManager = new PreferencesManager(G.context);
    private TextView txtFavIcon;
    private DataBaseHandler dbHandler;
    private CustomHomeTo item;
    private String itemMyFav;
    /**
     * Holds the icon background from before the toggle so an error can put it back exactly.
     */
    private Drawable drwBg = null;
    private static AdapterFullArticle fullAdapter;


    public AsyncFavorite(CustomHomeTo item, TextView txtFavIcon) {
        dbHandler = new DataBaseHandler(G.context);
        this.txtFavIcon = txtFavIcon;
        this.item = item;
    }

    public static void setFullAdapter(AdapterFullArticle adapter) {
        fullAdapter = adapter;
    }

    @Override
    protected void onCancelled() {
        run = false;
        // A cancelled AsyncTask does not reach onPostExecute, so restoring here undoes the
        // optimistic toggle.
        setFavEffect(true);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        drwBg = txtFavIcon.getBackground();
        itemMyFav = item.getFavorite();
        setFavEffect(false);
    }

    @Override
    protected Response doInBackground(Integer... params) {
        Response response = null;
        if (mManager.getSignIn() && run) {
            // params[0] and params[1] are passed straight to the server; a stopped or signed-out
            // task gives null and the saved state is restored.
            response = requestManager.setFavArticle(G.context, params[0], params[1]);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // getResponseDescription is cast to Boolean, so a description of another type throws
            // ClassCastException and a null one throws NullPointerException on unboxing.
            if ((result != null) && ((Boolean) result.getResponseDescription())) {
                run = false;
            } else if ((result != null) && (result.getResponseCode().equals("-2"))) {
                G.deletePostEffects();
            } else if ((result != null) && result.getResponseCode().equals("-1")) {
                MyAlertDialog.ShowDialogBox();
                setFavEffect(true);
            } else {
                // Covers a null result (signed out or stopped) and any other response code.
                setFavEffect(true);
            }
        } else {
            setFavEffect(true);
        }
    }

    @TargetApi(16)
    private void setFavEffect(boolean error) {
        if (error) {
            item.setFavorite(itemMyFav);
            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    txtFavIcon.setBackground(drwBg);
                }
            });
        } else {
            // Only "1" and "0" are toggled: "1" becomes "0" with the off icon, and "0" becomes "1"
            // with the on icon. Any other value leaves the item and icon as they are.
            if (item.getFavorite().equals("1")) {
                item.setFavorite("0");
                G.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtFavIcon.setBackgroundResource(R.drawable.favorite_off);
                    }
                });
            } else {
                if (item.getFavorite().equals("0")) {
                    item.setFavorite("1");
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtFavIcon.setBackgroundResource(R.drawable.favorite_on);
                        }
                    });
                }
            }
        }
    }
}
