// Plain stand-in for the Google Mobile Ads AdListener; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

public abstract class b_2 {
    // The ad was closed.
    public void a() {
    }

    // The ad failed to load.
    public void a(int errorCode) {
    }

    // The ad was loaded.
    public void d() {
    }
}
