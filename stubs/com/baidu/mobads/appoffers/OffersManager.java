// Stand-in for the Baidu Mobads SDK's offer-wall OffersManager: a plain replacement, not Baidu's
// code. It contacts no server: the offer wall shows nothing and the points balance is kept here,
// starting at 0.
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class OffersManager {
    private static int points;
    private static PointsChangeListener listener;

    private OffersManager() {
    }

    public static void setAppSid(String appSid) {
        Log.d("Baidu", "offers app sid " + appSid);
    }

    public static void setAppSec(String appSec) {
        Log.d("Baidu", "offers app secret set");
    }

    public static void showOffers(Context context) {
        Log.d("Baidu", "offer wall requested; the stand-in shows nothing");
    }

    public static void setPointsChangeListener(PointsChangeListener pointsChangeListener) {
        listener = pointsChangeListener;
    }

    public static int getPoints(Context context) {
        return points;
    }

    /** Returns false when amount exceeds the balance; otherwise lowers it and returns true. */
    public static boolean subPoints(Context context, int amount) {
        if (amount > points) {
            return false;
        }
        points -= amount;
        reportPoints();
        return true;
    }

    /** Test-only: stands for points the user earned on the offer wall. Only tests call this. */
    public static void addPointsForTest(int amount) {
        points += amount;
        reportPoints();
    }

    private static void reportPoints() {
        final int total = points;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPointsChanged(total);
                }
            }
        });
    }
}
