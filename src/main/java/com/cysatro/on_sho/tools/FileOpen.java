package com.cysatro.on_sho.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens a downloaded document in an app that can view its type.
 */
public class FileOpen {

	public static void openFile(Context context, File file) throws IOException {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType(file.getName()));
		// Required when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Callers see an IOException instead of ActivityNotFoundException.
			throw new IOException("No application can open " + file.getName(), e);
		}
	}

	// Android's table knows the common types; documents are mostly pdf files and photos
	private static String mimeType(String name) {
		int dot = name.lastIndexOf('.');
		// The extension after the last dot, lower-cased in a fixed locale, so "Scan.PDF" gives
		// "pdf".
		String extension = (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		if (extension.equals("pdf"))
			return "application/pdf";
		if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png"))
			return "image/*";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// Unknown extensions fall back to any type.
		return (type != null) ? type : "*/*";
	}
}
