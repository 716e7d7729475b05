// Plain stand-in for the Google Mobile Ads AdView (banner); there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Loads the banner: with no ad server it only keeps the request.
    public void loadAd(AdRequest request) {
        // No listener is ever told of a result. The real AdView reports each load to its
        // AdListener.
        this.request = request;
    }
}
