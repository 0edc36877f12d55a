package com.cysatro.on_sho.customDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * "Please wait" spinner shown while a web service task runs.
 */
public class CustomProgressDialog extends ProgressDialog {

	private Context context;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
		setIndeterminate(true);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("لطفا صبر کنید...");
	}

	/**
	 * Not shown when the activity is already closing.
	 */
	@Override
	public void show() {
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call after the activity window is gone.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
