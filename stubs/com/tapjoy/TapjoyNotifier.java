// Stand-in for the Tapjoy SDK's TapjoyNotifier: a plain replacement, not Tapjoy's code.
package com.tapjoy;

/** Points balance result, delivered later on the main looper. */
public interface TapjoyNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
