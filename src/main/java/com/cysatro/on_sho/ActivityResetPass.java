/*
 * Asks for a mobile number and sends a password reset request for it. The accept button trims the
 * input and calls callResetPass, which needs a connection and a non-empty number before it starts
 * AsyncResetPassword. The task reports to taskDoing, where returnMessage turns the server code
 * into a localized message. Code 1 shows that message briefly and closes the screen. Any other
 * code shows it for longer and leaves the screen open for another try.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.cysatro.on_sho.async.AsyncResetPassword;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

public class ActivityResetPass extends Activity implements IAsyncTask{

	private TextView txtTitle1, txtTitle2, txtAccept;
	private EditText edtMobileNum;
	private AsyncResetPassword resetPassAsync ;
	private String mobileNumber;
	private PreferencesManager manager;

	@Override 
	protected void onResume() {
		G.setEnglishKeyboard();
		super.onResume();
	}
	
	@Override
	protected  void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_pass);
		G.currentActivity = this;
		G.setEnglishKeyboard();
		manager = new PreferencesManager(this);
		// find views
		txtTitle1 = (TextView)findViewById(R.id.reset_pass_title1);
		txtTitle2 = (TextView)findViewById(R.id.signUp_first_title2);
		txtAccept = (TextView)findViewById(R.id.txtAcceptReset);
		edtMobileNum = (EditText)findViewById(R.id.edtResetPass);

		TypeFaceSetter.setTypeFaceByWakram(this, txtTitle1);
		TypeFaceSetter.setTypeFaceByWakram(this, txtTitle2);
		TypeFaceSetter.setTypeFace(this, txtAccept);
		TypeFaceSetter.setTypeFace(this, edtMobileNum);

		edtMobileNum.setHintTextColor(Color.parseColor("#aaaaaa"));
		// The sample hint is hidden while the field has focus and is empty. It is set again
		// whenever focus leaves, whatever the field holds.
		edtMobileNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (edtMobileNum.getText().toString().length() == 0) {
						edtMobileNum.setHint("");
					}
				}
				else
				{
					edtMobileNum.setHint("09123456789");
				} 
			}
		});

		// on accept text view click event
		txtAccept.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				G.hideKeyboard();
				// Trimmed, so input made only of spaces counts as empty in callResetPass.
				mobileNumber = edtMobileNum.getText().toString().trim();
				callResetPass(mobileNumber);
			}
		});
	}

	// on task complete
	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result) {

		// Only AsyncResetPassword results are handled, and a null result shows nothing.
		if(task instanceof AsyncResetPassword)
		{
			if(result != null)
			{
				Response response = returnMessage(result);
				if(response.getResponseCode().equals("1"))
				{
					Toast.makeText(getApplicationContext(),
							response.getResponseDescription().toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
				else {
					Toast.makeText(getApplicationContext(),
							response.getResponseDescription().toString(), Toast.LENGTH_LONG).show();
				}
			}

		}
	}
	// return error message according to response code
	private Response returnMessage(Response result)
	{
		if(result.getResponseCode().equals("1"))
		{
			result = new Response("1", getString(R.string.error_0));
		}
		else if(result.getResponseCode().equals("-3"))
		{
			result = new Response("0", getString(R.string.exception));
		}
		else if(result.getResponseCode().equals("-4"))
		{
			result = new Response("0", getString(R.string.send_request_error));
		}
		else if(result.getResponseCode().equals("-11"))
		{
			result = new Response("0", getString(R.string.error_1));
		}
		else if(result.getResponseCode().equals("-12"))
		{
			result = new Response("0", getString(R.string.error_2));
		}
		else if(result.getResponseCode().equals("-13"))
		{
			result = new Response("0", getString(R.string.error_mobile_not_found));
		}
		else if(result.getResponseCode().equals("-14"))
		{
			result = new Response("0", getString(R.string.error_4));
		}
		return result;
	}
	// call reset pass async
	@SuppressLint("NewApi")
	private void callResetPass(String mobileNum)
	{
		// Connectivity is checked first, so with no connection even an empty number gets the
		// connection message.
		if(InternetConnection.checkInternetConnection(getApplicationContext()))
		{
			// A trimmed input of length zero only shows the enter-number prompt and starts no
			// task.
			if(mobileNum == null || mobileNum == "" || mobileNum.length() == 0)
			{
				Toast.makeText(G.context, getResources().getString(R.string.enter_mobile_num),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				resetPassAsync = new AsyncResetPassword(this, this);
				// From API 12 the task runs on the shared thread pool. Older versions use plain
				// execute, because executeOnExecutor exists only from API 11.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				{
					resetPassAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mobileNum});
				}
				else
				{
					resetPassAsync.execute(new String[]{mobileNum});				
				}
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),
					R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
		}
	}

}
