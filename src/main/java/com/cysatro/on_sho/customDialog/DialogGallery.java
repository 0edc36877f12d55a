/*
 * Offers a chooser with two text options, gallery and camera. Each click is forwarded to a
 * listener the caller supplies through the two setters, so the dialog itself picks nothing. Both
 * setters must be called before the user can tap, because the click handlers call the stored
 * listeners directly. The panel is five ninths of the screen width passed in.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class DialogGallery extends Dialog {

	View.OnClickListener addFromGalleryListener;
	View.OnClickListener addFromCameraListener;
	View.OnClickListener addFromSdkListener;
	TextView addFromGallery, addFromCamera;
	int width, height;
	LinearLayout linRoot;

	public DialogGallery(Context context, int screenWidth, int screenHeight) {
		super(context);
		width = screenWidth;
		height = screenHeight;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is removed before setContentView is called below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) G.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_madarek_choice, null);

		linRoot = (LinearLayout) view.findViewById(R.id.linRoot);
		// For example, a screen width of 900 gives a panel 500 wide; the height wraps its content.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				(width * 5 / 9), LinearLayout.LayoutParams.WRAP_CONTENT);
		linRoot.setLayoutParams(linParams);

		addFromGallery = (TextView) view.findViewById(R.id.txtAddFromGallery);
		// The same typeface helper is applied to both options so they render alike.
		TypeFaceSetter.setTypeFace(getContext(), addFromGallery);
		addFromCamera = (TextView) view.findViewById(R.id.txtAddFromCamera);
		TypeFaceSetter.setTypeFace(getContext(), addFromCamera);

		setContentView(view);

		// The handler only logs and delegates; whatever the gallery action does lives in the
		// caller's listener.
		addFromGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i("TAG", "addfromGalleryClick shod");
				addFromGalleryListener.onClick(view);

			}
		});

		addFromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				addFromCameraListener.onClick(view);

			}
		});
	}

	/**
	 * Replaces any listener set earlier; the click handler reads this field at click time, so a
	 * later call still takes effect.
	 */
	public void setOnAddFileFromGallery(View.OnClickListener listener) {
		this.addFromGalleryListener = listener;
	}

	public void setOnAddFileFromCamera(View.OnClickListener listener) {
		this.addFromCameraListener = listener;
	}

}
