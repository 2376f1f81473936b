// Stand-in for the Facebook Audience Network interstitial: ads are a service this project does
// not rebuild. It loads nothing and never has an ad to show.
package com.facebook.ads;

import android.content.Context;

public final class g implements a_2 {
    private final String placementId;
    private h listener;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(h listener) {
        this.listener = listener;
    }

    /** Loads an ad: the stand-in loads none. */
    public void a() {
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void c() {
    }
}
