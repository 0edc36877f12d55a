/*
 * Shows a two-choice dialog that sends the user to the camera or the gallery through the wrapped
 * Activity's startActivityForResult and then dismisses itself, so the host activity must forward
 * each onActivityResult to userSelectImage. Camera output lands in mFileTemp, while a gallery pick
 * is first resolved to a file path. In both cases decodeFile downsamples the image, it is
 * rewritten as JPEG into mFileTemp, and Crop is started with cropFilepath as output. The crop
 * result then fills imagePath and selectedImage for the getters. clearMemory recycles that bitmap
 * and deletes both files.
 */
package com.cysatro.on_sho.customDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.imageCropper.Crop;
import com.cysatro.on_sho.tools.TypeFaceSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DialogSelectImage1 extends Dialog {

	/**
	 * Request codes given to startActivityForResult and matched again by the switch in
	 * userSelectImage.
	 */
	public static final int TAKE_IMAGE_CAMERA = 15;
	public static final int PICK_IMAGE_FROM_GALLERY = 16;
	Activity activity;
	Bitmap selectedImage;
	/**
	 * Static, so every constructor call reassigns both paths and every instance reads whichever
	 * values were set last.
	 */
	private static File mFileTemp;
	private static File cropFilepath = null;
	String imagePath;

	public DialogSelectImage1(Activity context) {
		super(context);
		this.activity = context;
		CreateSavePath();
	}

	// sets path for save image
	private void CreateSavePath() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), "image.jpeg");
			cropFilepath = new File(Environment.getExternalStorageDirectory(), "cropImage" + random() + ".jpeg");
		}
		else {
			mFileTemp = new File(activity.getFilesDir(), "image.jpeg");
			cropFilepath = new File(activity.getFilesDir(), "cropImage" + random() + ".jpeg");
		}
	}

	private String random() {
		// Math.random() is in [0, 1), so this yields a double in [1, 51) as text. For example,
		// 0.45 gives 0.45 * 50 + 1 = 23.5, and the crop file becomes "cropImage23.5.jpeg".
		return String.valueOf(Math.random() * 50 + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_madarek_choice);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout linRoot = (LinearLayout) findViewById(R.id.linRoot);
		// Multiplying before dividing keeps the integer result exact enough: a 1080-pixel-wide
		// display gives 1080 * 5 / 9 = 600.
		int widthLin = G.currentActivity.getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(widthLin * 5 / 9,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linRoot.setLayoutParams(linParams);

		TextView txt = (TextView) findViewById(R.id.txtDialogImage1);
		TypeFaceSetter.setTypeFace(G.currentActivity, txt);
		txt.setText("عکس خود را انتخاب کنید");

		findViewById(R.id.txtAddFromGallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickImageFromgallery();
			}
		});

		findViewById(R.id.txtAddFromCamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TakeImageByCamera();
			}
		});
	}

	public void pickImageFromgallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		activity.startActivityForResult(photoPickerIntent, PICK_IMAGE_FROM_GALLERY);
		// The result goes to the activity, not to this dialog, so the activity must keep this
		// object and call userSelectImage on it after the dismiss.
		this.dismiss();
	}

	public void TakeImageByCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to mFileTemp, which is why the camera
		// case reads that file rather than the returned intent.
		Uri mImageCaptureUri = Uri.fromFile(mFileTemp);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		activity.startActivityForResult(intent, TAKE_IMAGE_CAMERA);
		this.dismiss();
	}

	/**
	 * Picks the internal or external MediaStore images table by storage state. It is used only by
	 * the gallery fallback lookup.
	 */
	private Uri getUri() {
		String state = Environment.getExternalStorageState();
		if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * Dispatches on requestCode. The camera and gallery cases both re-encode a downscaled copy
	 * into mFileTemp and start a square crop into cropFilepath. Only the crop result (Crop.REQUEST_CROP) sets
	 * imagePath and leaves selectedImage as the cropped bitmap. Any resultCode other than
	 * RESULT_OK is ignored.
	 */
	public void userSelectImage(int requestCode, int resultCode, Intent data) throws FileNotFoundException {
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
				case TAKE_IMAGE_CAMERA:
					// The file is decoded downsampled and then overwritten with that smaller
					// bitmap at JPEG quality 100, so the crop works on the reduced image.
					selectedImage = decodeFile(mFileTemp);
					selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(mFileTemp));
					new Crop(Uri.fromFile(mFileTemp))
							.output(Uri.fromFile(cropFilepath))
							.asSquare()
							.start(activity);
					break;
				case PICK_IMAGE_FROM_GALLERY:
					if (data != null) {
						try {
							Uri selectedImageUri = data.getData();
							if (selectedImageUri != null) {
								String[] filePathColumn = { MediaStore.Images.Media.DATA };
								// Reads the DATA column of the picked content URI to get a
								// filesystem path for decodeFile.
								Cursor cursor = activity.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
								// Move to first row
								if (cursor != null) {
									cursor.moveToFirst();
									int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
									filePath = cursor.getString(columnIndex);
									cursor.close();
								}
							}
						} catch (Exception e) {
							// fall back to looking the image up in MediaStore by its document id
							Uri originalUri = data.getData();

							Uri uri = getUri();

							// This expects a last path segment of the form "type:id", such as
							// "image:42", or the id alone, and passes the id to the _ID query.
							String id = originalUri.getLastPathSegment().replaceFirst(".*:", "");

							String[] imageColumns = { MediaStore.Images.Media.DATA };
							String imageOrderBy = null;

							// Looks up the row whose _ID equals the extracted id and takes its
							// DATA path. managedQuery leaves the cursor to the activity's
							// lifecycle.
							Cursor imageCursor = activity.managedQuery(uri, imageColumns, MediaStore.Images.Media._ID + "=" + id, null, imageOrderBy);

							if (imageCursor.moveToFirst()) {
								filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
							}

						}
					}
					// From here on the gallery image follows the same downsample, rewrite and crop
					// steps as the camera case.
					selectedImage = decodeFile(new File(filePath));
					selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(mFileTemp));
					new Crop(Uri.fromFile(mFileTemp))
							.output(Uri.fromFile(cropFilepath))
							.asSquare()
							.start(activity);

					break;
				case Crop.REQUEST_CROP:
					// result of the crop activity
					if (data != null) {
						Uri mUri = Crop.getOutput(data);
						// The crop output was set to Uri.fromFile(cropFilepath), so getPath gives
						// that file's path.
						imagePath = mUri.getPath();
						if (imagePath != null) {
							selectedImage = BitmapFactory.decodeStream(new FileInputStream(new File(imagePath)));
						}
					}
					break;
			}
		}
	}

	/**
	 * Decodes in two passes: the first sets inJustDecodeBounds so only the size is read, and the
	 * second decodes at the chosen inSampleSize. Scale doubles while both halved sides stay at
	 * least 200. For a 1600x1200 image: 800x600 gives scale 2, 400x300 gives scale 4, then 200x150
	 * stops, so the result is about 400x300. It returns null if the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 200;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	public String getSelectedImagePath() {
		return imagePath;
	}

	public Bitmap getSelectedImage() {
		return selectedImage;
	}

	/**
	 * recycle invalidates any bitmap earlier returned by getSelectedImage, so callers must be done
	 * with it first. Both temp files are then deleted if present.
	 */
	public void clearMemory() {
		if (selectedImage != null) {
			selectedImage.recycle();
			selectedImage = null;
		}
		if (mFileTemp.exists()) {
			mFileTemp.delete();
		}
		if (cropFilepath.exists()) {
			cropFilepath.delete();
		}

	}
}
