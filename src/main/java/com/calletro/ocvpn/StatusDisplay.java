/*
 * Keeps a static reference to the connection status text so any code can log and show a status
 * string; init must run before showStatus.
 */
package com.calletro.ocvpn;

import android.util.Log;
import android.widget.TextView;

public class StatusDisplay {

    static TextView statusView;
    static MainActivity activity;

    public static void init(MainActivity activity0) {
        activity = activity0;
        statusView = (TextView) activity.findViewById(R.id.connectStats);
    }

    public static void showStatus(String status) {
        Log.d("Ocvpn", "STAT: " + status);
        statusView.setText(status);
    }
}
