package com.cysatro.on_sho.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Sizes the long information texts from the screen width.
 */
public class makeLayoutParams {

	private int screenWidth;

	public makeLayoutParams(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	/**
	 * About-us text: a box of 90% of the screen width.
	 */
	public void makeItemRahkar(View view, TextView message) {
		// One twentieth of the width on each side. On 1080 pixels that is 54 per side and a
		// 972-pixel box.
		setBox(message, screenWidth / 20);
	}

	/**
	 * Consultation guide text: a box of 92% of the screen width.
	 */
	public void makeItemRahkarMoshavere(View view, TextView message) {
		// One twenty-fifth on each side. On 1080 pixels that is 43 per side and a 994-pixel box.
		setBox(message, screenWidth / 25);
	}

	private void setBox(TextView message, int side) {
		if (message == null)
			return;
		message.setWidth(screenWidth - 2 * side);
		// Vertical padding is half the side margin.
		message.setPadding(side, side / 2, side, side / 2);
		message.setGravity(Gravity.RIGHT);
	}
}
