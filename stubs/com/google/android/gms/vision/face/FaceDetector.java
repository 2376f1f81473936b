// Stand-in for Google Play services' face detector. The served package only hands the finding to
// a module of the Play services app, which no machine here has, so its detector never works here.
// This one hands it to OpenCV's Haar cascades (the frontal-face one, and the eye one for landmarks).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;

public final class FaceDetector {
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;
    private static final int MIN_NEIGHBORS = 5;

    private final CascadeClassifier faceCascade;
    /** Null when no landmarks were asked for. */
    private final CascadeClassifier eyeCascade;

    private FaceDetector(boolean landmarks) {
        faceCascade = loadCascade("haarcascade_frontalface_alt2.xml");
        eyeCascade = landmarks ? loadCascade("haarcascade_eye.xml") : null;
    }

    /** The cascade from OpenCV's native jar, or null when it can't be had. */
    private static CascadeClassifier loadCascade(String name) {
        try {
            String resource = "/org/bytedeco/opencv/" + Loader.getPlatform()
                    + "/share/opencv4/haarcascades/" + name;
            CascadeClassifier cascade = new CascadeClassifier(Loader.cacheResource(resource).getAbsolutePath());
            return cascade.empty() ? null : cascade;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** True once the face cascade has loaded. */
    public boolean isOperational() {
        return faceCascade != null;
    }

    /** The faces in the frame, keyed by their order of finding. */
    public SparseArray<Face> detect(Frame frame) {
        Mat gray = grayMat(frame.getBitmap());
        RectVector found = new RectVector();
        // Unlike the library's model, the frontal-face cascade finds only faces turned towards the
        // camera that are at least 30 by 30 pixels. The image is scanned at sizes 10% apart, and a
        // box is kept only when 5 neighbouring hits agree.
        faceCascade.detectMultiScale(gray, found, 1.1, MIN_NEIGHBORS, 0, new Size(30, 30), new Size());
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < found.size(); i++) {
            Rect box = found.get(i);
            // Keys run 0, 1, 2 in the order the cascade found the faces, rather than being face
            // ids as in the library.
            faces.append(i, new Face(new PointF(box.x(), box.y()), box.width(), box.height(), findEyes(gray, box)));
        }
        return faces;
    }

    /** Centres of the eyes found in the upper half of the face box. */
    private List<Landmark> findEyes(Mat gray, Rect box) {
        List<Landmark> eyes = new ArrayList<>();
        if (eyeCascade == null) {
            return eyes;
        }
        // Eyes are sought only in the top half of the face box, and their centres are moved back
        // into picture coordinates. For example, an eye at x 10 with width 20, inside a face at x
        // 100, gives x 120.
        Mat upperFace = new Mat(gray, new Rect(box.x(), box.y(), box.width(), box.height() / 2));
        RectVector found = new RectVector();
        eyeCascade.detectMultiScale(upperFace, found, 1.1, MIN_NEIGHBORS, 0, new Size(), new Size());
        for (int i = 0; i < found.size(); i++) {
            Rect eye = found.get(i);
            eyes.add(new Landmark(new PointF(box.x() + eye.x() + eye.width() / 2f,
                    box.y() + eye.y() + eye.height() / 2f)));
        }
        return eyes;
    }

    private static Mat grayMat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] gray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            gray[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        Mat mat = new Mat(height, width, CV_8UC1);
        mat.data().put(gray);
        return mat;
    }

    public void release() {
        if (faceCascade != null) {
            faceCascade.close();
        }
        if (eyeCascade != null) {
            eyeCascade.close();
        }
    }

    public static class Builder {
        private int landmarkType;

        public Builder(Context context) {
        }

        /** Tracking across frames: single pictures need none. */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        /** Landmark type: 0 none, any other finds the eyes. */
        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        /** Classification type (smiling, eyes open): not given by this stand-in. */
        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(landmarkType != 0);
        }
    }
}
