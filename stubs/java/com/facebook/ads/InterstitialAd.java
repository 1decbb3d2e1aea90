// Stand-in for the Facebook Audience Network interstitial (an ad service that can't be had here):
// no ad ever loads. loadAd() answers the listener with a no-fill error, and isAdLoaded() stays false;
// destroy() drops the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Called synchronously inside loadAd(), where the real SDK answers asynchronously.
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
