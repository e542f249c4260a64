/*
 * Stand-in for ML Kit's InputImage (ML Kit is not served by the registries this project uses).
 * Only what the app calls: fromFilePath. It checks that the image can be read; the face detector
 * stand-in decodes it off the main thread.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    private final Context mContext;
    private final Uri mUri;

    private InputImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            if (in == null) {
                throw new IOException("Cannot open image " + imageUri);
            }
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image " + imageUri);
        }
        return new InputImage(context.getApplicationContext(), imageUri);
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mUri;
    }
}
