// Stand-in for the Google Mobile Ads interstitial: ads are a service this project does not
// rebuild. It loads nothing and never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, whereas the library's show() displays a loaded ad full-screen.
     */
    public void show() {
    }
}
