/*
 * Plays the video at the URL passed under TAG_CLIP_LINK in a VideoView with standard media
 * controls. A cancelable progress dialog stays up until the player is prepared, and the prepared
 * listener then closes it and starts playback.
 */
package com.cysatro.on_sho;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayerActivity extends Activity {
	public static final String TAG_CLIP_LINK = "cliplink";
	private String clipUrl;
	private VideoView videoView;
	ProgressDialog dialog;

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player);
		clipUrl = getIntent().getStringExtra(TAG_CLIP_LINK);
		videoView = (VideoView) findViewById(R.id.videoView);
		dialog = new ProgressDialog(PlayerActivity.this);
		dialog.setMessage(getString(R.string.get_information));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.show();
		// A null or malformed link throws here and is only printed, so the player never prepares
		// and the dialog stays until the user dismisses it.
		try {
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			Uri videoUri = Uri.parse(clipUrl);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(videoUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoView.requestFocus();
		// Playback starts only here, once the player is prepared, and the loading dialog closes at
		// the same moment.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				dialog.dismiss();
				videoView.start();
			}
		});
	}
}
