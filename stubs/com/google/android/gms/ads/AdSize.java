// Stand-in for the Google Mobile Ads banner size: ads are a service this project does not rebuild.
package com.google.android.gms.ads;

/**
 * Lacks the library's BANNER constant and its getWidth and getHeight.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
