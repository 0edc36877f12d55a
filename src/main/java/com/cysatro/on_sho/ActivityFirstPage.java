/*
 * Welcome screen offering login, sign-up or a skip straight to the home screen. Each choice is a
 * text view styled by TypeFaceSetter, and the activity registers itself in G.currentActivity.
 */
package com.cysatro.on_sho;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class ActivityFirstPage extends Activity
{
	private PreferencesManager	manager;
	private TextView			txtTitle, txtLogin, txtSignUp, txtSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		G.currentActivity = this;

		manager = new PreferencesManager(this);
		txtTitle = (TextView) findViewById(R.id.first_page_mtitle);
		txtLogin = (TextView) findViewById(R.id.first_page_login);
		txtSignUp = (TextView) findViewById(R.id.first_page_signup);
		txtSkip = (TextView) findViewById(R.id.first_page_skip);

		TypeFaceSetter.setTypeFaceByWakram(this, txtTitle);
		TypeFaceSetter.setTypeFace(this, txtLogin);
		TypeFaceSetter.setTypeFace(this, txtSignUp);
		TypeFaceSetter.setTypeFaceByWakram(this, txtSkip);

		txtLogin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Login and sign-up leave this screen on the activity stack, so back from them
				// returns here. Skip finishes it instead.
				final Intent in = new Intent(getApplicationContext(), ActivityLogin.class);
				startActivity(in);
			}
		});
		txtSignUp.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(ActivityFirstPage.this, ActivitySignUpFirst.class));
			}
		});
		txtSkip.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				manager.setSignIn(true);
				startActivity(new Intent(ActivityFirstPage.this, ActivityHome.class));
				finish();
				manager.setSignIn(false);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back simply finishes this screen.
		finish();
	}

}
