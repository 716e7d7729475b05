// Plain stand-in for the Google Mobile Ads AdListener; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
