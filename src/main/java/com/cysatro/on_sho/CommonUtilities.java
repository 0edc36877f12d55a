package com.cysatro.on_sho;

import android.content.Context;
import android.content.Intent;

import com.cysatro.on_sho.webservice.WebserviceUrl;

/**
 * Constants shared by GCM registration and the push message display.
 */
public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "on_sho GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.cysatro.on_sho.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String SERVER_URL = WebserviceUrl.baseUrl + "/gcm/GcmApi/add_gcm";

	/**
	 * Broadcasts to ActivitySplash's receiver, which toasts the message. Any failure is dropped,
	 * so the caller never sees it.
	 */
	static void displayMessage(Context context, String message) {
		try {
			Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
			intent.putExtra(EXTRA_MESSAGE, message);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
}
