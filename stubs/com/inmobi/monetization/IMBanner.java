// Stand-in for the InMobi SDK's IMBanner: a plain replacement, not InMobi's code. A layout can hold
// it; it fetches nothing, it is a solid block labelled as an ad, and every load succeeds.
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class IMBanner extends TextView {
    private String appId;
    private IMBannerListener listener;

    public IMBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF6A1B9A);
        setTextColor(Color.WHITE);
        setText("Ad (InMobi)");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Size codes: 11 is 728x90 dp, 12 is 468x60 dp, any other 320x50 dp. */
    public void setAdSize(int sizeCode) {
        float density = getResources().getDisplayMetrics().density;
        int width = sizeCode == 11 ? 728 : sizeCode == 12 ? 468 : 320;
        int height = sizeCode == 11 ? 90 : sizeCode == 12 ? 60 : 50;
        setMinWidth(Math.round(width * density));
        setMinHeight(Math.round(height * density));
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        Log.d("InMobi", "banner load for " + appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                }
            }
        });
    }
}
