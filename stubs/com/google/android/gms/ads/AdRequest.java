// Plain stand-in for the Google Mobile Ads AdRequest; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

public class d {
    // Plain stand-in for AdRequest.Builder.
    public static class a_2 {
        private String testDeviceId;

        public a_2() {
        }

        public a_2 b(String testDeviceId) {
            this.testDeviceId = testDeviceId;
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
