/*
 * Shows a push message's title and text in its own activity and cancels the matching notification.
 * Enter either returns to the app that was already running or starts it from ActivitySplash when
 * no activity was registered in G. Exit just closes the dialog.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cysatro.on_sho.tools.TypeFaceSetter;

public class ActivityGcmDialog extends Activity
{

	private Activity	oldActivity;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gcm_dialog);
		// Keeps the previous G.currentActivity before this screen replaces it. A null value means
		// no app screen had registered, and Enter uses that to decide whether to launch the splash
		// screen.
		oldActivity = G.currentActivity;
		G.currentActivity = this;
		// Removes the notification that was posted with id 0, if a notification manager has been
		// stored in G.
		if (G.notificationManager != null)
			G.notificationManager.cancel(0);

		String title = G.context.getString(R.string.app_name);
		String msg = getString(R.string.aboutUsPart1);

		Bundle extras = getIntent().getExtras();
		// The defaults survive only when there are no extras at all. If extras exist, both values
		// are read from NTY_TEXT and NTY_TITLE and become null when a key is absent.
		if (extras != null)
		{
			msg = extras.getString("NTY_TEXT");
			title = extras.getString("NTY_TITLE");
		}

		TextView txtTitle = (TextView) findViewById(R.id.txtGcmTitle);
		TextView txtGcmMessage = (TextView) findViewById(R.id.txtGcmMessage);
		TextView txtEnter = (TextView) findViewById(R.id.txtEnter);
		TextView txtExit = (TextView) findViewById(R.id.txtExit);

		TypeFaceSetter.setTypeFaceByekan(G.context, txtTitle);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtGcmMessage);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtEnter);
		TypeFaceSetter.setTypeFaceByekan(G.context, txtExit);

		txtTitle.setText(title);
		txtGcmMessage.setText(msg);
		
		txtEnter.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (oldActivity == null)
				{
					Intent intent = new Intent(G.currentActivity, ActivitySplash.class);
					startActivity(intent);
				}
				finish();
			}
		});

		txtExit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

}
