/*
 * Stand-in for ML Kit's FaceDetection (ML Kit is not served by the registries this project uses).
 * It hands the detection to OpenCV (org.openpnp:opencv, whose jar carries the native library for
 * Linux on x86_64 and Arm) with the frontal face Haar cascade of Debian's package opencv-data.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceDetection {

    private static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    // longest side of the copy that is searched
    private static final int MAX_DETECTION_SIZE = 1280;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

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
        byte[] bytes;
        try (InputStream in = image.getContext().getContentResolver().openInputStream(image.getUri())) {
            bytes = in == null ? new byte[0] : in.readAllBytes();
        }
        Mat gray = Imgcodecs.imdecode(new MatOfByte(bytes), Imgcodecs.IMREAD_GRAYSCALE);
        if (gray.empty()) {
            throw new IOException("Cannot decode image " + image.getUri());
        }
        double scale = Math.max(1, Math.max(gray.width(), gray.height()) / (double) MAX_DETECTION_SIZE);
        Imgproc.resize(gray, gray, new Size(gray.width() / scale, gray.height() / scale), 0, 0, Imgproc.INTER_AREA);
        Imgproc.equalizeHist(gray, gray);

        CascadeClassifier classifier = new CascadeClassifier();
        if (!classifier.load(CASCADE)) {
            throw new IOException("Cannot load " + CASCADE);
        }
        MatOfRect found = new MatOfRect();
        // as ML Kit's default minimum face size: a tenth of the image
        double min = Math.min(gray.width(), gray.height()) / 10.0;
        classifier.detectMultiScale(gray, found, 1.1, 6, 0, new Size(min, min), new Size());

        List<Face> faces = new ArrayList<>();
        for (org.opencv.core.Rect box : found.toArray()) {
            faces.add(new Face(new Rect((int) Math.round(box.x * scale), (int) Math.round(box.y * scale),
                    (int) Math.round((box.x + box.width) * scale), (int) Math.round((box.y + box.height) * scale))));
        }
        return faces;
    }
}
