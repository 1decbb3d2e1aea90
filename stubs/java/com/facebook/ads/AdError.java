// Stand-in for the Facebook Audience Network error: the only one given here is "no fill".
package com.facebook.ads;

/**
 * No getErrorCode or getErrorMessage here, unlike Audience Network's AdError.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
