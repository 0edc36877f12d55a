/*
 * Sends a password reset request for params[0] off the main thread, with a progress dialog shown
 * from onPreExecute until onPostExecute passes the Response and this task to the caller's
 * taskDoing. If the device is offline or run(false) came first, no request is made and an empty
 * Response with a null description is returned.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncResetPassword extends AsyncTask<String ,Void,Response>{

    private Context context;
    private RequestManager manager;
    private IAsyncTask caller;
    private volatile boolean run =true;
    private CustomProgressDialog dialog;
    public AsyncResetPassword(Context context,IAsyncTask caller)
    {
        this.context=context;
        this.caller=caller;
        manager=new RequestManager();
        dialog=new CustomProgressDialog(context);
    }
    @Override
    protected void onPreExecute() {
        dialog.show();
        super.onPreExecute();
    }
    @Override
    protected Response doInBackground(String... params) {
        // The flag is read only here, so run(false) after the request has begun does not stop it.
        if(InternetConnection.checkInternetConnection(context) && run)
            return  manager.resetPass(params[0]);

        else
            return new Response("" , null);
    }
    @Override
    protected void onPostExecute(Response result) {
        dialog.dismiss();
        caller.taskDoing(AsyncResetPassword.this,result);
        super.onPostExecute(result);
    }

    public void run(boolean status){
        this.run=status;
    }


}
