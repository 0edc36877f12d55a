/*
 * Posts a status-bar notice of an available update; tapping it opens downloadActivity with the
 * update details attached as a Serializable extra. It uses the older Notification constructor and
 * setLatestEventInfo API.
 */
package com.cysatro.on_sho.appUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysatro.on_sho.R;

/**
 * لای کلاس جهت نمایش اعلان هایی از قبیل به روز بودن یا نبودن
 */

public class notification {
	Context context;

	private static final int NOTIFY_ME_ID = 1987;
	private NotificationManager mgr;
	/**
	 * A fixed id, so a later call replaces the existing update notice instead of adding another.
	 */
	private static final int NOTIFY_Update_ID = 1988;

	public notification(Context context) {
		this.context = context;
	}

	public void UpdateNotife(itemPacketUpdatePackage itemPacket) {
		 
		mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification note = new Notification(R.drawable.logo2, context
				.getResources().getString(R.string.app_update),
				System.currentTimeMillis());

		Intent intent = new Intent(context, downloadActivity.class);
		intent.putExtra("itempacket", itemPacket);
		PendingIntent i = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		note.setLatestEventInfo(context,
				context.getResources().getString(R.string.app_update),
				context.getResources().getString(R.string.get_app_update)
						+ itemPacket.name, i);

		note.flags |= Notification.FLAG_ONGOING_EVENT;
		// Marked both ongoing, so a swipe cannot clear it, and auto-cancel, so a tap removes it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		mgr.notify(NOTIFY_Update_ID, note);
	}

}
