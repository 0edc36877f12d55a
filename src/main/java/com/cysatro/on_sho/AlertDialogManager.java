package com.cysatro.on_sho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a simple message dialog with an OK button.
 */
public class AlertDialogManager {

	/**
	 * status: null shows no icon, true a success icon, false a failure icon.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// Only this status argument may be null; it is unboxed only after the null check.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null)
			alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);

		alertDialog.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Every tap on the single button only closes the dialog, and nothing is reported
				// back to the caller.
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
