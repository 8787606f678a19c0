// Stand-in for the Baidu Mobads SDK's offer-wall PointsChangeListener: a plain replacement, not
// Baidu's code.
package com.baidu.mobads.appoffers;

/** Hears the new points total, later on the main looper. */
public interface PointsChangeListener {

    void onPointsChanged(int total);
}
