// Stand-in for the Google Mobile Ads SDK's ad request: it carries nothing, as no ad is loaded.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
