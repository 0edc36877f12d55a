/*
 * Screen opened from the update notification, carrying an itemPacketUpdatePackage extra under the
 * key "itempacket". onCreate styles its headers and starts a worker thread that counts
 * progressStatus up to 100. Each step is posted through handler so the bar and the percent label
 * change on the UI thread. Back shows a cancel dialog only while isDownloading is set; cancelling
 * clears that flag, deletes the file named by itemPacket under getDirectory() and closes the
 * screen.
 */
package com.cysatro.on_sho.appUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.io.File;

public class downloadActivity extends Activity {

	/**
	 * Update details from the notification; getFileName on it names the file that deletFile
	 * removes. It is null if the activity starts without that extra.
	 */
	itemPacketUpdatePackage itemPacket;

	private boolean isDownloading = false;
	private TextView textViewtitleheader, textViewtitleheader1,
			textViewtitleheader2, textProgressBarDownloaded, textCysatro;

	private ProgressBar progressBar;
	/**
	 * Created on the UI thread, so the runnables posted to it run there and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by the counting thread and read by the runnables it posts to handler.
	 */
	private int progressStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; here the call also comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);

		itemPacket = (itemPacketUpdatePackage) getIntent()
				.getSerializableExtra("itempacket");

		setContentView(R.layout.package_update_activity);
		textViewtitleheader = (TextView)findViewById(R.id.textViewtitleheader);
		textViewtitleheader1 = (TextView)findViewById(R.id.textViewtitleheader1);
		textViewtitleheader2 = (TextView)findViewById(R.id.textViewtitleheader2);
		textProgressBarDownloaded = (TextView)findViewById(R.id.textProgressBarDownloaded);
		textCysatro = (TextView)findViewById(R.id.textCysatro);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		
		TypeFaceSetter.setTypeFace(getApplicationContext(), textViewtitleheader);
		TypeFaceSetter.setTypeFaceMedium(getApplicationContext(), textViewtitleheader1);
		TypeFaceSetter.setTypeFace(getApplicationContext(), textViewtitleheader2);
		TypeFaceSetter.setTypeFaceMedium(getApplicationContext(), textProgressBarDownloaded);
		TypeFaceSetter.setTypeFace(getApplicationContext(), textCysatro);
		
		textViewtitleheader1.setText(getString(R.string.update_message1));
		textViewtitleheader2.setText(getString(R.string.update_message2));

		new Thread(new Runnable() {
			public void run() {
				// 100 steps with a 200 ms sleep each take about 20 seconds to fill the bar.
				while (progressStatus < 100) {
					progressStatus += 1;
					// Update the progress bar and display the
					// current value in the text view
					handler.post(new Runnable() {
						public void run() {
							// From the bar's halfway mark (50 when the max is 100) the label text
							// turns white and stays white.
							if (progressStatus >= progressBar.getMax() / 2) {
								textProgressBarDownloaded.setTextColor(Color.WHITE);
							}
							
							progressBar.setProgress(progressStatus);
							textProgressBarDownloaded.setText(progressStatus + "%");
						}
					});
					try {
						// Sleep for 200 milliseconds.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		textCysatro.setOnClickListener(new   OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the label opens a fixed web address in whichever app handles
				// ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/"));
				startActivity(browserIntent);
				
			}
		});

	}

	void download() {

		
	}

	@Override
	public void onBackPressed() {
		// While isDownloading is false, Back closes the screen without a dialog.
		if (isDownloading) {
			ShowCancelDialog();

		} else {
			finish();
		}
	}

	/* Asks the user whether to stop downloading */
	/* Custom dialog */
	void ShowCancelDialog() {
		final Dialog dialogRequest = new Dialog(downloadActivity.this);

		dialogRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRequest.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialogRequest.setContentView(R.layout.dialog_cancel_download);

		Button btnCancel = (Button) dialogRequest.findViewById(R.id.buttonCancelDialog);
		// if decline button is clicked, close the custom dialog
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Close dialog
				dialogRequest.dismiss();
			}
		});
		Button btnOK = (Button) dialogRequest.findViewById(R.id.buttonOkDialog);

		// if button is clicked, close the custom dialog and cancel the download
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogRequest.dismiss();
				cancelDownload();
			}
		});

		dialogRequest.show();
	}

	/* دانلود را کنسل کرده و از اکتیویتی خارج میشود */
	void cancelDownload() {
		isDownloading = false;
		deletFile();
		finish();
	}

	/* فایل نیمه دانلود شده را حذف میکند */
	void deletFile() {
		// Needs itemPacket to be non-null; File.delete on a missing file just returns false.
		File file = new File(getDirectory() + itemPacket.getFileName());
		file.delete();
	}

	// نصب اپ دانلود شده
	void installapp(String filePath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		// Unlike CheckUpDateActivity.installApp, this leaves the activity open after launching the
		// installer.
		startActivityForResult(intent, 1);
	}

	/* Showing current percent */
	void setProgressvalue(long i, long total, long lentgh) {
		// Only i, a 0–100 value, reaches the bar.
		progressBar.setProgress((int) i);
	}

	String getDirectory() {

		// Folder under external storage; the trailing slash lets a file name be appended directly.
		return Environment.getExternalStorageDirectory() + "/appvendor/abresalamat/";

	}

}
