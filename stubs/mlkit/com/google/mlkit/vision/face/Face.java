/*
 * Stand-in for ML Kit's Face (ML Kit is not served by the registries this project uses).
 * Only what the app calls: getBoundingBox.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect mBoundingBox;

    Face(Rect boundingBox) {
        mBoundingBox = boundingBox;
    }

    /**
     * The face box in pixels of the full-size image; a fresh copy the caller may change.
     */
    public Rect getBoundingBox() {
        return new Rect(mBoundingBox);
    }
}
