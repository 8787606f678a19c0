/*
 * Robolectric tests of the VIP data, the VIP tab, purchases, the rate dialog and the banner
 * rotation. Tests start the app through AppHost or Start, then set VipData's static fields
 * directly and read them back. They begin with freshProcess or a new activity so earlier state is
 * dropped. Times are taken from ShadowSystem and checked as ranges with assertDaysFrom, because
 * the shadow clock moves while the app works. The stub billing helper supplies purchases, and its
 * results arrive only when the main looper idles.
 */
package com.calletro.ocvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.inmobi.monetization.IMBanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules under the VIP, buy, rate and ad jobs: VipData's file and expiry, the VIP switches,
 * the purchase manager, the rate dialog's fallbacks and the banner rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class VipAdsTest {

    /**
     * The 1000L makes the product long, so days * DAY can't overflow: 366 days is 31,622,400,000
     * ms, past the int range.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /** The app's background retries move Android's clock, so "now" is a range. */
    static void assertDaysFrom(long before, int days, long expiry) {
        // The lower bound counts from the time taken before the action and the upper bound from
        // the shadow clock now; for one day the expiry must lie between before + 86,400,000 and
        // now + 86,400,000.
        assertTrue(expiry >= before + days * DAY && expiry <= ShadowSystem.currentTimeMillis() + days * DAY);
    }

    @Test
    public void vipDataLoadFailuresKeepValuesAndBuyDaysRunsOn() throws Exception {
        AppHost.freshProcess();
        File file = new File(Environment.getExternalStorageDirectory(), "ocvpn/myVip.dat");
        // Set before the failed loads so the test can check that none of them changes it.
        VipData.points = 7;
        // No file exists yet, so the load fails.
        assertFalse(VipData.load(RuntimeEnvironment.getApplication()));
        FileUtils.writeStringToFile(file, "not vip data", "UTF-8");
        assertFalse(VipData.load(RuntimeEnvironment.getApplication()));
        file.delete();
        file.mkdirs(); // a folder in its place cannot be read
        assertFalse(VipData.load(RuntimeEnvironment.getApplication()));
        assertEquals(7, VipData.points);
        file.delete();

        long now = ShadowSystem.currentTimeMillis();
        VipData.buyExpire = now + 2 * DAY;
        // Days add to an expiry that is still ahead: 2 days left plus 3 gives now + 5 days.
        VipData.buyDays(3);
        assertEquals(now + 5 * DAY, VipData.buyExpire);
        VipData.buyExpire = now - DAY;
        // For an expiry already past, the 3 days count from now instead.
        VipData.buyDays(3);
        assertDaysFrom(now, 3, VipData.buyExpire);
    }

    /**
     * Starts a fresh process with the given Tapjoy point balance, opens the VIP tab and gives back
     * the static fragment it shows.
     */
    static MainViewBuilder.VipFragment vipTab(int points) throws Exception {
        AppHost.freshProcess();
        com.tapjoy.TapjoyConnect.addTapPointsForTest(points);
        Start.launch().viewBuilder.showVipTab();
        AppHost.idle(100);
        return MainViewBuilder.vipFragment;
    }

    @Test
    public void switchesAreFreeWhilePaidForAMinuteAndTurnBackOffWithoutPoints() throws Exception {
        MainViewBuilder.VipFragment vip = vipTab(20);
        long now = ShadowSystem.currentTimeMillis();
        // 90 s left on auto-change server, so turning its switch on spends nothing and points stay
        // at 20.
        VipData.autoChangeServerExpire = now + 90000;
        vip.optionSwitch2.setChecked(true);
        AppHost.idle(100);
        assertTrue(VipData.autoChangeServerActive);
        assertEquals("ON", MainViewBuilder.vipStatsText.getText().toString());
        vip.optionSwitch2.setChecked(false);
        assertFalse(VipData.autoChangeServerActive);
        assertEquals("OFF", MainViewBuilder.vipStatsText.getText().toString());
        assertEquals(20, VipData.points);

        now = ShadowSystem.currentTimeMillis();
        // Only 59 s left counts as unpaid: turning auto-sort on spends 15 points, from 20 to 5,
        // and sets a full day from now.
        VipData.autoSortExpire = now + 59000;
        vip.optionSwitch3.setChecked(true);
        AppHost.idle(100);
        assertEquals(5, VipData.points);
        assertDaysFrom(now, 1, VipData.autoSortExpire);

        // The log is cleared so that only this switch's Tapjoy messages are checked.
        ShadowLog.clear();
        // 5 points can't pay for auto-reconnect, so the switch flips back off, nothing is spent,
        // and a Tapjoy log message mentions the offer wall.
        vip.optionSwitch1.setChecked(true);
        AppHost.idle(100);
        assertFalse(vip.optionSwitch1.isChecked());
        assertFalse(VipData.autoReconnectActive);
        assertEquals(5, VipData.points);
        assertTrue(ShadowLog.getLogsForTag("Tapjoy").stream().anyMatch(log -> log.msg.contains("offer wall")));
    }

    /**
     * A hand-built message lets the test call handleMessage directly, without a looper.
     */
    static Message message(int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    @Test
    public void vipHandlerGrantsEachOptionAndBoughtVipTurnsAllOn() throws Exception {
        MainViewBuilder.VipFragment vip = vipTab(0);
        long now = ShadowSystem.currentTimeMillis();
        VipData.points = 9;
        // pointsSpent grants the option in arg1 one day and checks only its switch; an arg2 of -1
        // leaves the points at 9.
        vip.handler.handleMessage(message(RequestCodes.pointsSpent, RequestCodes.autoReconnectOption, -1));
        assertDaysFrom(now, 1, VipData.autoReconnectExpire);
        assertTrue(vip.optionSwitch1.isChecked() && !vip.optionSwitch2.isChecked());
        // A sum of zero shows the other two expiries were left untouched.
        assertEquals(0, VipData.autoChangeServerExpire + VipData.autoSortExpire);
        vip.handler.handleMessage(message(RequestCodes.pointsSpent, RequestCodes.autoChangeServerOption, -1));
        assertDaysFrom(now, 1, VipData.autoChangeServerExpire);
        assertTrue(vip.optionSwitch2.isChecked() && !vip.optionSwitch3.isChecked());
        assertEquals(0, VipData.autoSortExpire);
        assertEquals(9, VipData.points);
        // An arg2 of 3 is shown as the points count in ptsNumNum.
        vip.handler.handleMessage(message(RequestCodes.pointsSpent, RequestCodes.autoSortOption, 3));
        assertDaysFrom(now, 1, VipData.autoSortExpire);
        assertTrue(vip.optionSwitch3.isChecked());
        assertEquals("3", ((android.widget.TextView) vip.optionsLayout.findViewById(R.id.ptsNumNum)).getText().toString());

        // With every switch off and no purchase, the ad layout stays visible.
        vip.optionSwitch1.setChecked(false);
        vip.optionSwitch2.setChecked(false);
        vip.optionSwitch3.setChecked(false);
        assertEquals(View.VISIBLE, MainViewBuilder.activity.adLayout.getVisibility());
        // Five bought days make refreshVipState turn every switch on, show the expiry date in the
        // fragment's format and hide the ads.
        VipData.buyExpire = now + 5 * DAY;
        vip.refreshVipState(false);
        assertTrue(vip.optionSwitch1.isChecked() && vip.optionSwitch2.isChecked() && vip.optionSwitch3.isChecked());
        assertEquals(View.VISIBLE, vip.expireView.getVisibility());
        assertEquals(vip.dateFormat.format(new java.util.Date(now + 5 * DAY)), vip.expireDateText.getText().toString());
        assertEquals(View.GONE, MainViewBuilder.activity.adLayout.getVisibility());
    }

    @Test
    public void grantVipDaysPerSkuAndNoPurchaseWhileARequestRuns() throws Exception {
        MainActivity activity = AppHost.start();
        PurchaseManager purchases = activity.purchaseManager;
        // The base is a day ahead, so each grant adds to an unexpired time.
        long base = ShadowSystem.currentTimeMillis() + DAY;
        // A year grants 366 days, and vip_all_2_days grants none.
        Map<String, Integer> days = Map.of("vip_all_3_days", 3, "vip_all_7_days", 7, "vip_all_15_days", 15,
                "vip_all_30_days", 30, "vip_all_1_year", 366, "vip_all_2_days", 0);
        for (Map.Entry<String, Integer> sku : days.entrySet()) {
            // Tab 0 is selected first, so the check below shows that a grant moves to tab 1.
            activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
            VipData.buyExpire = base;
            purchases.grantVipDays(sku.getKey());
            assertEquals(sku.getKey(), base + sku.getValue() * DAY, VipData.buyExpire);
            assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        }

        // While the SKU query runs, purchases are refused and a toast says so; the stub posts its
        // answer to the main looper, so after idling the manager is ready.
        purchases.queryVipSkus();
        assertFalse(purchases.isReadyToPurchase());
        assertEquals(activity.getString(R.string.purchase_in_async), ShadowToast.getTextOfLatestToast());
        AppHost.idle(100);
        assertTrue(purchases.isReadyToPurchase());
    }

    @Test
    public void anOwnedPurchaseIsConsumedAndLeftOutOfTheInventory() throws Exception {
        AppHost.freshProcess();
        // Puts a 30-day purchase into the billing helper's shared owned list before launch.
        com.a.a.a.a.d.testOnlyAddPurchase("vip_all_30_days", "payload", "token");
        MainActivity activity = Start.launch();
        // The inventory kept after launch is empty, and a later query without SKU details finds
        // nothing either, so the launch consumed the purchase.
        assertTrue(((com.a.a.a.a.f) MainViewBuilder.inventory).a().isEmpty());
        List<Object> owned = new ArrayList<>();
        activity.purchaseManager.billingHelper.a(false, null, (result, inventory) -> owned.addAll(inventory.a()));
        AppHost.idle(100);
        assertTrue(owned.isEmpty());
    }

    @Test
    public void rateDialogFallsBackToTheWebThenToAToast() throws Exception {
        MainActivity activity = AppHost.start();
        // checkActivities makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, which is what drives the fallbacks.
        shadowOf(activity.getApplication()).checkActivities(true);
        // No market app is registered, so the activity that starts is this web page, which the
        // browser entry resolves.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calletro.ocvpn"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Web";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        RateDialog rate = new RateDialog(activity);
        rate.openMarket();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With the browser removed as well, nothing starts and the market_not_found toast shows.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(web, "browser");
        rate.openMarket();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerRotationSkipsZeroWeightsAndFailedNetworksAndStops() throws Exception {
        MainActivity activity = AppHost.start();
        BannerManager banners = activity.bannerManager;
        List<String> asked = new ArrayList<>();
        boolean[] fail = {true};
        // Each wrapped listener records its network, and while fail is set it reports a failure
        // for the first eight asks, so the rotation moves on.
        banners.admobView.setAdListener(banners.new AdMobListener() {
            @Override
            public void onAdLoaded() {
                asked.add("ADMOB");
                if (fail[0] && asked.size() < 9) onAdFailedToLoad(3); else super.onAdLoaded();
            }
        });
        ((IMBanner) activity.findViewById(R.id.bannerView)).setIMBannerListener(banners.new InMobiBannerListener() {
            @Override
            public void onBannerRequestSucceeded(IMBanner banner) {
                asked.add("INMOBI");
                if (fail[0] && asked.size() < 9) onBannerRequestFailed(banner, null); else super.onBannerRequestSucceeded(banner);
            }
        });
        // Zero weights come first in the draw order and the others weigh 1, so picking one would show.
        for (Map.Entry<?, Integer> weight : banners.baseWeights.entrySet()) {
            // Caps every weight at 1 and keeps zeros at zero.
            weight.setValue(Math.min(weight.getValue(), 1));
        }
        // Active weights are drawn in reverse name order.
        banners.activeWeights = new TreeMap<>(Comparator.comparing(String::valueOf).reversed());
        for (int i = 0; i < 20; i++) {
            asked.clear();
            banners.loadNextBanner();
            AppHost.idle(10);
            // Every round must ask AdMob and InMobi once each; if the count isn't 2, the raw list
            // is appended so the assertion shows the repeat.
            assertEquals("[ADMOB, INMOBI]", new TreeSet<>(asked).toString() + (asked.size() == 2 ? "" : asked));
            // Failed networks leave the active set, and START_APP and TAPJOY remain.
            assertEquals("[START_APP, TAPJOY]", new TreeSet<Object>(banners.activeWeights.keySet()).toString());
        }

        fail[0] = false;
        asked.clear();
        // A configuration change loads a banner again, and with failures off the one network asked
        // shows its ad.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        AppHost.idle(10);
        assertEquals(1, asked.size());
        // A failure reported after a banner has shown starts no new request, so the count stays at
        // 1.
        banners.new AdMobListener().onAdFailedToLoad(3);
        AppHost.idle(10);
        assertEquals(1, asked.size());

        // Back moves the task to the back instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
