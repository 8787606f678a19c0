// Stand-in for the AdMob SDK (Google Mobile Ads) AdListener: a plain replacement, not Google's code.
package com.google.android.gms.ads;

/** Ad events, delivered later on the main looper. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
