// Plain stand-in for the Google Mobile Ads MobileAds; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    // Initialising has nothing to do, so it reports completion at once.
    public static void a(Context context, com.google.android.gms.ads.p.c_2 listener) {
        listener.a(new com.google.android.gms.ads.p.b_2());
    }
}
