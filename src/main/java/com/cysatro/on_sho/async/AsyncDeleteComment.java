/*
 * Deletes a comment on the server for a signed-in user, behind a progress dialog, and passes the
 * result to the IAsyncTask caller. Before the request, the worker thread also writes the comment
 * id into the static CommentsFragment.clickedComId.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncDeleteComment extends AsyncTask<String, Void, Response>{

	private IAsyncTask caller;
	private CustomProgressDialog dialog;
	RequestManager requestManager = new RequestManager();
	PreferencesManager mManager = new PreferencesManager(G.context);
	private volatile boolean run = true;
	public AsyncDeleteComment(Context context, IAsyncTask caller) {
		this.caller = caller;
		dialog = new CustomProgressDialog(context);
	}
	@Override
     protected void onCancelled() {
    	 run=false;
    	 super.onCancelled();
	}
	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected Response doInBackground(String... params) {
		Response response = null;
		if (mManager.getSignIn() && run) {
			// params[0] is the article id and params[1] the comment id, both decimal strings; a
			// non-numeric value throws NumberFormatException. clickedComId is set before params[1]
			// is parsed, so it changes even when that parse fails.
			int articleId=Integer.parseInt(params[0]);
			CommentsFragment.clickedComId=params[1];
			int comId=Integer.parseInt(params[1]);
			response=requestManager.deleteComment(G.context, articleId,comId );
		}
		// Null when the user is signed out or the task was cancelled before this point, so the
		// caller must handle a null result.
		return response;
	}
	@Override
	protected void onPostExecute(Response result) {
		 run=false;
		dialog.dismiss();
		caller.taskDoing(this, result);
		super.onPostExecute(result);
	}


}
