// Stand-in for the AdMob SDK (Google Mobile Ads) InterstitialAd: a plain replacement, not Google's
// code. A load always succeeds; showing logs the ad as shown and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no check for an ad unit ID; the Google Mobile Ads SDK throws IllegalStateException
     * when loadAd is called before setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdMob", "interstitial load for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; without one it does nothing. */
    public void show() {
        if (!loaded) {
            Log.d("AdMob", "interstitial not loaded, nothing shown");
            return;
        }
        loaded = false;
        Log.d("AdMob", "interstitial shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("AdMob", "interstitial closed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
