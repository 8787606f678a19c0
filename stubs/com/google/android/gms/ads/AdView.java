// Stand-in for the AdMob SDK (Google Mobile Ads) banner AdView: a plain replacement, not Google's
// code. It fetches nothing; it is a solid block labelled as an ad, and every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF1565C0);
        setTextColor(Color.WHITE);
        setText("Ad (AdMob)");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing checks that the ad unit ID and ad size were set; the Google Mobile Ads SDK throws
     * IllegalStateException when loadAd comes before them.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdMob", "banner load for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * pause and resume only log here; in the SDK they pause and resume the banner's refresh and
     * other work.
     */
    public void pause() {
        Log.d("AdMob", "banner paused");
    }

    public void resume() {
        Log.d("AdMob", "banner resumed");
    }

    /** Drops the listener, so a load still pending reports nothing. */
    public void destroy() {
        adListener = null;
    }
}
