/*
 * Throttles server-list reloads. A call within 30 seconds of the last completed load is served
 * from the loader's cache after a short delay; otherwise a fresh load starts at once, and
 * onListLoaded restarts the window.
 */
package com.calletro.ocvpn;

import android.os.Handler;
import android.util.Log;

import java.util.Collection;
import java.util.Random;

public class ServerRefresher {
    MainActivity activity;
    Random random;
    long lastRefresh;

    public ServerRefresher(MainActivity activity) {
        this.activity = activity;
        // Starting exactly 30 seconds back sends the first refresh down the fresh path, because
        // the difference is not below 30000.
        lastRefresh = System.currentTimeMillis() - 30*1000;
        random = new Random();
    }

    public void refresh() {
        activity.refreshServers();
        if (System.currentTimeMillis() - lastRefresh < 30*1000) {
            Log.d("Ocvpn", "will refresh list from cache");
            Handler handler = new Handler();
            // The Handler binds to the calling thread's Looper, so refresh must run on a thread
            // that has one; the delay is 2 to 5 milliseconds.
            handler.postDelayed(new java.lang.Runnable() {
                @Override
                public void run() {
                    ServerListLoader.start(activity, ServerRefresher.this, true);
                }
            }, random.nextInt(4) + 2);
        } else {
            ServerListLoader.start(activity, ServerRefresher.this, false);
        }
    }

    public void onListLoaded(Collection<? extends VpnServer> servers) {
        Log.d("Ocvpn", "get list Done, total: " + servers.size());
        activity.onServersLoaded(servers);
        lastRefresh = System.currentTimeMillis();
    }
}
