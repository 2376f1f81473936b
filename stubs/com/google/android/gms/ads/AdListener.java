// Stand-in for the Google Mobile Ads listener: ads are a service this project does not rebuild.
package com.google.android.gms.ads;

/** Ad events. The stand-in never calls them. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
