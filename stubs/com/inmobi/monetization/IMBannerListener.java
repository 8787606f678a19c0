// Stand-in for the InMobi SDK's IMBannerListener: a plain replacement, not InMobi's code.
package com.inmobi.monetization;

import java.util.Map;

/** Banner events, delivered later on the main looper. */
public interface IMBannerListener {

    void onBannerRequestSucceeded(IMBanner banner);

    void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);

    void onBannerInteraction(IMBanner banner, Map<String, String> params);

    void onShowBannerScreen(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onLeaveApplication(IMBanner banner);
}
