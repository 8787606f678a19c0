// Stand-in for the Tapjoy SDK's TapjoyDisplayAdNotifier: a plain replacement, not Tapjoy's code.
package com.tapjoy;

import android.view.View;

/** Display ad result, delivered later on the main looper. */
public interface TapjoyDisplayAdNotifier {

    void getDisplayAdResponse(View view);

    void getDisplayAdResponseFailed(String error);
}
