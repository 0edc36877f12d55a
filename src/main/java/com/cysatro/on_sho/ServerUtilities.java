package com.cysatro.on_sho;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push registration id of this device to the app server.
 */
public final class ServerUtilities {

	/**
	 * This class holds only static methods and is never instantiated.
	 */
	private ServerUtilities() {
	}

	/**
	 * Posts {"regId", "userId"} to the server. Call it off the main thread.
	 */
	public static void register(final Context context, String regId, String userId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		JSONObject params = new JSONObject();
		try {
			params.put("regId", regId);
			params.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// This call blocks on the network, which is why register must run off the main thread.
		String result = RequestManager.getPostResponseFromNetwork(CommonUtilities.SERVER_URL, params.toString());
		// The three local flags change only on success. On any failure the local state is left as
		// it was.
		if (isSuccess(result)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			PreferencesManager pm = new PreferencesManager(context);
			pm.setAddedToGCM(true);
			pm.setMustClearRegId(false);
		}
	}

	/**
	 * The server has no removal call, so only the local state is cleared.
	 */
	public static void unregister(final Context context, String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		GCMRegistrar.setRegisteredOnServer(context, false);
		new PreferencesManager(context).setAddedToGCM(false);
	}

	// getPostResponseFromNetwork gives "" for a non-200 answer
	private static boolean isSuccess(String result) {
		// Null, empty and the two marker strings all count as failure. Any other text counts as
		// success.
		return result != null && result.length() > 0
				&& !result.equals(RequestManager.REQUEST_FAIL)
				&& !result.equals(RequestManager.REQUEST_TIME_OUT);
	}
}
