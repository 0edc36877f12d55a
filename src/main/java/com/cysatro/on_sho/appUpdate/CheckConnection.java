/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager, trying
 * Wi-Fi first, then mobile data, then whatever network is currently active. A network counts as
 * soon as it is connected or still connecting, so the result can be true before any traffic
 * actually flows.
 */
package com.cysatro.on_sho.appUpdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {

	/*
	 * Checks if the internet is connected or not
	 */
	public static boolean isConnected(Context context) {

		boolean connected = false;

		ConnectivityManager check = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nWifi = check.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (nWifi != null && nWifi.isConnectedOrConnecting()) {
			connected = true;
		} else {
			NetworkInfo nMobile = check.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (nMobile != null && nMobile.isConnectedOrConnecting()) {
				connected = true;
			} else {
				NetworkInfo nActiveNetwork = check.getActiveNetworkInfo();
				if (nActiveNetwork != null
						&& nActiveNetwork.isConnectedOrConnecting()) {
					connected = true;
				}
			}
		}

		return connected;

	}
}
