/*
 * Downloads an update file from the URL passed in the launching intent into a fixed folder on
 * external storage, shows percent progress, then hands the saved file to the package installer.
 * onCreate starts an AsyncTask whose background loop sends progress to the UI thread. The shared
 * isDownloading flag lets the back button and the cancel dialog stop that loop. onPostExecute then
 * installs the file, deletes it, or shows an error toast, depending on the status string the task
 * returns.
 */
package com.cysatro.on_sho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysatro.on_sho.appUpdate.costumToast;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadActivity extends Activity {

	/**
	 * Both values come from the launching intent's extras. versionName is used as the file name
	 * inside getDirectory(), so it also decides which file deletFile and installapp act on.
	 */
	String versionName, fileUrl;
	private ProgressBar progressBar;
	private TextView textViewtitleheader, textViewtitleheader1,
			textViewtitleheader2, textCysatro, txtDownloaded;
	/**
	 * Set true when the background loop starts and set false by cancelDownload or onPostExecute.
	 * The copy loop checks it after each chunk, and onBackPressed uses it to choose between asking
	 * for confirmation and closing.
	 */
	private boolean isDownloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.package_update_activity);
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle holding the url and versionName keys.
		fileUrl = getIntent().getExtras().getString("url");
		versionName = getIntent().getExtras().getString("versionName");
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		txtDownloaded = (TextView) findViewById(R.id.textProgressBarDownloaded);
		textViewtitleheader = (TextView) findViewById(R.id.textViewtitleheader);
		textViewtitleheader1 = (TextView) findViewById(R.id.textViewtitleheader1);
		textViewtitleheader2 = (TextView) findViewById(R.id.textViewtitleheader2);
		textCysatro = (TextView) findViewById(R.id.textCysatro);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		TypeFaceSetter.setTypeFace(getApplicationContext(),
				textViewtitleheader);
		TypeFaceSetter.setTypeFaceMedium(getApplicationContext(),
				textViewtitleheader1);
		TypeFaceSetter.setTypeFace(getApplicationContext(),
				textViewtitleheader2);
		TypeFaceSetter.setTypeFaceMedium(getApplicationContext(),
				txtDownloaded);
		TypeFaceSetter.setTypeFace(getApplicationContext(), textCysatro);
		textViewtitleheader1.setText(getString(R.string.update_message1));
		textViewtitleheader2.setText(getString(R.string.update_message2));
		// The download starts as soon as the layout is ready, with no user action first.
		download();
	}

	void download() {
		new DownloadFileFromURL().execute();
	}

	/**
	 * Returns a status string: "1" when the file was written in full or already existed, "2" when
	 * the loop stopped because isDownloading was cleared, and "3" when any exception was thrown.
	 */
	class DownloadFileFromURL extends AsyncTask<String, Long, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String status = "1";
			try {
				isDownloading = true;
				URL url = new URL(fileUrl);
				URLConnection conection = url.openConnection();
				conection.connect();
				// The length reported by the server is used only as the divisor for the percent
				// and is passed along with each progress update.
				long lenghtOfFile = conection.getContentLength();
				// The bytes are read from a second stream opened on the URL; the connection above
				// only supplies the length.
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				File dir = new File(getDirectory());
				dir.mkdirs();
				File path = new File(getDirectory() + versionName);
				// Rejects a versionName that resolves outside the download folder, such as one
				// containing ../. The thrown IOException reaches the catch below and yields status
				// "3".
				if (!isInDirectory(path))
					throw new IOException("Invalid file name: " + versionName);
				// An existing file is not downloaded again: the block is skipped and status stays
				// "1", so onPostExecute installs the file already on disk.
				if (!path.exists()) {
					OutputStream output = new FileOutputStream(getDirectory()
							+ versionName);
					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						total += count;
						Log.e("total", "" + total + count);
						// The percent is computed in float and truncated, so 512000 bytes of
						// 1024000 gives 512000*100/1024000 = 50. The three values arrive in
						// onProgressUpdate as progress[0], [1] and [2].
						publishProgress((long) (total * 100 / (float) lenghtOfFile),
								total, lenghtOfFile);
						output.write(data, 0, count);
						// The flag is checked after the chunk is written, so a cancel stops the
						// loop at most one 1024-byte chunk later.
						if (!isDownloading)
							break;
					}
					output.flush();
					output.close();
					input.close();
					// Only a loop that ran to the end stores the app's current versionCode through
					// PreferencesManager. A stopped loop returns "2", so the partial file gets
					// deleted.
					if (isDownloading) {
						new PreferencesManager(DownloadActivity.this)
								.setLastVersion(getPackageManager()
										.getPackageInfo(getPackageName(), 0).versionCode);
					} else
						status = "2";
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				// Network, storage and name-check failures all end here as the same status.
				status = "3";
			}
			return status;
		}

		protected void onProgressUpdate(Long... progress) {
			// Runs on the UI thread. setProgressvalue shows only progress[0], the percent.
			setProgressvalue(progress[0], progress[1], progress[2]);
		}

		@Override
		protected void onPostExecute(String status) {
			// Cleared first, so a later back press finishes the activity instead of opening the
			// cancel dialog.
			isDownloading = false;
			// Statuses "2" and "3" both delete the file; only "3" shows the connection toast, and
			// a cancel shows nothing.
			if (status.equals("1"))
				installapp(getDirectory() + versionName);
			else {
				deletFile();
				if (status.equals("3"))
					costumToast.showToastLotfanInternet(DownloadActivity.this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isDownloading)
			ShowCancelDialog();
		else
			finish();
	}

	View.OnClickListener onEnseraf = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ShowCancelDialog();
		}
	};
	View.OnClickListener onTalashMojadad = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			download();
		}
	};

	/**
	 * The cancel button only closes the dialog, and the download keeps running. The ok button
	 * closes it and calls cancelDownload.
	 */
	void ShowCancelDialog() {
		final Dialog dialogRequest = new Dialog(this);
		dialogRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRequest.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogRequest.setContentView(R.layout.dialog_cancel_download);
		Button btn = (Button) dialogRequest
				.findViewById(R.id.buttonCancelDialog);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogRequest.dismiss();
			}
		});
		Button btn1 = (Button) dialogRequest.findViewById(R.id.buttonOkDialog);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogRequest.dismiss();
				cancelDownload();
			}
		});
		dialogRequest.show();
	}

	/**
	 * Clearing the flag makes the background loop break after its current chunk. The file is
	 * deleted and the activity finishes at once, and onPostExecute calls deletFile again when the
	 * task returns "2".
	 */
	void cancelDownload() {
		isDownloading = false;
		deletFile();
		finish();
	}

	/**
	 * Deletes only when the path resolves inside getDirectory(), the same check the download
	 * applies before writing.
	 */
	void deletFile() {
		File dir = new File(getDirectory() + versionName);
		if (isInDirectory(dir))
			dir.delete();
	}

	/**
	 * Compares canonical paths, which resolve .. segments. The trailing separator stops a sibling
	 * such as /cysatro/onshow2/ from matching the /cysatro/onshow/ prefix. An IOException while
	 * resolving counts as outside.
	 */
	private boolean isInDirectory(File file) {
		try {
			String base = new File(getDirectory()).getCanonicalPath()
					+ File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	void installapp(String path) {
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		startActivityForResult(i, 1);
		finish();
	}

	void setProgressvalue(long progressValue, long total, long lenght) {
		progressBar.setProgress((int) (progressValue));
		txtDownloaded.setText(progressValue + " %");
	}

	/**
	 * Ends in a slash so that getDirectory() + versionName forms the file path directly.
	 */
	String getDirectory() {
		return Environment.getExternalStorageDirectory() + "/cysatro/onshow/";
	}
}
