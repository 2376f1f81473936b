// Stand-in for Google Play services' vision frame, handed to the FaceDetector stand-in.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/** An image handed to a detector. */
public final class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Builds even when no bitmap was set, whereas the library's builder throws
         * IllegalStateException in that case.
         */
        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
