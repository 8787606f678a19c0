// Stand-in for the Baidu Mobads SDK's InterstitialAd: a plain replacement, not Baidu's code. A load
// always succeeds; showing a ready ad logs it and reports it presented and then dismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Shows the ready ad once; without one it does nothing. */
    public void showAd(Activity activity) {
        if (!ready) {
            Log.d("Baidu", "interstitial not ready, nothing shown");
            return;
        }
        ready = false;
        Log.d("Baidu", "interstitial shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdPresent();
                    listener.onAdDismissed();
                }
            }
        });
    }
}
