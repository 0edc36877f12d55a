package com.cysatro.on_sho.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives DownloadManager's download-complete broadcast while the documents screen is in front
 * (it registers this in onResume) and reports it to the screen that started the download, which
 * closes its spinner and reloads the page.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	/**
	 * No download id is checked. Any download-complete broadcast counts as success for the waiting
	 * screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// null when no documents screen started a download in this process
		if (ProgressActivity.downloadFile != null)
			ProgressActivity.downloadFile.value(true);
	}
}
