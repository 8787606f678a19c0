// Stand-in for the StartApp SDK's AdEventListener: a plain replacement, not StartApp's code.
package com.startapp.android.publish;

/** Load results, delivered later on the main looper. */
public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
