// Stand-in for the Google Mobile Ads listener: ads are a service this project does not rebuild.
package com.google.android.gms.ads;

/** Ad events: a() closed, b() failed, c() loaded. The stand-in never calls them. */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
