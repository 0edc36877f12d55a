/*
 * Takes a verification code from an incoming SMS and rebroadcasts it inside the app as SEND_ACTION
 * with the extra "number". Only messages whose sender contains the number saved through
 * PreferencesManager.setSmsNumber are handled.
 */
package com.cysatro.on_sho.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cysatro.on_sho.storage.PreferencesManager;

public class SMSReceiver extends BroadcastReceiver {

	public static final String SEND_ACTION = "send_code";
	private PreferencesManager preferencesManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		preferencesManager = new PreferencesManager(context);
		final Bundle bundle = intent.getExtras();
		final Object[] pdusObj = (Object[]) bundle.get("pdus");
		// Only the first PDU is decoded, so the code must appear in the first part of a multipart
		// message.
		final SmsMessage currentMessage = SmsMessage
				.createFromPdu((byte[]) pdusObj[0]);

		final String senderNum = currentMessage.getOriginatingAddress();
		final String smsNumber = preferencesManager.getSmsNumber();
		// An empty stored number is rejected because every sender string contains the empty
		// string.
		if (senderNum == null || smsNumber == null || smsNumber.length() == 0) {
			return;
		}
		if (senderNum.contains(smsNumber)
				|| senderNum.contains("98" + smsNumber)) {
			// forward the code after the first ':' to listeners
			final Intent mIntent = new Intent(
					SEND_ACTION);
			// Setting the package limits the broadcast to this app.
			mIntent.setPackage(context.getPackageName());
			String message = currentMessage.getDisplayMessageBody();
			// For "Code:12345\n\nThanks", split[1] is "12345\n\nThanks" and the extra is "12345".
			// A message with no colon sends nothing.
			String[] split = message.split(":");
			if (split.length > 1) {
				String[] split_ = split[1].split("\n\n");
				if (split_.length > 0) {
					mIntent.putExtra("number", split_[0]);
					context.sendBroadcast(mIntent);
				}

			}

		}

	}
}
