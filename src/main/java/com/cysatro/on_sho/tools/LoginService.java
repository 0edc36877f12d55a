/*
 * Checks the stored login against the server in the background. When started it snapshots the
 * saved credentials and, if a connection is available, sends one profile request on a worker
 * thread. A response code of "-1" replaces the stored session with a guest session that has no
 * login string, so later PreferencesManager.checkLogin calls send the user to the login screen.
 */
package com.cysatro.on_sho.tools;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class LoginService extends Service {

	private LoginWebService mLoginWebService;

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		// The snapshot is taken before checkLogin, so the request uses the credentials as they
		// were at start.
		mySharePreference = new MySharePreference();
		checkLogin();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	public void checkLogin() {
		if (InternetConnection.checkInternetConnection(getApplicationContext())) {
			mLoginWebService = new LoginWebService();
			// On these versions the thread pool executor lets the task run alongside other
			// AsyncTasks instead of queuing behind them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mLoginWebService.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			else
				mLoginWebService.execute();
		}
	}

	private MySharePreference mySharePreference;

	public class LoginWebService extends AsyncTask<Void, Void, Response> {

		boolean status = false;

		@Override
		protected Response doInBackground(Void... params) {

			return RequestManager.profile(mySharePreference.mobile,
					mySharePreference.password);

		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			if (result.getResponseCode().equals("-1")) {
				new PreferencesManager(getApplicationContext())
						.createLoginSession(null, "", "", 0, getString(R.string.guest),
								null);
			}

		}
	}

}
