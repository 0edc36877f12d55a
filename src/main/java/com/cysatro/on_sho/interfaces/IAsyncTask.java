/*
 * Callback contract for code that receives an AsyncTask and its Response.
 */
package com.cysatro.on_sho.interfaces;

import android.os.AsyncTask;

import com.cysatro.on_sho.webservice.Response;

public interface IAsyncTask {
    void taskDoing(AsyncTask<String, Void, Response> task, Response res);
}
