/*
 * Handles Google Cloud Messaging callbacks. Registration and unregistration go to ServerUtilities,
 * incoming messages and deleted-message counts become a notification, and errors go to
 * CommonUtilities.displayMessage. generateNotification uses the legacy constructor below Jelly
 * Bean and Notification.Builder from Jelly Bean on. Both branches open ActivityGcmDialog with the
 * text and the app name as extras. The register, unregister and message callbacks catch and
 * discard every exception, so a failure there returns normally.
 */
package com.cysatro.on_sho;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The string handed to the superclass is the sender ID used when registering with GCM.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			// Sends the new registration ID along with ActivitySplash.userId, a static field read
			// when this callback runs.
			ServerUtilities.register(context, registrationId,
					ActivitySplash.userId);
		} catch (Exception e) {
		}

	}

	/**
	 * Method called on device unregistred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			ServerUtilities.unregister(context, registrationId);
		} catch (Exception e) {
		}

	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			// The notification text is the "price" extra of the incoming intent. A missing extras
			// bundle throws here, and the message is dropped without notice.
			String message = intent.getExtras().getString("price");
			generateNotification(context, message);
		} catch (Exception e) {
		}

	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		try {
			// Formats the gcm_deleted string with the count of messages the server discarded.
			String message = getString(R.string.gcm_deleted, total);
			generateNotification(context, message);
		} catch (Exception e) {
		}

	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// Returning the superclass result keeps its retry decision.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings({ "deprecation" })
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void generateNotification(Context context, String message) {
		try {

			// Notification.Builder.build() needs API 16, so older versions use the deprecated
			// constructor with setLatestEventInfo.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				int icon = R.drawable.logo2;
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, message,
						when);
				String title = context.getString(R.string.app_name);
				Intent notificationIntent = new Intent(context,
						ActivityGcmDialog.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("NTY_TEXT", message);
				notificationIntent.putExtra("NTY_TITLE", title);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
				// its extras, so the dialog opens with the latest message.
				PendingIntent intent = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, message, intent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Play default notification sound
				notification.defaults |= Notification.DEFAULT_SOUND;

				// Default vibration
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				// ID 0 is used on both branches, so each new message replaces the previous
				// notification instead of adding another.
				G.notificationManager.notify(0, notification);

			} else {
				Intent intt = new Intent(context, ActivityGcmDialog.class);
				intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intt.putExtra("NTY_TEXT", message);
				intt.putExtra("NTY_TITLE", context.getString(R.string.app_name));
				PendingIntent i = PendingIntent
						.getActivity(context,
								0, intt,
								PendingIntent.FLAG_UPDATE_CURRENT);
				// The vibration array alternates wait and vibrate durations in milliseconds,
				// starting with a wait.
				Notification.Builder builder = new Notification.Builder(context)
						.setContentIntent(i)
						.setSmallIcon(R.drawable.logo2)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(message)
						.setTicker(context.getString(R.string.app_name))
						.setSound(
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setVibrate(
								new long[] { 0, 100, 200, 200, 200, 200 });
				G.notificationManager.notify(0, builder.build());
			}
		} catch (Exception e) {
			// Any failure while building or posting the notification is only printed.
			e.printStackTrace();
		}
	}

}
