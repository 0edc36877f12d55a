package com.cysatro.on_sho.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens a downloaded document in an app that can view its type.
 */
public class FileOpen {

	public static void openFile(Context context, File url) throws IOException {
		if (!url.exists())
			throw new FileNotFoundException(url.getPath());

		Uri uri = Uri.fromFile(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType(url.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new IOException("No application can open " + url.getName(), e);
		}
	}

	private static String mimeType(String name) {
		int dot = name.lastIndexOf('.');
		String extension = (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);

		if (extension.equals("pdf"))
			return "application/pdf";
		if (extension.equals("doc") || extension.equals("docx"))
			return "application/msword";
		if (extension.equals("xls") || extension.equals("xlsx"))
			return "application/vnd.ms-excel";
		if (extension.equals("ppt") || extension.equals("pptx"))
			return "application/vnd.ms-powerpoint";
		if (extension.equals("rtf"))
			return "application/rtf";
		if (extension.equals("zip") || extension.equals("rar"))
			return "application/zip";
		if (extension.equals("txt"))
			return "text/plain";
		if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
				|| extension.equals("gif") || extension.equals("bmp"))
			return "image/*";
		if (extension.equals("wav") || extension.equals("mp3") || extension.equals("ogg"))
			return "audio/*";
		if (extension.equals("3gp") || extension.equals("mpg") || extension.equals("mpeg")
				|| extension.equals("mp4") || extension.equals("avi"))
			return "video/*";

		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return (type != null) ? type : "*/*";
	}
}
