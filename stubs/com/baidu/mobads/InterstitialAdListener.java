// Stand-in for the Baidu Mobads SDK's InterstitialAdListener: a plain replacement, not Baidu's code.
package com.baidu.mobads;

/** Interstitial events, delivered later on the main looper. */
public interface InterstitialAdListener {

    void onAdReady();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();
}
