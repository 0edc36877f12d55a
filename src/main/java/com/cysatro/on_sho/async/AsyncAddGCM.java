/*
 * Registers a GCM token with the server in the background. When the server answers with code "1",
 * it records in preferences that registration is done. The caller passes the token as the first
 * execute argument. If run(false) was called before the work starts, or there is no network
 * connection, the request is skipped and an empty Response is returned.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncAddGCM extends AsyncTask<String, Void, Response> {
    private RequestManager manager;
    private Context context;
    private volatile boolean run = true;

    public AsyncAddGCM(Context context) {
        super();
        this.context=context;
        manager = new RequestManager();
    }

    @Override
    protected Response doInBackground(String... strings) {
        return (InternetConnection.checkInternetConnection(context) && run) ? manager.addGCM(strings[0]) : new Response("",null);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (response != null) {
            if (response.getResponseCode().equals("1")) {
                PreferencesManager manager = new PreferencesManager(context);
                manager.setAddedToGCM(true);
            }
        }
        super.onPostExecute(response);
    }

    public void run(boolean run) {
        this.run=run;
    }
}
