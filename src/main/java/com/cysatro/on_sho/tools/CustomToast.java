/*
 * Shows a short toast at the top of the screen, moved down 40 pixels.
 */
package com.cysatro.on_sho.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {

	public static void setToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 40);
		toast.show();
	}

}
