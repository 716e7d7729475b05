// Plain stand-in for the Google Mobile Ads InterstitialAd; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    // AdRequest.ERROR_CODE_NO_FILL
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private b_2 listener;
    private int showCount;

    public g(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    // Loads the ad: with no ad server the load fails with "no fill", reported on the main looper.
    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(ERROR_CODE_NO_FILL));
    }

    // Shows the ad: there is nothing to show, so it only counts the call.
    public void b() {
        showCount++;
    }

    // For tests.
    public b_2 getAdListener() {
        return listener;
    }

    // For tests.
    public int getShowCount() {
        return showCount;
    }
}
