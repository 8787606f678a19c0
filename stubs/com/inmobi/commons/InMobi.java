// Stand-in for the InMobi SDK's InMobi entry point: a plain replacement, not InMobi's code.
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
        Log.d("InMobi", "initialized for " + appId);
    }
}
