/*
 * Checks the server for a newer build of this app and posts an update notification if there is
 * one. The constructor does all the work: only when CheckConnection reports a network does it read
 * the installed versionCode and start CheckVersion. Its worker thread calls
 * webServiceRequest.getMaxVersion, and its onPostExecute compares the returned version with the
 * stored one.
 */
package com.cysatro.on_sho.appUpdate;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

/**
 * لای کلاس جهت دخاست اطلاعاتی جهت بررسی ورژن های جدید و ارسال اعلان به کاربر
 */
public class checkUpdate {

	/**
	 * Stays 0 when there is no connection or the package lookup fails.
	 */
	int versionCode = 0;

	Activity context;

	public checkUpdate(Activity context) {
		this.context = context;

		if (CheckConnection.isConnected(context)) {
			versionCode = getVersion();
			Log.e("versionCode", versionCode + ".");
			new CheckVersion().execute();
		}
	}

	public int getVersion() {
		PackageInfo pInfo = null;
		int versionC = 0;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionC = pInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionC;
	}

	// اجرا سرویس گیرنده خواندن اطلاعات با استفاده ار کلاس AsyncTask
	class CheckVersion extends AsyncTask<String, String, itemPacketUpdatePackage> {
		@Override
		protected itemPacketUpdatePackage doInBackground(String... arg0) {
			itemPacketUpdatePackage resultId = null;
			try {
				Log.e("resultId", "begin");
				resultId = new webServiceRequest().getMaxVersion();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("resultId", "null");
			}
			// Null whenever the web service call threw.
			return resultId;
		}

		@Override
		protected void onPostExecute(itemPacketUpdatePackage result) {

			if (result != null) {
				Log.e("resultId", result.id + "," + ",");
				// Only a strictly higher server version triggers the notification.
				if (result.version > versionCode)
					new notification(context).UpdateNotife(result);
			} else {
				Log.e("resultId", "null2");
			}

		}
	}
}
