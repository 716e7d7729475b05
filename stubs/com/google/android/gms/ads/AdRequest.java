// Plain stand-in for the Google Mobile Ads AdRequest; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads;

public class AdRequest {
    // Plain stand-in for AdRequest.Builder.
    public static class Builder {
        private String testDeviceId;

        public Builder() {
        }

        public Builder addTestDevice(String testDeviceId) {
            this.testDeviceId = testDeviceId;
            return this;
        }

        /**
         * The test device id is dropped here. The real builder carries it into the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
