/*
 * Hosts FragmentProfileSetting under a title bar with a sliding menu and a back button, and runs
 * its profile change request. callChangeProfile checks connectivity and starts AsyncChangeProfile
 * with the five form values. The task reports back through taskDoing, which maps the server code
 * to a localized Response with returnMessage. On success that Response goes to the fragment's
 * updateSession, the activity finishes and the success text is toasted. Otherwise the mapped
 * message is shown and the screen stays open.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.async.AsyncChangeProfile;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.fragments.FragmentProfileSetting;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.SlidingMenuManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.Response;

public class ActivityProfileSetting extends FragmentActivity implements IDismissDialog, IAsyncTask{
	private PreferencesManager preferencesManager;
	private AsyncChangeProfile changeProfile;
	private TextView txtTitle;
	private DrawerLayout drawerLayout;
	private ImageView imgMenu, imgBack;
	private SlidingMenuManager slidingMenuManager;
	private ListView lstSlidingMenu;
	/**
	 * Set once in onCreate. taskDoing casts it to FragmentProfileSetting, so it must keep holding
	 * that fragment.
	 */
	Fragment fragment = null;
	private DialogSignIn dialogSignIn;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_article);
		G.currentActivity = this;
		preferencesManager = new PreferencesManager(getApplicationContext());
		dialogSignIn = new DialogSignIn(this, this);
		// A transparent window background means only the dialog's own layout is drawn, without the
		// default frame.
		dialogSignIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titles = getResources().getStringArray(R.array.drawer_item);
		// find view
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_article); 
		lstSlidingMenu = (ListView) findViewById(R.id.right_drawer_article);
		imgMenu = (ImageView) findViewById(R.id.menu_article);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtTitle = (TextView)findViewById(R.id.title);
		TypeFaceSetter.setTypeFace(G.context, txtTitle);
		txtTitle.setText(R.string.edit_profile);

		// The drawer behavior is handled by this manager, and the menu button below only asks it
		// to open the drawer.
		slidingMenuManager = new SlidingMenuManager(this, SlidingMenuManager.PROFILE_SETTING, dialogSignIn, drawerLayout, lstSlidingMenu, titles, true, preferencesManager);

		imgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {				
				slidingMenuManager.openDrawer();
			}
		});

		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {			
				finish();
			}
		});
		
		fragment = new FragmentProfileSetting();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container_article, fragment);
		fragmentTransaction.commit();
	}
	
	@SuppressLint("NewApi")
	public void callChangeProfile(String username, String email, String oldPassword, String newPassword, String retypeNewPassword)
	{
		if(InternetConnection.checkInternetConnection(getApplicationContext()))
		{
			changeProfile =  new AsyncChangeProfile(this, this);
			// Above API 11 the task runs on the shared thread pool, so it does not wait behind
			// other AsyncTasks on the default serial executor. executeOnExecutor exists only from
			// API 11, which is why NewApi is suppressed.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			{
				changeProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{username, email, oldPassword, newPassword, retypeNewPassword});
			}
			else
			{
				changeProfile.execute(new String[]{username, email, oldPassword, newPassword, retypeNewPassword});				
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),
					R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void dismissDialog() {
	}
	
	/**
	 * Maps known server codes to a localized Response. Code 1 stays 1, with the success text and
	 * the trimmed server description joined by //. Each listed negative code becomes 0 with its
	 * own message; for example, -15 gives 0 with password_is_not_correct. Any other code is
	 * returned unchanged, along with the server's description.
	 */
	private Response returnMessage(Response result)
	{
		if(result.getResponseCode().equals("1"))
		{
			result = new Response("1", getString(R.string.infoes_changed_successfully)+
					"//"+ result.getResponseDescription().toString().trim());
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
			result = new Response("0", getString(R.string.pass_not_matched));
		}
		else if(result.getResponseCode().equals("-15"))
		{
			result = new Response("0", getString(R.string.password_is_not_correct));
		}
		else if(result.getResponseCode().equals("-16"))
		{
			result = new Response("0", getString(R.string.error_pass_less_5char));
		}
		else if(result.getResponseCode().equals("-17"))
		{
			result = new Response("0", getString(R.string.error_7));
		}
		else if(result.getResponseCode().equals("-18"))// user exist
		{
			result = new Response("0", getString(R.string.reserved_username));
		}
		return result;		
	}
	

	@Override
	public void taskDoing(AsyncTask<String, Void, Response> task, Response result){
		// Results from other task types are ignored, and a null result shows nothing.
		if(task instanceof AsyncChangeProfile)
		{
			if(result != null)
			{
				Response response = returnMessage(result);
				if(response.getResponseCode().equals("1"))
				{
					// messageParts[0] is the localized success text. It is correct only while that
					// string itself contains no "//".
					String[] messageParts = response.getResponseDescription().toString().split("//");
					((FragmentProfileSetting) fragment).updateSession(response);
					// The toast uses the application context, so it still shows after finish has
					// closed the activity.
					finish();
					Toast.makeText(getApplicationContext(),
							messageParts[0], Toast.LENGTH_LONG).show();
					
				}
				else {
					Toast.makeText(getApplicationContext(),
							response.getResponseDescription().toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
