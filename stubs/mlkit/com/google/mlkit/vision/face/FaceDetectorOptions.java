/*
 * Stand-in for ML Kit's FaceDetectorOptions (ML Kit is not served by the registries this project
 * uses). Only what the app calls; the performance mode is kept but does not change the detection.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int mPerformanceMode;

    private FaceDetectorOptions(int performanceMode) {
        mPerformanceMode = performanceMode;
    }

    public int getPerformanceMode() {
        return mPerformanceMode;
    }

    public static class Builder {

        private int mPerformanceMode = PERFORMANCE_MODE_FAST;

        public Builder setPerformanceMode(int performanceMode) {
            mPerformanceMode = performanceMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(mPerformanceMode);
        }
    }
}
