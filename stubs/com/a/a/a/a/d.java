// Stand-in for the Play in-app billing helper, not the real one. It talks to no store and answers
// unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends as cancelled
// without starting any activity. Results reach the listeners later on the main looper, never
// inside the call that asked. Only a test's own call (testOnlyAddPurchase) puts a purchase in.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d {

    /** One consume finished. */
    public interface a {
        void a(g purchase, com.a.a.a.a.e result);
    }

    /** Several consumes finished. */
    public interface b {
        void a(List<g> purchases, List<com.a.a.a.a.e> results);
    }

    /** A purchase flow finished. */
    public interface c {
        void a(com.a.a.a.a.e result, g purchase);
    }

    /** Setup finished. */
    public interface d_2 {
        void a(com.a.a.a.a.e result);
    }

    /** An inventory query finished. */
    public interface e {
        void a(com.a.a.a.a.e result, f inventory);
    }

    // The purchases the account owns, shared by every helper like the store's account would be.
    private static final List<g> owned = new ArrayList<g>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;
    private int requestsUnderWay = 0;

    /**
     * The context and key are ignored, while the real helper keeps the application context and
     * uses the key to verify purchase signatures.
     */
    public d(Context context, String key) {
    }

    /**
     * For tests only: makes the next inventory queries hold a purchase of this SKU in state 0
     * with this payload and token, until it is consumed. The app itself never calls this.
     */
    public static void testOnlyAddPurchase(String sku, String payload, String token) {
        owned.add(new g(sku, 0, payload, token));
    }

    private void deliver(final Runnable result) {
        if (disposed) return;
        requestsUnderWay++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestsUnderWay--;
                if (!disposed) result.run();
            }
        });
    }

    /** Starts setup. */
    public void a(final d_2 listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.a(new com.a.a.a.a.e(0, "Setup successful."));
            }
        });
    }

    /** Whether setup is done. */
    public boolean d() {
        return setupDone;
    }

    /** Whether one of this helper's requests is under way. */
    public boolean c() {
        return requestsUnderWay > 0;
    }

    /** Queries the inventory, with details for these SKUs when querySkuDetails is true. */
    public void a(final boolean querySkuDetails, final List<String> skus, final e listener) {
        final List<String> queried = querySkuDetails && skus != null
                ? new ArrayList<String>(skus) : new ArrayList<String>();
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.a.a.a.a.e(0, "Inventory refresh successful."), new f(queried, owned));
            }
        });
    }

    /** Disposes of the helper: nothing more is delivered. */
    public void a() {
        disposed = true;
        setupDone = false;
        requestsUnderWay = 0;
        handler.removeCallbacksAndMessages(null);
    }

    private static com.a.a.a.a.e consume(g purchase) {
        if (owned.remove(purchase)) {
            return new com.a.a.a.a.e(0, "Successful consume of sku " + purchase.b());
        }
        return new com.a.a.a.a.e(8, "Item not owned: " + purchase.b());
    }

    /** Consumes one purchase. */
    public void a(final g purchase, final a listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.a(purchase, consume(purchase));
            }
        });
    }

    /** Consumes several purchases. */
    public void a(final List<g> purchases, final b listener) {
        final List<g> toConsume = new ArrayList<g>(purchases);
        deliver(new Runnable() {
            @Override
            public void run() {
                List<com.a.a.a.a.e> results = new ArrayList<com.a.a.a.a.e>();
                for (g purchase : toConsume) {
                    results.add(consume(purchase));
                }
                listener.a(toConsume, results);
            }
        });
    }

    /** Handles an activity result; no purchase activity is ever started, so none is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        // The real helper returns true for its own flow's request code and handles the result
        // there.
        return false;
    }

    /** Starts a purchase flow, which ends as cancelled by the user. */
    public void a(Activity activity, String sku, int requestCode, final c listener, String payload) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.a.a.a.a.e(1, "User canceled."), null);
            }
        });
    }
}
