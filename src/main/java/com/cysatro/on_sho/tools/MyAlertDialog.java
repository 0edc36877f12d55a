/*
 * Shows a dialog on the current activity whose only button signs the user out. It clears the
 * stored sign-in flags, the in-memory tags and all database tables, then closes the app's screens
 * and opens the intro pager with the goToLogInFragment extra set.
 */
package com.cysatro.on_sho.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;

/**
 * Shown when the server no longer accepts the stored credentials: signs the user out and opens
 * the login page.
 */
public class MyAlertDialog {

	public static void ShowDialogBox() {
		final Activity activity = G.currentActivity;
		// Nothing is shown when no activity is current or it is finishing, since the dialog is
		// built on that activity.
		if (activity == null || activity.isFinishing())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("ورود دوباره");
		builder.setMessage("اطلاعات حساب کاربری شما معتبر نیست. لطفا دوباره وارد شوید.");
		builder.setIcon(R.drawable.logo2);
		// The back key and outside taps cannot dismiss it, so the button is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d, int which) {
				d.dismiss();

				// same sequence as the drawer's logout
				PreferencesManager preferencesManager = new PreferencesManager(G.context);
				preferencesManager.setAddedToGCM(false);
				preferencesManager.setMustClearRegId(true);
				preferencesManager.setSignIn(false);
				G.tagArticleTos.clear();
				DataBaseHandler dbForRefresh = DataBaseHandler.getInstance(G.context);
				dbForRefresh.openDB();
				dbForRefresh.deleteAllTables();
				dbForRefresh.closeDB();

				// finishAffinity closes this activity and the ones below it in its task, so back
				// from the new screen cannot return to signed-in screens.
				ActivityCompat.finishAffinity(activity);

				Intent in = new Intent(activity, ActivityMyViewPager.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("goToLogInFragment", true);
				activity.startActivity(in);
				G.firstVisibleItemOfArticle = 0;
				G.firstVisibleItemOfHome = 0;
			}
		});

		builder.show();
	}
}
