// Plain stand-in for the Google Mobile Ads OnInitializationCompleteListener; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
