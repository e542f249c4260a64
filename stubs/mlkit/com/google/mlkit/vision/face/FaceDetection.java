/*
 * Stand-in for ML Kit's FaceDetection (ML Kit is not served by the registries this project uses).
 * Detecting faces is beyond a stand-in: the work goes to the platform's android.media.FaceDetector
 * where that runs, otherwise no face is found. It never invents a face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceDetection {

    private static final int MAX_FACES = 10;
    // longest side of the copy that is searched
    private static final int MAX_DETECTION_SIZE = 1280;

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return image -> {
            TaskCompletionSource<List<Face>> taskCompletionSource = new TaskCompletionSource<>();
            new Thread(() -> {
                try {
                    taskCompletionSource.setResult(detect(image));
                } catch (Exception | OutOfMemoryError e) {
                    taskCompletionSource.setException(new Exception("Face detection failed: " + e, e));
                }
            }, "face-detection").start();
            return taskCompletionSource.getTask();
        };
    }

    private static List<Face> detect(InputImage image) throws IOException {
        // decode a smaller copy in RGB_565, which the platform detector needs
        int sampleSize = 1;
        while (Math.max(image.getWidth(), image.getHeight()) / sampleSize > MAX_DETECTION_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try (InputStream in = image.getContext().getContentResolver().openInputStream(image.getUri())) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + image.getUri());
        }
        float scaleX = image.getWidth() / (float) bitmap.getWidth();
        float scaleY = image.getHeight() / (float) bitmap.getHeight();
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }
        // the platform detector needs an even width
        if (bitmap.getWidth() % 2 != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
        }

        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count;
        try {
            count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
        } catch (LinkageError e) {
            Log.w("FaceDetection", "platform face detector not available, no faces found: " + e);
            count = 0;
        }

        List<Face> faces = new ArrayList<>();
        PointF midPoint = new PointF();
        for (int i = 0; i < count; i++) {
            if (found[i] == null) {
                continue;
            }
            // The platform gives the point between the eyes and the eye distance; the box spans
            // the head around it (2.5 eye distances wide, 3 high, mostly below the eyes).
            found[i].getMidPoint(midPoint);
            float eyesDistance = found[i].eyesDistance();
            faces.add(new Face(new Rect(
                    Math.round((midPoint.x - 1.25f * eyesDistance) * scaleX),
                    Math.round((midPoint.y - 1.2f * eyesDistance) * scaleY),
                    Math.round((midPoint.x + 1.25f * eyesDistance) * scaleX),
                    Math.round((midPoint.y + 1.8f * eyesDistance) * scaleY))));
        }
        return faces;
    }
}
