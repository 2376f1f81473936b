// Stand-in for Google Play services' detected face, made by the FaceDetector stand-in.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/** A face found in a frame: its box's top-left corner, width and height. */
public final class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    Face(PointF position, float width, float height, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Holds only eye centres, whereas the library also gives nose, mouth, cheek and ear points.
     */
    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
