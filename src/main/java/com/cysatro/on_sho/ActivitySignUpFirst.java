/*
 * First sign-up step: it takes a mobile number, checks its length and sends it through
 * AsyncSignUpFirstStep. The task reports to taskDoing, where returnMessage turns the server code
 * into a code and a localized message. A "1" opens ActivitySignUpSecond with the number as the
 * "mobile" extra and closes this screen. Any other code only shows its message.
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
import android.widget.Toast;

import com.cysatro.on_sho.async.AsyncSignUpFirstStep;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

public class ActivitySignUpFirst extends Activity implements IAsyncTask {

	private TextView txtTitle1, txtTitle2, txtAccept;
	private EditText edtMobileNum;
	private AsyncSignUpFirstStep signUpFirst;
	/**
	 * Kept from the last accept click so taskDoing can pass the same number to the next step.
	 */
	private String mobileNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_first);
		G.currentActivity = this;
		txtTitle1 = (TextView) findViewById(R.id.signUp_first_title1);
		txtTitle2 = (TextView) findViewById(R.id.signUp_first_title2);
		txtAccept = (TextView) findViewById(R.id.txtAcceptSignUp);
		edtMobileNum = (EditText) findViewById(R.id.edtUserMobile);
		TypeFaceSetter.setTypeFaceByWakram(this, txtTitle1);
		TypeFaceSetter.setTypeFaceByWakram(this, txtTitle2);
		TypeFaceSetter.setTypeFace(this, txtAccept);
		TypeFaceSetter.setTypeFace(this, edtMobileNum);
		edtMobileNum.setHintTextColor(Color.parseColor("#aaaaaa"));
		// The example hint is removed while the field has focus and is empty, and it is restored
		// on focus loss. If the field already has text when it gains focus, the hint is left as it
		// was.
		edtMobileNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edtMobileNum.getText().toString().length() == 0) {
						edtMobileNum.setHint("");
					}
				} else {
					edtMobileNum.setHint("09123456789");
				}
			}
		});
		txtAccept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				G.hideKeyboard();
				mobileNumber = edtMobileNum.getText().toString();
				// Empty input shows enter_mobile_num, and fewer than 9 characters shows error_2.
				// For example "0912345" (7) is refused and "091234567" (9) is sent; no upper limit
				// or digit check is made here.
				if (mobileNumber == null || mobileNumber == "" || mobileNumber.length() == 0) {
					Toast.makeText(G.context, getResources().getString(R.string.enter_mobile_num), Toast.LENGTH_SHORT)
							.show();
				} else if (mobileNumber.length() < 9) {
					Toast.makeText(G.context, getResources().getString(R.string.error_2), Toast.LENGTH_SHORT).show();
				} else {
					callSignUp(mobileNumber);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back always closes this screen.
		finish();
	}

	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {
		if (task instanceof AsyncSignUpFirstStep) {
			// A null result is ignored, so no message appears.
			if (result != null) {
				Response response = returnMessage(result);
				// Code "-14" is also mapped to "1", so it too moves on to the second step, showing
				// error_4 as the toast.
				if (response.getResponseCode().equals("1")) {
					Toast.makeText(getApplicationContext(), response.getResponseDescription().toString(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, ActivitySignUpSecond.class);
					intent.putExtra("mobile", mobileNumber);
					startActivity(intent);
					// Finishing here means back from the second step does not return to this
					// screen.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), response.getResponseDescription().toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Known codes are replaced with a localized message and a result code of "1" or "0". Any other
	 * code, such as "-2", is returned unchanged, so its own description is shown in the long
	 * toast.
	 */
	private Response returnMessage(Response result) {
		if (result.getResponseCode().equals("1")) {
			result = new Response("1", getString(R.string.error_0));
		} else if (result.getResponseCode().equals("-3")) {
			result = new Response("0", getString(R.string.exception));
		} else if (result.getResponseCode().equals("-4")) {
			result = new Response("0", getString(R.string.send_request_error));
		} else if (result.getResponseCode().equals("-11")) {
			result = new Response("0", getString(R.string.error_1));
		} else if (result.getResponseCode().equals("-12")) {
			result = new Response("0", getString(R.string.error_2));
		} else if (result.getResponseCode().equals("-13")) {
			result = new Response("0", getString(R.string.error_3));
		} else if (result.getResponseCode().equals("-14")) {
			result = new Response("1", getString(R.string.error_4));
		}
		return result;
	}

	@SuppressLint("NewApi")
	private void callSignUp(String mobile) {
		if (InternetConnection.checkInternetConnection(getApplicationContext())) {
			signUpFirst = new AsyncSignUpFirstStep(this, this);
			// Uses a strict greater-than, so on Honeycomb itself the plain execute path runs.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				signUpFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { mobile });
			} else {
				signUpFirst.execute(new String[] { mobile });
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
		}
	}

}
