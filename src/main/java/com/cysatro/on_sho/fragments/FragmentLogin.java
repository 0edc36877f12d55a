/*
 * Runs the login screen: a tap on the login text trims and checks the username and password,
 * checks connectivity, then starts LoginAsynctask. That task shows a cancelable progress dialog
 * and fetches the profile through RequestManager.profile on a worker thread. Back on the main
 * thread it maps the response code to an error toast, or opens ActivityMain with the profile id
 * and finishes the host activity. Separate links open the forgot-password page, the registration
 * page or the help pager.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.AcitivtyWebviewForgetPassword;
import com.cysatro.on_sho.ActivityMain;
import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.ActivityWebviewRegister;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class FragmentLogin extends Fragment {
	EditText edtPassword, edtUserName;
	TextView txtLogin, txt_forgot_password;
	int debug;
	String lastUpdate;
	/**
	 * Overwritten on each login tap with the trimmed field contents; the task copies them, so
	 * later edits do not affect a request already running.
	 */
	public String userName, password;
	private TextView txtRegister;
	private TextView swipe_help;
	private TextView help1, help2, help3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login, container, false);
		edtUserName = (EditText) view.findViewById(R.id.edtMobile);
		edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		txtLogin = (TextView) view.findViewById(R.id.txtlogin);
		txt_forgot_password = (TextView) view
				.findViewById(R.id.txt_forgot_password);
		txtRegister = (TextView) view.findViewById(R.id.txtRegister);
		swipe_help = (TextView) view.findViewById(R.id.swipe_help);
		help1 = (TextView) view.findViewById(R.id.txtHelp1);
		help2 = (TextView) view.findViewById(R.id.txtHelp2);
		help3 = (TextView) view.findViewById(R.id.txtHelp3);
		TypeFaceSetter.setTypeFace(getActivity(), edtPassword);
		TypeFaceSetter.setTypeFace(getActivity(), edtUserName);
		TypeFaceSetter.setTypeFace(getActivity(), txtLogin);
		TypeFaceSetter.setTypeFace(getActivity(), txt_forgot_password);
		TypeFaceSetter.setTypeFace(getActivity(), txtRegister);

		TypeFaceSetter.setTypeFace(getActivity(), swipe_help);
		TypeFaceSetter.setTypeFace(getActivity(), help1);
		TypeFaceSetter.setTypeFace(getActivity(), help2);
		TypeFaceSetter.setTypeFace(getActivity(), help3);

		help2.setText(" " + getString(R.string.help2) + " ");
		// Every LoginAsynctask started from this screen receives these two values.
		debug = 1;
		lastUpdate = "0";
		txt_forgot_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						AcitivtyWebviewForgetPassword.class);
				startActivity(intent);

			}
		});
		// Finishing the host activity removes it from the back stack, so pressing back from the
		// pager does not return here. The registration link below does the same, while
		// forgot-password does not finish, so back returns to login.
		swipe_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),
						ActivityMyViewPager.class));
				getActivity().finish();
			}
		});

		txtRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityWebviewRegister.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Trimming means input made only of spaces counts as empty; for example "  "
				// becomes "" and gets the matching "fill" toast. The "both empty" case is tested
				// first, so it wins over the single-field messages.
				userName = edtUserName.getText().toString().trim();
				password = edtPassword.getText().toString().trim();
				if ((userName == null || userName.equals(""))
						&& (password == null || password.equals(""))) {
					Toast.makeText(getActivity(),
							R.string.FIll_BOTH_USERNAME_AND_PASSWORD, Toast.LENGTH_SHORT)
							.show();
				} else if (userName == null || userName.equals("")) {
					Toast.makeText(getActivity(), R.string.FILL_USERNSME, Toast.LENGTH_SHORT)
							.show();
				} else if (password == null || password.equals("")) {
					Toast.makeText(getActivity(), R.string.FILL_PASSWORD, Toast.LENGTH_SHORT)
							.show();
				} else if (InternetConnection
						.checkInternetConnection(getActivity())) {
					// From Honeycomb on, the task goes to the thread pool so it runs in parallel
					// with other tasks; older platforms use plain execute().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new LoginAsynctask(userName, password, debug,
								lastUpdate).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {
						new LoginAsynctask(userName, password, debug,
								lastUpdate).execute();
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	int id = 0;

	/**
	 * One-shot login request whose dialog and result handling run on the main thread around a
	 * blocking profile call.
	 */
	public class LoginAsynctask extends AsyncTask<Void, Void, Response> {
		ProgressDialog progressDialog;
		String userName;
		String password;
		int result;

		public LoginAsynctask(String userName, String password, int debug,
				String lastUpdate) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable. Cancelling it cancels the task with
			// interruption, and a cancelled AsyncTask gets onCancelled instead of onPostExecute,
			// so no toast or navigation follows.
			progressDialog = ProgressDialog.show(getActivity(), getActivity()
					.getString(R.string.plzWait), getActivity().getString(
					R.string.loading), true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					LoginAsynctask.this.cancel(true);

				}
			});
			progressDialog.show();
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Runs on a worker thread; the returned Response is handed to onPostExecute.
			return RequestManager.profile(userName, password);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// A fragment detached meanwhile has no activity to report to.
			if (getActivity() == null)
				return;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Codes "-10", "-2", and "-1" or "0" each show a specific toast. Any other code counts
			// as success, and its description is cast to Profile; for example, code "1" carrying a
			// Profile with id 42 opens ActivityMain with id 42.
			if (result.getResponseCode().equals("-10")) {
				Toast.makeText(getActivity(),
						R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
			} else if (result.getResponseCode().equals("-2")) {
				Toast.makeText(getActivity(),
						R.string.INCORRECT_USERNAME_OR_PASSWORD, Toast.LENGTH_SHORT).show();
			} else if (result.getResponseCode().equals("-1")
					|| result.getResponseCode().equals("0")) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.cant_login), Toast.LENGTH_SHORT).show();
			} else {
				Profile profile = (Profile) result.getResponseDescription();
				int mainId = profile.getId();
				Intent intent = new Intent(getActivity(), ActivityMain.class);
				intent.putExtra("id", mainId);
				// ActivityMain receives the profile id and a getProfile flag of false.
				intent.putExtra("getProfile", false);
				startActivity(intent);
				getActivity().finish();
			}

		}
	}
}
