package com.cysatro.on_sho.imageCropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builder that starts CropImageActivity for a result with request code 6709:
 * new Crop(source).output(dest).asSquare().start(activity).
 */
public class Crop {

	/**
	 * Callers match this against requestCode in onActivityResult.
	 */
	public static final int REQUEST_CROP = 6709;
	static final String ASPECT_X = "aspect_x";
	static final String ASPECT_Y = "aspect_y";

	private Intent cropIntent;

	public Crop(Uri source) {
		// The source travels as the intent's data, and CropImageActivity reads it back with
		// getData.
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * A 1:1 aspect. Without this call the crop activity returns the whole image.
	 */
	public Crop asSquare() {
		cropIntent.putExtra(ASPECT_X, 1);
		cropIntent.putExtra(ASPECT_Y, 1);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * Uri of the cropped image in a RESULT_OK intent of the crop activity.
	 */
	public static Uri getOutput(Intent result) {
		// Null when the intent carries no output extra.
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
