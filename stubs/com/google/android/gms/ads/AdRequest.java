// Stand-in for the AdMob SDK (Google Mobile Ads) AdRequest: a plain replacement, not Google's code.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
