// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: a plain replacement, not Tapjoy's code.
package com.tapjoy;

/** Connect result, delivered later on the main looper. */
public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
