package com.cysatro.on_sho.customDialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * "Please wait" spinner shown while a web service task runs.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// An indeterminate spinner never shows a percentage or progress value.
		setIndeterminate(true);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("لطفا صبر کنید...");
	}
}
