// Stand-in for the Facebook Audience Network interstitial listener: ads are a service this
// project does not rebuild. The stand-in never calls it.
package com.facebook.ads;

public interface h {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
