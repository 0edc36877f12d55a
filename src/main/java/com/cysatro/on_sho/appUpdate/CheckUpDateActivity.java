/*
 * Screen that downloads a new APK from a URL built from G.newVersionId, shows the percent done,
 * and hands the finished file to the system package installer. onCreate reads shared G state,
 * builds the URL and starts DownloadFileFromURL, whose worker writes the file under getDirectory()
 * with the name from G.VersionUpDate and publishes progress that setProgressValue draws. The
 * cancel dialog, the Back key and the task all share isDownloading: clearing it stops the copy
 * loop at the next chunk. onPostExecute installs on "1", deletes the file otherwise, and shows a
 * toast on "3".
 */
package com.cysatro.on_sho.appUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.tools.CustomToast;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class CheckUpDateActivity extends Activity {

	private ProgressBar progressBar;
	private TextView txtDownloaded;
	/**
	 * Download address set in onCreate; the task reads it on its worker thread.
	 */
	String fileBaseUrl;
	/**
	 * File name inside getDirectory() for the APK, taken from G.VersionUpDate; the task,
	 * deleteFile and installApp all build their path from it.
	 */
	String versionName;

	/* Cancel button listener */
	View.OnClickListener onEnseraf = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ShowCancelAlertDialog();
		}
	};

	/* Retry button listener */
	View.OnClickListener onTalashMojadad = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			download();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_check_update);

		G.notificationManager.cancel(2187);

		try {
			// Kept in G so the error toast in onPostExecute has a screen to attach to.
			G.currentActivity = this;
			fileBaseUrl = "https://app-panel.example/panel/apps/" + G.newVersionId + ".apk/";
			versionName=G.VersionUpDate;
			txtDownloaded = (TextView) findViewById(R.id.textProgressBarDownloaded);
			TextView txtTitleHeader = (TextView) findViewById(R.id.textViewtitleheader);
			TextView txtTitleHeader1 = (TextView) findViewById(R.id.textViewtitleheader1);
			TextView txtTitleHeader2 = (TextView) findViewById(R.id.textViewtitleheader2);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitleHeader);
			TypeFaceSetter.setTypeFace(getApplicationContext(), txtTitleHeader1);
			TypeFaceSetter
					.setTypeFace(getApplicationContext(), txtTitleHeader2);
			TypeFaceSetter
					.setTypeFace(getApplicationContext(), txtDownloaded);

			txtTitleHeader1
					.setText(getString(R.string.update_message1));
			txtTitleHeader2
					.setText(getString(R.string.update_message2));
			// The download starts at once; an exception from any step above is swallowed, and no
			// task is started in that case.
			download();
		} catch (Exception e) {

		}
	}

	/* شروع دانلود برنامه از سرور */
	public void download() {
		try {
			// An AsyncTask instance can run only once, so each call, including a retry, builds a
			// new one.
			DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
			// so the thread pool lets this download run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				downloadFileFromURL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				downloadFileFromURL.execute();
			}
		} catch (Exception e) {

		}
	}

	//for back press by user
	@Override
	public void onBackPressed() {
		// While a transfer runs, Back asks for confirmation instead of leaving.
		if (isDownloading) {
			try {
				ShowCancelAlertDialog();
			} catch (Exception e) {

			}

		} else {
			finish();
		}
	}

	/* Asks the user whether to stop downloading */
	public void ShowCancelAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.Exit));
		alertDialog.setMessage(getResources().getString(R.string.want_you_stop_downloading));
		alertDialog.setIcon(R.drawable.logo2);
		alertDialog.setPositiveButton(getResources().getString(R.string.stop),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stopping goes through cancelDownload, which clears the flag, removes the
						// file and closes the screen.
						cancelDownload();
					}
				});

		alertDialog.setNegativeButton(getResources().getString(R.string.goBack),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Show Alert Message
		alertDialog.show();
	}

	/* Custom dialog */
	public void ShowCancelDialog() {
		try {
			final Dialog dialogRequest = new Dialog(CheckUpDateActivity.this);
			dialogRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogRequest.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialogRequest.setContentView(R.layout.dialog_cancel_download);

			Button btnCancel = (Button) dialogRequest.findViewById(R.id.buttonCancelDialog);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialogRequest.dismiss();
				}
			});
			Button btnOK = (Button) dialogRequest.findViewById(R.id.buttonOkDialog);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogRequest.dismiss();
					cancelDownload();
				}
			});

			dialogRequest.show();
		} catch (Exception e) {
		}

	}

	/* Cancel downloading and finish activity */
	public void cancelDownload() {
		// The flag is the only signal the background loop checks; once it is false the task
		// returns "2", and onPostExecute deletes the file again.
		isDownloading = false;
		deleteFile();
		finish();
	}

	public void deleteFile() {

		try {
			// Same path the task writes and installApp opens: getDirectory() followed by
			// versionName.
			File file = new File(getDirectory() + versionName);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by the UI thread and the worker: doInBackground sets it true, and cancelDownload and
	 * onPostExecute clear it.
	 */
	private boolean isDownloading = false;

	// نصب اپ دانلود شده
	public void installApp(String filePath) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Points the installer at the raw file path with the APK MIME type.
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			startActivityForResult(intent, 1);
			// Closes the download screen as soon as the installer has been launched.
			finish();
		} catch (Exception e) {

		}

	}

	/* Showing current percent */
	public void setProgressValue(long i, long total, long lentgh) {
		try {

			// i is already a 0–100 percentage computed in doInBackground; only i is shown.
			progressBar.setProgress((int) i);
			txtDownloaded.setText((int) i + " %");

		} catch (Exception e) {

		}
	}

	public String getDirectory() {
		// Folder on shared external storage; it ends in a slash so a file name can be appended
		// directly.
		return Environment.getExternalStorageDirectory() + "/appvendor/on-sho/";

	}

	/* Background Async Task to download file */
	public class DownloadFileFromURL extends AsyncTask<String, Long, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloading file in background thread;
		 * returns "1" when done, "2" when cancelled and "3" on error
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			String result = "1";
			try {
				isDownloading = true;
				URL url = new URL(fileBaseUrl);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				long lenghtOfFile = conection.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// Output stream
				File file = new File(getDirectory());
				file.mkdirs();

				File filenew = new File(getDirectory() + versionName);
				// A file already present with exactly the server's reported length is reused
				// without copying. When the server gives no length, getContentLength returns -1,
				// which never matches, so the file is fetched again.
				if (filenew.exists() && filenew.length() == lenghtOfFile) {
					result = "1";
				}else {
					OutputStream output = new FileOutputStream(getDirectory() + versionName);
					byte data[] = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						Log.i("LOG", "------ total : " + total + " ------ count : " + count);
						// Percent as a float, for example 2,097,152 of 8,388,608 bytes gives 25;
						// with a length of -1 the value comes out negative.
						publishProgress((long) (total * 100.0F / lenghtOfFile),
								total, lenghtOfFile);
						output.write(data, 0, count);
						// Checked after each chunk is written, so a cancel takes effect at most
						// one chunk later.
						if (!isDownloading) {
							break;
						}
					}
					// flushing output
					output.flush();
					// closing streams
					output.close();
					input.close();
					// The flag tells a completed copy apart from one broken off by cancelDownload.
					if (isDownloading) {
						result = "1";
					} else {
						result = "2";
					}
				}
			} catch (Exception e) {
				Log.e("Exception:", String.valueOf(e.getMessage()));
				// Any failure, whether network, storage or URL, maps to "3".
				result = "3";
			}

			return result;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(Long... progress) {
			try {
				// setting progress percentage
				setProgressValue(progress[0], progress[1], progress[2]);
			} catch (Exception e) {

			}
		}

		/**
		 * After completing background task install the app or clean up
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the worker returns, whatever the result.
			isDownloading = false;
			if (result.equals("1")) {
				try {
					installApp(getDirectory() + versionName);
				} catch (Exception e) {

				}

			} else {
				// Cancel and error both remove the file, so a partial APK is not reused by the
				// length check on the next run.
				deleteFile();
				if (result.equals("3")) {
					try {
						CustomToast.setToast(G.currentActivity, getResources().getString(R.string.ConnectionError));
					} catch (Exception e) {

					}
				}
			}
		}

	}
}
