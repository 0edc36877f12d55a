/*
 * Reads the source Uri, the output Uri and an optional aspect from the intent Crop builds, decodes
 * the source, cuts the largest centred part with that aspect, writes it to the output as JPEG at
 * quality 90 and finishes at once. The result is RESULT_OK with the output Uri only when every
 * step succeeds.
 */
package com.cysatro.on_sho.imageCropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the centre of the source image (square for asSquare) into the output Uri as JPEG and
 * returns RESULT_OK with the output Uri. It has no screen: it finishes in onCreate.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri source = intent.getData();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Defaults to 0 when absent, which centreCrop takes as no aspect and keeps the whole
		// image.
		int aspectX = intent.getIntExtra(Crop.ASPECT_X, 0);
		int aspectY = intent.getIntExtra(Crop.ASPECT_Y, 0);

		// Set first, so a missing Uri, a failed decode or an IOException leaves the caller a
		// cancel result.
		setResult(RESULT_CANCELED);
		if (source != null && output != null) {
			try {
				Bitmap bitmap = decode(source);
				// decodeStream returns null for data it cannot read; throwing sends that case down
				// the same cancel path.
				if (bitmap == null)
					throw new IOException("Cannot decode " + source);
				save(centreCrop(bitmap, aspectX, aspectY), output);
				setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private Bitmap decode(Uri source) throws IOException {
		InputStream in = openInput(source);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Largest centred part with the aspect aspectX:aspectY; the whole image without an aspect.
	 */
	private Bitmap centreCrop(Bitmap bitmap, int aspectX, int aspectY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (aspectX <= 0 || aspectY <= 0)
			return bitmap;

		int cropWidth = width;
		// Example: a 400x300 image at 1:1 gives cropHeight 400, which is over 300, so the crop
		// becomes 300x300 at offset (50,0). The long cast keeps width*aspectY from overflowing
		// int.
		int cropHeight = (int) ((long) width * aspectY / aspectX);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = (int) ((long) height * aspectX / aspectY);
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	private void save(Bitmap bitmap, Uri output) throws IOException {
		OutputStream out;
		// File Uris are written directly, with missing parent folders created; other schemes go
		// through the ContentResolver, whose null stream becomes an IOException.
		if (ContentResolver.SCHEME_FILE.equals(output.getScheme())) {
			File file = new File(output.getPath());
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(file);
		} else {
			out = getContentResolver().openOutputStream(output);
			if (out == null)
				throw new IOException("Cannot write " + output);
		}
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("Cannot encode " + output);
		} finally {
			out.close();
		}
	}

	private InputStream openInput(Uri source) throws IOException {
		if (ContentResolver.SCHEME_FILE.equals(source.getScheme()))
			return new FileInputStream(source.getPath());
		InputStream in = getContentResolver().openInputStream(source);
		if (in == null)
			throw new IOException("Cannot read " + source);
		return in;
	}
}
