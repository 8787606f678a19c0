// Stand-in for the StartApp SDK's StartAppAd: a plain replacement, not StartApp's code. A load
// always succeeds; showing a loaded ad logs it and reports it displayed and then hidden.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StartAppAd extends Ad {

    public enum AdMode {
        OVERLAY
    }

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void init(Activity activity, String devId, String appId) {
        Log.d("StartApp", "initialized for " + appId);
    }

    public void loadAd(final AdMode mode, final AdEventListener listener) {
        Log.d("StartApp", "load " + mode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void loadAd() {
        loadAd(AdMode.OVERLAY, null);
    }

    public void onResume() {
        Log.d("StartApp", "resumed");
    }

    /** Shows the loaded ad once; without one it does nothing. */
    public void showAd(final AdDisplayListener listener) {
        if (!loaded) {
            Log.d("StartApp", "no ad loaded, nothing shown");
            return;
        }
        loaded = false;
        Log.d("StartApp", "ad shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisplayed(StartAppAd.this);
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
    }

    @Override
    public void show() {
        showAd(null);
    }
}
