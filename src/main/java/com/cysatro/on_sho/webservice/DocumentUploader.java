package com.cysatro.on_sho.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.cysatro.on_sho.classes.Document;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a medical document; the request itself is RequestManager.uploadUserDocuments.
 */
public class DocumentUploader {

    public DocumentUploader(Context context) {
    }

    /**
     * Returns 1 on success, 0 when the login is no longer valid, -1 on a file or network error or
     * when the server refuses the file.
     */
    public int uploadUserDocuments(Document document) {
        return RequestManager.uploadUserDocuments(document);
    }

    /**
     * JPEG bytes of the bitmap as a base64 string.
     */
    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the largest bytes, and base64 adds about a third more.
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // DEFAULT inserts line breaks into the encoded string.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
