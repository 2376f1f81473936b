// Stand-in for the Facebook Audience Network ad error: ads are a service this project does not
// rebuild.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the library's AdError with getErrorCode and getErrorMessage.
 */
public final class AdError {
}
