// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: a plain replacement, not Tapjoy's code.
package com.tapjoy;

/** Spend result, delivered later on the main looper. */
public interface TapjoySpendPointsNotifier {

    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
