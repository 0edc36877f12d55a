/*
 * Login screen: checks that the mobile and password fields are filled, then runs AsyncLogin when a
 * connection exists and receives its response through the IAsyncTask callback taskDoing. A
 * successful response updates the sign-in flags in PreferencesManager, opens ActivityHome and
 * finishes both this screen and the pager behind it. Error codes map to toasts. Links lead to
 * password reset, registration and the help pager, and back returns to the pager's login fragment.
 * The English keyboard is requested on create and on every resume.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cysatro.on_sho.async.AsyncLogin;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.CustomToast;
import com.cysatro.on_sho.tools.LoginService;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

public class ActivityLogin extends Activity implements IAsyncTask
{
	TextView		txt_forgot_password;
	EditText		edtMobile;
	EditText		edtPassword;
	TextView		txtLogin;
	private TextView		txtRegister;
	private TextView help1 , help2 , help3, swipe_help;
	String			lastUpdate;
	int				justMainProfile;
	int				debug;
	int				id				= 0;
	private AsyncLogin		loginAsync;
	public String	mobile;
	public String	password;
	private PreferencesManager	manager;

	@Override
	protected void onResume()
	{
		G.setEnglishKeyboard();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		G.currentActivity = this;
		G.setEnglishKeyboard();
		
		manager = new PreferencesManager(getApplicationContext());
		
		// A user already flagged as signed in causes LoginService to start as soon as this screen
		// is created.
		if (manager.getSignIn())
		{
			Intent in = new Intent(this, LoginService.class);
			startService(in);
		}

		edtMobile = (EditText) findViewById(R.id.edtMobile);
		TypeFaceSetter.setTypeFace(getApplicationContext(), edtMobile);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		TypeFaceSetter.setTypeFace(getApplicationContext(), edtPassword);
		txtLogin = (TextView) findViewById(R.id.txtlogin);
		TypeFaceSetter.setTypeFace(getApplicationContext(), txtLogin);
		txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
		TypeFaceSetter.setTypeFaceByWakram(this, txt_forgot_password);
		txtRegister = (TextView) findViewById(R.id.txtRegister);
		TypeFaceSetter.setTypeFace(this, txtRegister);
		
		swipe_help = (TextView) findViewById(R.id.swipe_help);
		TypeFaceSetter.setTypeFace(this, swipe_help);
		
		help1 = (TextView) findViewById(R.id.txtHelp1);
		TypeFaceSetter.setTypeFace(this, help1);
		help2 = (TextView) findViewById(R.id.txtHelp2);
		// Pads the middle help text with one space on each side.
		help2.setText(" " + getString(R.string.help2) + " ");
		TypeFaceSetter.setTypeFace(this, help2);
		help3 = (TextView) findViewById(R.id.txtHelp3);
		TypeFaceSetter.setTypeFace(this, help3);
		edtMobile.setHintTextColor(Color.parseColor("#aaaaaa"));
		edtMobile.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focusing an empty field clears the sample hint. Losing focus always restores the
				// sample number hint, whether or not text was entered.
				if (hasFocus)
				{
					if (edtMobile.getText().toString().length() == 0)
						edtMobile.setHint("");
				}
				else
					edtMobile.setHint("09123456789");
			}
		});

		justMainProfile = 1;
		debug = 1;
		lastUpdate = "0";
		txt_forgot_password.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(ActivityLogin.this, ActivityResetPass.class));
			}
		});
		swipe_help.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Opens the pager with goToLogInFragment false, whereas the back button passes
				// true.
				startActivity(new Intent(ActivityLogin.this, ActivityMyViewPager.class).putExtra("goToLogInFragment", false));
			}
		});
		txtRegister.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				final Intent intent = new Intent(ActivityLogin.this, ActivityWebviewRegister.class);
				startActivity(intent);
			}
		});
		txtLogin.setOnClickListener(new OnClickListener()
		{

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view)
			{
				// Both inputs are trimmed, so entries made only of spaces count as empty. The
				// order of the checks fixes the message shown: both empty is reported ahead of
				// either one alone.
				mobile = edtMobile.getText().toString().trim();
				password = edtPassword.getText().toString().trim();
				String toast = "";
				boolean isFalse = false;

				if (((mobile == null || mobile.equals("")) && (password == null || password.equals(""))))
				{
					isFalse = true;
					toast = getString(R.string.FIll_BOTH_USERNAME_AND_PASSWORD);
				}
				else if ((mobile == null || mobile.equals("")))
				{
					isFalse = true;
					toast = getString(R.string.FILL_USERNSME);
				}
				else if (password == null || password.equals(""))
				{
					isFalse = true;
					toast = getString(R.string.FILL_PASSWORD);

				}
				if (isFalse)
					CustomToast.setToast(G.context, toast);
				else{
					G.hideKeyboard();
					callLogin(mobile, password);
				}
			}
		});
	}

	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result)
	{
		// Only AsyncLogin results are handled. The codes 0, -2 and -1 each show an error toast,
		// and any code the branches do not match is treated as a successful login.
		if (task instanceof AsyncLogin)
		{
			if ((result.getResponseCode() == "-4") || (result.getResponseCode().equals("0")))
				CustomToast.setToast(G.context, G.context.getString(R.string.error_json_ex));
			else if (result.getResponseCode().equals("-2"))
				CustomToast.setToast(G.context, G.context.getString(R.string.INCORRECT_USERNAME_OR_PASSWORD));
			else if (result.getResponseCode() == "-4")
				CustomToast.setToast(G.context, G.context.getString(R.string.INTERNET_CONNECTION_FAIL));
			else if (result.getResponseCode().equals("-1"))
				CustomToast.setToast(G.context, G.context.getString(R.string.wrong_mobile_or_pass));
			else
			{
				// On success the home screen starts and the GCM flags are set to not-added and
				// must-clear-id. The sign-in and refresh flags are then set before the pager and
				// this activity are finished.
				Intent intent = new Intent(this, ActivityHome.class);
				startActivity(intent);
				manager.setAddedToGCM(false);
				manager.setMustClearRegId(true);
				manager.setSignIn(true);
				manager.setNeedRefresh(true);
				ActivityMyViewPager.finishParentActivity();
				finish();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void callLogin(String mobileNo , String MobilePass) {
		// With no connection no task is created and a toast reports the failure.
		if (InternetConnection.checkInternetConnection(ActivityLogin.this))
		{
			loginAsync = new AsyncLogin(this, this);
			// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
			// executor. The thread pool lets the login run without waiting behind other tasks,
			// while older releases use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				loginAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobileNo,
						MobilePass);
			else
				loginAsync.execute(mobileNo, MobilePass);
		}
		else
			CustomToast.setToast(G.context, getString(R.string.INTERNET_CONNECTION_FAIL));
	}
	
	@Override
	public void onBackPressed()
	{
		// Back always goes to the pager's login fragment, with clear-top removing activities above
		// an existing pager. It finishes whatever G.currentActivity holds; onCreate sets that to
		// this activity, but onResume does not.
		Intent intent = new Intent(G.currentActivity, ActivityMyViewPager.class);
		intent.putExtra("goToLogInFragment", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		G.currentActivity.startActivity(intent);
		G.currentActivity.finish();

	}
	

}
