// Stand-in for the Facebook Audience Network ad type: ads are a service this project does not
// rebuild.
package com.facebook.ads;

public interface Ad {
}
