// Stand-in for the Tapjoy SDK's TapjoyFullScreenAdNotifier: a plain replacement, not Tapjoy's code.
package com.tapjoy;

/** Full-screen ad result, delivered later on the main looper. */
public interface TapjoyFullScreenAdNotifier {

    void getFullScreenAdResponse();

    void getFullScreenAdResponseFailed(int error);
}
