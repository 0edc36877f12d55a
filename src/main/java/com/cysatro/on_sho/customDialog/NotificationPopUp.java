/*
 * Shows a one-button pop-up with a message passed to the constructor, on the
 * download/advertisement dialog layout with its skip button hidden. It is built the way
 * GCMNotificationPopUp is, except that the view comes from the shared G.inflater. Tapping the OK
 * image dismisses it.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class NotificationPopUp extends Dialog {

	private ImageView imgOk;
	private TextView txtMessage;
	private Context mContext;
	private String message;

	public NotificationPopUp(Context context, String message) {
		super(context);
		mContext = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = G.inflater.inflate(R.layout.dialog_downloadapp_or_advertisment, null);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		// Seven ninths of the screen width, rounded down: a 720-pixel-wide screen gives 560.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(metric.widthPixels * 7 / 9,LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(view,linParams);
		
		this.findViewById(R.id.imageView_skip).setVisibility(View.GONE);
		imgOk = (ImageView) findViewById(R.id.imageView_ok);
		txtMessage = (TextView) findViewById(R.id.textView_message);
		TypeFaceSetter.setTypeFace(mContext, txtMessage);
		txtMessage.setText(message);
		imgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationPopUp.this.dismiss();
			}
		});
	}
}
