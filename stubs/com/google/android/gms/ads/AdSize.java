// Stand-in for the AdMob SDK (Google Mobile Ads) AdSize: a plain replacement, not Google's code.
package com.google.android.gms.ads;

public final class AdSize {
    /** A banner as wide as its container and 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * Always 50 here, so SMART_BANNER is 50 dp high on every screen; the Google Mobile Ads SDK
     * picks 32, 50 or 90 dp by screen height.
     */
    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
