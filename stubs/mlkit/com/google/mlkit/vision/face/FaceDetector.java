/*
 * Stand-in for ML Kit's FaceDetector (ML Kit is not served by the registries this project uses).
 * Only what the app calls: process.
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface FaceDetector {

    /**
     * Detects the faces off the main thread. Listeners added without an executor run on the main
     * thread; a failure carries an exception with a message.
     */
    Task<List<Face>> process(InputImage image);
}
