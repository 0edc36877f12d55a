/*
 * Shows a popup described by a PopupItem on top of the splash screen: its message, an optional
 * remote image and two buttons. The close button may clear the stored last popup, then sends the
 * splash screen either to the main activity or to finish, depending on the saved active flag. The
 * download button opens DownloadActivity with the item's link and version name, then finishes the
 * splash screen. Both handlers cast the context to ActivitySplash, so the dialog must be created
 * from that activity. Every size is a fraction of the width passed in.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.ActivitySplash;
import com.cysatro.on_sho.DownloadActivity;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.PopupItem;
import com.cysatro.on_sho.storage.PreferencesManager;

public class DialogDownloadAppOrAdvertisment extends Dialog {

	private ImageView imgDownload, imgClose, imgImage;
	private TextView txtMessage;
	PopupItem item;
	Context context;
	int width;
	PreferencesManager pm;

	public DialogDownloadAppOrAdvertisment(Context context, PopupItem item,
			int width) {
		super(context);
		this.item = item;
		this.context = context;
		this.width = width;
		pm = new PreferencesManager(context);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_downloadapp_or_advertisment, null);

		// Requesting no title must happen before setContentView, which is called at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imgClose = (ImageView) v.findViewById(R.id.imageView_skip);
		imgDownload = (ImageView) v.findViewById(R.id.imageView_ok);
		imgImage = (ImageView) v.findViewById(R.id.imageView1);
		txtMessage = (TextView) v
				.findViewById(R.id.textView_message);
		// The image is a square one third of the width; for example, a width of 1080 gives
		// 360x360.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, width / 3);
		imgImage.setLayoutParams(params);

		// The multiplication runs before the integer division so no precision is lost; for
		// example, 1080 * 7 / 9 gives 840.
		v.findViewById(R.id.root).setLayoutParams(
				new LinearLayout.LayoutParams(width * 7 / 9,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		txtMessage.setText(item.getMessage());
		// An empty link leaves the layout's own image in place; otherwise the logo shows until
		// Picasso finishes loading.
		if (!item.getImageLink().equals("")) {
			Picasso.with(context).load(Uri.parse(item.getImageLink()))
					.placeholder(R.drawable.logo).into(imgImage);
		}
		// Advertisements only offer the close button.
		if (item.isAdvertisment())
			imgDownload.setVisibility(View.GONE);

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This condition reduces to "advertisement or active"; an inactive
				// non-advertisement keeps its stored last popup.
				if (!item.isAdvertisment() && item.isActive()
						|| item.isAdvertisment())
					pm.setLastPopup("");

				// A fresh PreferencesManager shadows the field here, and its active flag decides
				// where the splash screen goes next.
				PreferencesManager pm = new PreferencesManager(context);
				if (pm.isActive()) {
					dismiss();
					((ActivitySplash) context).getToMainActivity();
				} else {
					dismiss();
					((ActivitySplash) context).finish();
				}
			}
		});

		imgDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, DownloadActivity.class);
				i.putExtra("url", item.getDownloadLink());
				i.putExtra("versionName", item.getVersionName());
				// The download screen is started before the splash screen is finished, so the app
				// keeps running in DownloadActivity.
				context.startActivity(i);

				pm.setLastPopup("");

				dismiss();

				((ActivitySplash) context).finish();

			}
		});

		setContentView(v);
	}
}
