/*
 * Asks the user to sign in. Confirming dismisses through the callback, finishes the current
 * activity along with those below it in its task that share its affinity, opens
 * ActivityMyViewPager with two boolean extras, and zeroes the stored first-visible positions.
 * Cancel only dismisses.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.ActivityMyViewPager;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.interfaces.IDismissDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class DialogSignIn extends Dialog {

	private Context context;
	private TextView txtTitle;
	private ImageView imgCancel, imgTaeed;
	private IDismissDialog dialogInterface;
	private LinearLayout layDialogMain;

	public DialogSignIn(Context context, IDismissDialog dialogInterface) {
		super(context);
		this.context = context;
		this.dialogInterface = dialogInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = G.inflater.inflate(R.layout.dialog_check_sign_in, null);
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Width is 7/9 of the screen, for example 1080 * 7 / 9 = 840 pixels.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				metric.widthPixels * 7 / 9,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(view, linParams);
		layDialogMain = (LinearLayout) view.findViewById(R.id.layDialogMain);
		txtTitle = (TextView) view.findViewById(R.id.txt_check_sign_in);
		imgTaeed = (ImageView) view.findViewById(R.id.img_check_sign_in_ok);
		imgCancel = (ImageView) view
				.findViewById(R.id.img_check_sign_in_cancel);
		TypeFaceSetter.setTypeFace(context, txtTitle);
		
		imgTaeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogInterface.dismissDialog();
				// finishAffinity on the current activity runs before the new one starts, so back
				// navigation cannot return to the closed screens.
				ActivityCompat.finishAffinity(G.currentActivity);
				Intent in = new Intent(context, ActivityMyViewPager.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
				// starting an activity from any other context requires that flag.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("goToLogInFragment", true);
				in.putExtra("isAboutAccess", true);
				context.startActivity(in);
				
				// reset saved first visible items of article and home lists
				G.firstVisibleItemOfArticle = 0 ;
				G.firstVisibleItemOfHome = 0 ;
			}
		});
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogInterface.dismissDialog();
			}
		});
	}
}
