/*
 * Offers gallery or camera for a picture and launches the matching system screen through the
 * owning Activity. The Activity must pass its results on to userSelectImage. That method
 * downscales the chosen picture, rewrites it as a JPEG in a temp file and starts a square crop.
 * When the crop result comes back, it loads the cropped bitmap and records its path. The temp and
 * crop paths are static, so all instances share them. CreateSavePath rebuilds them whenever the
 * name changes, and clearMemory recycles the bitmap and deletes both files.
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

public class DialogSelectImage extends Dialog {

	public static final int TAKE_IMAGE_CAMERA = 15;
	public static final int PICK_IMAGE_FROM_GALLERY = 16;
	Bitmap selectedImage;
	String imageName = "image";
	Activity activity;
	/**
	 * Static: whichever instance was built or renamed last decides the paths that every instance
	 * uses.
	 */
	private static File mFileTemp;
	private static File cropFilepath = null;
	String imagePath;

	public DialogSelectImage(Activity context) {
		super(context);
		activity = context;
		CreateSavePath();

	}

	/**
	 * Uses external storage when it is mounted, otherwise the app's files directory; for the
	 * default name "image", this gives image.jpeg and cropimage.jpeg inside a subfolder.
	 */
	private void CreateSavePath() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {

			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					imageName + ".jpeg");

			cropFilepath = new File(Environment.getExternalStorageDirectory(),
					"cysatro/cysatroApp/crop" + imageName + ".jpeg");

		} else {
			mFileTemp = new File(activity.getFilesDir(), imageName + ".jpeg");

			cropFilepath = new File(activity.getFilesDir(),
					"cysatro/cysatro_app/crop" + imageName + ".jpeg");

		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_madarek_choice);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout linRoot = (LinearLayout) findViewById(R.id.linRoot);
		// The panel width comes from G.currentActivity's display rather than from this dialog's
		// activity; it is five ninths of that width.
		int width = G.currentActivity.getWindowManager().getDefaultDisplay()
				.getWidth();

		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				(width * 5 / 9), LinearLayout.LayoutParams.WRAP_CONTENT);
		linRoot.setLayoutParams(linParams);

		TextView txt = (TextView) findViewById(R.id.txtDialogImage1);
		TypeFaceSetter.setTypeFace(G.currentActivity, txt);
		txt.setText("عکس خود را انتخاب کنید");

		findViewById(R.id.txtAddFromGallery).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pickImageFromgallery();
					}
				});
		findViewById(R.id.txtAddFromCamera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TakeImageByCamera();
					}
				});

	}

	public void pickImageFromgallery() {// open gellary to select image
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		activity.startActivityForResult(photoPickerIntent,
				PICK_IMAGE_FROM_GALLERY);
		// The dialog closes at once; the picked image arrives later through the Activity's result
		// callback.
		dismiss();
	}

	public void TakeImageByCamera() {// select image by camera
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image into mFileTemp, so the TAKE_IMAGE_CAMERA case reads
		// that file rather than the returned intent.
		Uri mImageCaptureUri = Uri.fromFile(mFileTemp);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		activity.startActivityForResult(intent, TAKE_IMAGE_CAMERA);
		dismiss();
	}

	private Uri getUri() {
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, the internal MediaStore table is used.
		if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	public void userSelectImage(int requestCode, int resultCode, Intent data)
			throws FileNotFoundException {// when user taked photo from camera
											// or gellary
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
			case TAKE_IMAGE_CAMERA:

				// The photo is downscaled and then written back over the same temp file at quality
				// 100 before cropping.
				selectedImage = decodeFile(mFileTemp);
				if (selectedImage == null) throw new FileNotFoundException("cannot read " + mFileTemp);
				selectedImage.compress(Bitmap.CompressFormat.JPEG, 100,
						new FileOutputStream(mFileTemp));
				new Crop(Uri.fromFile(mFileTemp))
						.output(Uri.fromFile(cropFilepath)).asSquare()
						.start(activity);

				break;

			case PICK_IMAGE_FROM_GALLERY:

				if (data != null) {
					try {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) {
							// The DATA column holds the file system path of the picked image.
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							Cursor cursor = activity.getContentResolver()
									.query(selectedImageUri, filePathColumn,
											null, null, null);
							// Move to first row
							if (cursor != null) {
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								filePath = cursor.getString(columnIndex);
								cursor.close();
							}
						}

					} catch (Exception e) {

						// This fallback runs only if the query above throws.
						Uri originalUri = data.getData();
						Uri uri = getUri();

						String[] projection = { MediaStore.Images.Media.DATA };

						// the last path segment holds "type:id", or the id alone
						String selectedImagePath = originalUri
								.getLastPathSegment().replaceFirst(".*:", "");

						// look the file up again in MediaStore by its id
						String selection = MediaStore.Images.Media._ID + "=?";
						String[] selectionArgs = { selectedImagePath };
						String imageOrderBy = null;
						// managedQuery ties the cursor to the activity's lifecycle, so it is not
						// closed here.
						Cursor imageCursor = activity.managedQuery(uri,
								projection, selection, selectionArgs,
								imageOrderBy);

						int picColumnIndex;
						if (imageCursor.moveToFirst()) {
							picColumnIndex = imageCursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							filePath = imageCursor.getString(picColumnIndex);
						}
					}
				}

				// filePath stays null if there is no data or neither lookup found a row.
				if (filePath == null) throw new FileNotFoundException("no path for the picked image");
				selectedImage = decodeFile(new File(filePath));
				if (selectedImage == null) throw new FileNotFoundException("cannot read " + filePath);

				selectedImage.compress(Bitmap.CompressFormat.JPEG, 100,
						new FileOutputStream(mFileTemp));

				new Crop(Uri.fromFile(mFileTemp))
						.output(Uri.fromFile(cropFilepath)).asSquare()
						.start(activity);

				break;
			case Crop.REQUEST_CROP:
				// The crop output is loaded at full size with no downscaling, and its path becomes
				// the value of getSelectedImagePath.
				if (data != null) {
					Uri selectedImage = Crop.getOutput(data);

					imagePath = selectedImage.getPath();
					if (imagePath != null)
						this.selectedImage = BitmapFactory
								.decodeStream(new FileInputStream(new File(
										imagePath)));
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
	 * sample size. The scale keeps doubling while both halved sides are still at least 200; for
	 * example, 1600x1200 stops at scale 4, which gives about 400x300. A missing file returns null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 200;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int scale = 1;
			while ((o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight
					/ scale / 2 >= IMAGE_MAX_SIZE)) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);

		} catch (FileNotFoundException e) {
		}
		return b;
	}

	public String getSelectedImagePath() {
		return imagePath;
	}

	public Bitmap getSelectedImage() {
		return selectedImage;
	}

	/**
	 * Renaming rebuilds both shared paths, so it should happen before a picture is taken or
	 * picked.
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
		CreateSavePath();
	}

	/**
	 * The bitmap is recycled before the reference is dropped, and only files that exist are
	 * deleted.
	 */
	public void clearMemory() {
		if (selectedImage != null) {
			selectedImage.recycle();
			selectedImage = null;
		}
		if (mFileTemp.exists())
			mFileTemp.delete();
		if (cropFilepath.exists())
			cropFilepath.delete();
	}

}
