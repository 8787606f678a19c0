/*
 * Runs the in-app purchase flow for MainActivity. setupBilling builds billingHelper and registers
 * this object for the setup callback, and a successful setup queries the three VIP SKUs. The query
 * callback collects the items whose c() is 0, sends them in one batch call, and then hands the
 * inventory to activity.onInventory. Single and batch results both go to
 * ConsumeChecker.checkConsume. billingHelper is null until setupBilling runs and again after
 * release, and only SkuClickListener checks for that.
 */
package com.calletro.ocvpn;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.a.a.a.a.d;
import com.a.a.a.a.e;
import com.a.a.a.a.f;
import com.a.a.a.a.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements five listener interfaces of d, so this one object is passed as the callback in every
 * billingHelper call.
 */
public class PurchaseManager implements d.a, d.b, d.c, d.d_2, d.e {

    MainActivity activity = null;

    /**
     * Nothing shown sets this to true, so each successful setup callback runs queryVipSkus.
     */
    boolean setupComplete = false;
    d billingHelper;

    /**
     * These SKUs are the ones queried; grantVipDays also accepts 3-day and 15-day SKUs, which are
     * not in this list.
     */
    final List<String> vipSkus = new ArrayList<>();

    public PurchaseManager(MainActivity parentActivity) {
        activity = parentActivity;
        vipSkus.add("vip_all_7_days");
        vipSkus.add("vip_all_30_days");
        vipSkus.add("vip_all_1_year");
    }

    public void setupBilling() {
        billingHelper = new d(activity, RemoteConfig.primaryBannerId);
        billingHelper.a(this);
    }

    @Override
    public void a(com.a.a.a.a.e result) {
        if (result.c()) {
            Log.d("Ocvpn", "HERMES: setup success " + result.b());
            if (!setupComplete) queryVipSkus();
        } else {
            Log.d("Ocvpn", "HERMES: setup failed " + result.b());
        }
    }

    public void queryVipSkus() {
        // The query runs only when d() is true and c() is false; isReadyToPurchase refuses
        // purchases on the same c() flag.
        if (billingHelper.d() && !billingHelper.c()) {
            billingHelper.a(true, vipSkus, this);
        }
    }

    /**
     * After this, queryVipSkus, handleActivityResult and isReadyToPurchase dereference the null
     * helper.
     */
    public void release() {
        if (billingHelper != null) billingHelper.a();
        billingHelper = null;
    }

    @Override
    public void a(com.a.a.a.a.e result, f inventory) {
        Log.d("Ocvpn", "HERMES: query res " + result.b() + " , inv: " + inventory);
        // On a failed result nothing is sent in a batch and the activity gets no inventory.
        if (!result.c()) return;
        List<g> purchases = new ArrayList<g>();
        // consume consumable purchases
        for (g purchase : inventory.a()) {
            // Items whose c() is 0 are sent together in one batch call. inventory.b() is applied
            // to each of them before inventory reaches the activity.
            if (purchase.c() == 0) {
                purchases.add(purchase);
                inventory.b(purchase.b());
            }
        }
        if (purchases.size() > 0) {
            billingHelper.a(purchases, this);
        }
        activity.onInventory(inventory);
    }

    @Override
    public void a(com.a.a.a.a.e result, g purchase) {
        Log.d("Ocvpn", "HERMES: new hermes result: " + result + ", info: " + purchase);
        // When d() is true the result is only logged, with a cancel message if a() is 1; otherwise
        // the purchase goes to startPurchase.
        if (result.d()) {
            if (result.a() == 1) {
                Log.d("Ocvpn", "HERMES: new hermes canceled");
            }
        } else {
            startPurchase(purchase);
        }
    }

    public void startPurchase(g purchase) {
        Log.d("Ocvpn", "HERMES: start piggy one " + purchase);
        billingHelper.a(purchase, this);
    }

    /**
     * Known SKUs add a fixed number of days, so "vip_all_1_year" adds 366. An unknown SKU adds
     * nothing, yet the VIP state is still refreshed and the VIP tab shown.
     */
    public void grantVipDays(String purchaseSku) {
        if (purchaseSku.equals("vip_all_3_days")) {
            VipData.buyDays(3);
        } else if (purchaseSku.equals("vip_all_7_days")) {
            VipData.buyDays(7);
        } else if (purchaseSku.equals("vip_all_15_days")) {
            VipData.buyDays(15);
        } else if (purchaseSku.equals("vip_all_30_days")) {
            VipData.buyDays(30);
        } else  if (purchaseSku.equals("vip_all_1_year")) {
            VipData.buyDays(366);
        }
        activity.viewBuilder.vipFragment.refreshVipState(false);
        activity.viewBuilder.showVipTab();
    }

    @Override
    public void a(g purchase, e result) {
        Log.d("Ocvpn", "HERMES: hermes piggy multi result: " + result + ", info: " + purchase);
        ConsumeChecker.checkConsume(this, purchase);
    }

    @Override
    public void a(List<g> purchases, List<e> results) {
        Log.d("Ocvpn", "HERMES: hermes piggy multi result: " + results + ", info: " + purchases);
        // Each item is checked on its own, whatever results holds.
        if (purchases == null) return;
        for (g purchase : purchases) {
            ConsumeChecker.checkConsume(this, purchase);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean comes straight from billingHelper, which must not be null here.
        return billingHelper.a(requestCode, resultCode, data);
    }

    public boolean isReadyToPurchase() {
        // Shows a toast and returns false while c() is set, so a second purchase cannot start
        // during that time.
        if (billingHelper.c()) {
            activity.showToast(R.string.purchase_in_async);
            return false;
        }
        return true;
    }

    public class SkuClickListener implements View.OnClickListener {

        String sku;

        public SkuClickListener(String sku) {
            this.sku = sku;
        }

        @Override
        public void onClick(View v) {
            // Sends the SKU, the purchase request code, this manager as the listener and the
            // device's Android id.
            if (billingHelper != null && isReadyToPurchase())
                billingHelper.a(activity, sku, RequestCodes.purchaseRequest, PurchaseManager.this, VipData.getAndroidId(activity));
        }
    }
}
