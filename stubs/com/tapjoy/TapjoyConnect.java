// Stand-in for the Tapjoy SDK's TapjoyConnect: a plain replacement, not Tapjoy's code. It contacts
// no server: connecting always succeeds, a display ad is a solid view labelled as an ad, the offer
// wall shows nothing, and the points balance is kept here, starting at 0.
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

public class TapjoyConnect {
    private static final String CURRENCY_NAME = "Points";
    private static TapjoyConnect instance;
    private static int points;
    private boolean fullScreenAdReady;

    private TapjoyConnect() {
    }

    /** The instance exists once the connect has succeeded; null before. */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, Object> flags,
                                            final TapjoyConnectNotifier notifier) {
        Log.d("Tapjoy", "connect for " + appId);
        // The real connect is a network round trip; this one answers a second later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (instance == null) {
                    instance = new TapjoyConnect();
                }
                notifier.connectSuccess();
            }
        }, 1000);
    }

    /** Test-only: stands for points the user earned on the offer wall. Only tests call this. */
    public static void addTapPointsForTest(int amount) {
        points += amount;
    }

    public void getTapPoints(final TapjoyNotifier notifier) {
        post(new Runnable() {
            @Override
            public void run() {
                notifier.getUpdatePoints(CURRENCY_NAME, points);
            }
        });
    }

    /** Fails when amount exceeds the balance; otherwise lowers it and reports the new total. */
    public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
        post(new Runnable() {
            @Override
            public void run() {
                if (amount > points) {
                    notifier.getSpendPointsResponseFailed("balance " + points + " is below " + amount);
                } else {
                    points -= amount;
                    notifier.getSpendPointsResponse(CURRENCY_NAME, points);
                }
            }
        });
    }

    public void getDisplayAd(final Context context, final TapjoyDisplayAdNotifier notifier) {
        post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(0xFF2E7D32);
                view.setTextColor(Color.WHITE);
                view.setText("Ad (Tapjoy)");
                notifier.getDisplayAdResponse(view);
            }
        });
    }

    public void getDisplayAdWithCurrencyID(Context context, String currencyId,
                                           TapjoyDisplayAdNotifier notifier) {
        Log.d("Tapjoy", "display ad for currency " + currencyId);
        getDisplayAd(context, notifier);
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.d("Tapjoy", "display ad auto refresh " + enable);
    }

    public void getFullScreenAdWithCurrencyID(String currencyId,
                                              final TapjoyFullScreenAdNotifier notifier) {
        Log.d("Tapjoy", "full-screen ad for currency " + currencyId);
        post(new Runnable() {
            @Override
            public void run() {
                fullScreenAdReady = true;
                notifier.getFullScreenAdResponse();
            }
        });
    }

    /** Shows the fetched full-screen ad once; without one it does nothing. */
    public void showFullScreenAd() {
        if (fullScreenAdReady) {
            fullScreenAdReady = false;
            Log.d("Tapjoy", "full-screen ad shown and closed");
        } else {
            Log.d("Tapjoy", "no full-screen ad fetched, nothing shown");
        }
    }

    public void showOffers() {
        Log.d("Tapjoy", "offer wall requested; the stand-in shows nothing");
    }

    public void appPause() {
        Log.d("Tapjoy", "app paused");
    }

    public void appResume() {
        Log.d("Tapjoy", "app resumed");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
