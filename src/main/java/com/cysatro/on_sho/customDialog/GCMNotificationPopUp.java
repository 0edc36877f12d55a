/*
 * Shows a one-button pop-up with a message passed to the constructor, reusing the
 * download/advertisement dialog layout with its skip button hidden. The view is inflated through
 * G.context's inflater and sized to seven ninths of the screen width. Tapping the OK image
 * dismisses the dialog.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class GCMNotificationPopUp extends Dialog {

	private ImageView imgOk;
	private TextView txtMessage;
	private Context mContext;
	private String message;

	public GCMNotificationPopUp(Context context, String message) {
		super(context);
		mContext = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_downloadapp_or_advertisment, null);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		// Integer division: a 1080-pixel-wide screen gives 7560 / 9 = 840 pixels, and the height
		// follows the content.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(metric.widthPixels * 7 / 9,LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(view,linParams);
		
		// The shared layout also holds a skip button, but only the OK image is used here.
		this.findViewById(R.id.imageView_skip).setVisibility(View.GONE);
		imgOk = (ImageView) findViewById(R.id.imageView_ok);
		txtMessage = (TextView) findViewById(R.id.textView_message);
		TypeFaceSetter.setTypeFace(mContext, txtMessage);
		txtMessage.setText(message);
		imgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GCMNotificationPopUp.this.dismiss();
			}
		});
	}
}
