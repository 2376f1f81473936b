// Stand-in for Google Play services' face landmark, made by the FaceDetector stand-in.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/** A point on a face; this stand-in gives the centre of an eye. */
public final class Landmark {
    /**
     * Has no getType, unlike the library's Landmark.
     */
    private final PointF position;

    Landmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
