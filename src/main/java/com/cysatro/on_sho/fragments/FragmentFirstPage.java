/*
 * Welcome screen with login, sign-up and skip actions, plus an enter-code link that is shown only
 * when a sign-up phone number is stored. Skip starts getCategoriesAsync, which fetches categories
 * behind a non-cancelable progress dialog. On response code "1" it marks the user as not signed
 * in, opens the home activity and finishes the current one. Other codes map to toasts. The task is
 * kept in a field so that onStop can cancel it.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.ActivityLogin;
import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.ActivitySignUpSecond;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class FragmentFirstPage extends Fragment {

	private TextView txtLogin, txtSignUp, txtSkip;
	private TextView txtTitle;

	private ImageView imgWelcome;

	private PreferencesManager manager;

	private getCategoriesAsync mGetTagAsync;

	private DataBaseHandler dbHandler;

	private TextView txtEnterCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.activity_welcome, container,
				false);
		manager = new PreferencesManager(getActivity());
		txtTitle = (TextView) mView.findViewById(R.id.first_page_mtitle);
		txtLogin = (TextView) mView.findViewById(R.id.first_page_login);
		txtSignUp = (TextView) mView.findViewById(R.id.first_page_signup);
		txtSkip = (TextView) mView.findViewById(R.id.first_page_skip);

		txtEnterCode = (TextView) mView.findViewById(R.id.txtEnterCode);

		imgWelcome = (ImageView) mView.findViewById(R.id.img_welcome);

		TypeFaceSetter.setTypeFaceByWakram(getActivity(), txtTitle);
		TypeFaceSetter.setTypeFace(getActivity(), txtLogin);
		TypeFaceSetter.setTypeFace(getActivity(), txtSignUp);
		TypeFaceSetter.setTypeFaceByWakram(getActivity(), txtSkip);
		TypeFaceSetter.setTypeFaceByWakram(getActivity(), txtEnterCode);

		dbHandler = new DataBaseHandler(G.context);

		// Hides the enter-code link when no sign-up number is saved, either null or empty.
		if (manager.getSignUpPhoneNumber() == null
				|| "".equals(manager.getSignUpPhoneNumber())) {
			txtEnterCode.setVisibility(View.GONE);
		} else {
			txtEnterCode.setVisibility(View.VISIBLE);
		}

		txtEnterCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(G.currentActivity,
						ActivitySignUpSecond.class);
				// Passes the saved number under the "mobile" extra to the second sign-up screen.
				intent.putExtra("mobile", manager.getSignUpPhoneNumber());
				G.currentActivity.startActivity(intent);
			}
		});

		txtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(getActivity(), ActivityLogin.class);
				startActivity(in);
			}
		});

		// Sign-up is delegated to the host activity's call(), so this fragment must be hosted by
		// ActivityMyViewPager.
		txtSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ActivityMyViewPager) getActivity()).call();
			}
		});

		txtSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				runAsync();
			}
		});

		return mView;
	}

	@SuppressLint("NewApi")
	public void runAsync() {
		// The task is created even when offline, so onStop may cancel a task that never started.
		mGetTagAsync = new getCategoriesAsync();
		if (InternetConnection
				.checkInternetConnection(FragmentFirstPage.this.getActivity())) {
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				mGetTagAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				mGetTagAsync.execute();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.INTERNET_CONNECTION_FAIL),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {

		if (mGetTagAsync != null)
			mGetTagAsync.cancel(true);

		super.onStop();
	}

	public class getCategoriesAsync extends AsyncTask<Void, Void, Response> {

		private ProgressDialog progressDialog;
		/**
		 * Volatile because onCancelled writes it on the UI thread while doInBackground reads it on
		 * a worker thread.
		 */
		private volatile boolean run = true;

		private RequestManager requestManager;

		@Override
		protected void onCancelled() {
			run = false;
			// A task cancelled before it ran never made its dialog.
			if (progressDialog != null)
				progressDialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.getInfoWait));
			// The dialog cannot be dismissed by the user, so only onPostExecute or onCancelled
			// closes it.
			progressDialog.setCancelable(false);

			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(Void... params) {
			Response response = null;
			requestManager = new RequestManager();
			// If cancellation already happened, the request is skipped and null is returned.
			if (run)
				response = requestManager.getCategories(getActivity());
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {

			// On cancellation or a null response the method returns before dismissing; a
			// cancelled task's dialog is closed in onCancelled.
			if (isCancelled() || result == null)
				return;

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Code "1" is the success path. Toasts are shown only for "-2" (result_is_null) and
			// "-3" (exception). Any other code is ignored.
			if (result.getResponseCode().equals("1")) {

				// Stores the signed-in flag as false before going to the home screen.
				manager.setSignIn(false);
				startActivity(new Intent(getActivity(), ActivityHome.class));
				// Finishes the activity behind this fragment, so pressing back from home does not
				// return to the welcome screen.
				G.currentActivity.finish();
			}

			if (result.getResponseCode().equals("-2")) {
				Toast.makeText(getActivity(),
						getString(R.string.result_is_null), Toast.LENGTH_SHORT)
						.show();
			} else if (result.getResponseCode().equals("-3")) {
				Toast.makeText(getActivity(), getString(R.string.exception),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


}
