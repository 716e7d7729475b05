// Plain stand-in for the Google Mobile Ads InterstitialAd; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    // AdRequest.ERROR_CODE_NO_FILL
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener listener;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Loads the ad: with no ad server the load fails with "no fill", reported on the main looper.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    // Shows the ad: there is nothing to show, so it only counts the call.
    public void show() {
        showCount++;
    }

    public AdListener getAdListener() {
        return listener;
    }

    // For tests.
    public int getShowCount() {
        return showCount;
    }
}
