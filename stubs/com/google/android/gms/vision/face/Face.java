// Stand-in for Google Play services' detected face, which no registry here serves.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/** A face found in a frame: its box's top-left corner, width b() and height c(). */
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

    public float b() {
        return width;
    }

    public float c() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
