/*
 * Tests each user-facing job end to end. Every test launches through AppHost, so the statics start
 * cleared. The helpers read views, tap the first row and grant consent, and build what the app
 * downloads: a CSV server list, gzip output carried as a Latin-1 string, and HTML host tables with
 * their config pages. Network tests put their pages in a map, install it with AppHost.serve before
 * the launch, and stop the server in finally so the proxy settings never reach the next test.
 */
package com.calletro.ocvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * One test for each job in PROJECT.md, each from the start the README gives.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The cast requires the id to name a TextView or a subclass such as Button.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.serverListView);
    }

    static String config(String ip) {
        // With each '$' read as a line break this is a three-line client config for ip on port
        // 1194.
        return "client$dev tun$remote " + ip + " 1194$";
    }

    /** A list in the CSV format loadList reads, with the config column's '$' line breaks. */
    static String csv(String... rows) {
        // The first line opens the section and the second is the '#' header naming the 15 columns;
        // a line with a lone '*' closes the list after the rows.
        StringBuilder sb = new StringBuilder("*vpn_servers\n#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,"
                + "NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64\n");
        for (String row : rows) {
            sb.append(row).append('\n');
        }
        return sb.append("*\n").toString();
    }

    static String gzip(String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(bytes)) {
            gz.write(text.getBytes("UTF-8"));
        }
        // Decoding as Latin-1 keeps every byte as one char, so AppHost.serve can send the exact
        // gzip bytes back.
        return bytes.toString("ISO-8859-1");
    }

    /** Selects the first server, taps Connect and gives VPN consent. */
    static void connect(MainActivity activity) throws Exception {
        ListView list = list(activity);
        // getView builds row 0 even when the list has no laid-out children, and position and id
        // are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.connectButton).performClick();
        // If the tap started no consent request this is null, and reading intent fails the test
        // right here.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        // One and a half simulated seconds let the session start after consent.
        AppHost.idle(1500);
    }

    @Test
    public void startShowsTheMainScreen() throws Exception {
        MainActivity activity = AppHost.start();
        ActionBar bar = activity.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Free VIP", bar.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.rdy_conn), text(activity, R.id.connectStats));
        assertEquals("OFF", text(activity, R.id.vipStatsText));
        assertEquals("Connect", text(activity, R.id.connectButton));
        assertNotNull(activity.findViewById(R.id.rateButton));
        assertNotNull(activity.progressWheel);
        assertTrue(activity.purchaseManager.billingHelper.d());
        // A non-null vpnService shows that the bind wired up by Start.launch reached the activity.
        assertNotNull(activity.vpnService);
    }

    @Test
    public void serverListComesFromTheBundledListOffline() throws Exception {
        MainActivity activity = AppHost.start();
        ListView list = list(activity);
        // No server is installed here, so the six rows come from the list bundled with the app,
        // and each row's config file is written to the cache directory.
        assertEquals(6, list.getCount());
        VpnServer server = (VpnServer) list.getItemAtPosition(0);
        assertTrue(new File(ServerListLoader.dataDir + ServerListLoader.cacheDirName + server.address).exists());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(server.name, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        // Rows are numbered from 1 after a '# ' prefix, and the country column shows the Locale
        // display name for the server's code.
        assertEquals("# 1", ((TextView) row.findViewById(R.id.serverNumber)).getText().toString());
        assertEquals(new Locale("", server.countryCode).getDisplayCountry(),
                ((TextView) row.findViewById(R.id.countryView)).getText().toString());
    }

    /** A mirror's host table with a header row and a row for each server n (192.0.2.n, config page /cfg?id=n). */
    static String mirrorPage(int... servers) {
        // The header and every server row have ten cells. The link is in the seventh, the flag
        // image in the first, the host and IP in two spans of the second, the speed in the fourth,
        // and the user count in the tenth.
        StringBuilder sb = new StringBuilder("<table id='vg_hosts_table_id'>"
                + "<tr><td class='vg_table_header'>Country</td><td></td><td></td><td></td><td></td><td></td>"
                + "<td><a href='x'>OpenVPN</a></td><td></td><td></td><td></td></tr>");
        for (int n : servers) {
            sb.append("<tr><td><img src='../images/flags/JP.png'></td><td><span>vpn1.example</span><span>192.0.2." + n
                    + "</span></td><td></td><td><b>1" + n + ".5 Mbps</b></td><td></td><td></td><td><a href='/cfg?id=" + n
                    + "'>OpenVPN</a></td><td></td><td></td><td><span>1,234</span></td></tr>");
        }
        return sb.append("</table>").toString();
    }

    /** The pages of server n's config behind a mirror. */
    static void mirrorConfig(Map<String, String> pages, int n) {
        // Each server takes two fetches: the id page has an inner cell that links to /get/n.ovpn,
        // and that URL serves the config text itself.
        pages.put("http://www.vpngate.net/cfg?id=" + n,
                "<table><tr><td id='vpngate_inner_contents_td'><a href='/get/" + n + ".ovpn'>cfg</a></td></tr></table>");
        pages.put("http://www.vpngate.net/get/" + n + ".ovpn", "client\nremote 192.0.2." + n + " 1194\n");
    }

    @Test
    public void mirrorModeReadsTheHostTableAndFetchesConfigs() throws Exception {
        // Stored before the launch so that startup reads mirror mode from preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("useLocalServer", true).commit();
        // Keys are matched against the request URI character for character, so the sites.txt key
        // keeps its '/../'; the map is a mutable copy because mirrorConfig adds to it.
        Map<String, String> pages = new HashMap<>(Map.of(
                "http://lists.example/csv/iplist.csv/../sites.txt", "",
                "http://www.vpngate.net/en/", mirrorPage(7)));
        mirrorConfig(pages, 7);
        HttpServer server = AppHost.serve(pages);
        try {
            MainActivity activity = AppHost.start();
            // The row is read from the table: the IP as name, the country from the flag file name
            // in lower case, and the user count with its comma removed, so 1,234 becomes 1234.
            VpnServer item = (VpnServer) list(activity).getItemAtPosition(0);
            assertEquals(1, list(activity).getCount());
            assertEquals("192.0.2.7", item.name);
            assertEquals("jp", item.countryCode);
            assertEquals(1234, item.users);
            // The config is downloaded after the row appears, so the address is filled in later as
            // mir_ plus the IP plus .ovpn.
            AppHost.waitFor(() -> item.address != null);
            assertEquals("mir_192.0.2.7.ovpn", item.address);
        } finally {
            AppHost.stop(server);
        }
    }

    @Test
    public void listAddressUpdatePicksOneOfTheFetchedAddresses() throws Exception {
        // The served text holds two list URLs separated by "; ", and after the update the current
        // URL must be one of them.
        HttpServer server = AppHost.serve(Map.of("http://remote-list.example/ocvpn_remote.txt",
                "http://a.example/l.csv; http://b.example/l.csv"));
        try {
            AppHost.start();
            // Ten simulated seconds let delayed work on the looper run before polling starts.
            AppHost.idle(10000);
            AppHost.waitFor(() -> ServerListLoader.remoteListUrl.matches("http://[ab].example/l.csv"));
        } finally {
            AppHost.stop(server);
        }
    }

    @Test
    public void tappingARowSelectsItsServer() throws Exception {
        MainActivity activity = AppHost.start();
        ListView list = list(activity);
        // Position 2 selects the third row, both as the activity's server and as the adapter's
        // highlight index.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(list.getItemAtPosition(2), activity.selectedServer);
        assertEquals(2, MainViewBuilder.serverAdapter.selectedIndex);
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        MainActivity activity = AppHost.start();
        connect(activity);
        AppHost.waitFor(() -> text(activity, R.id.connectStats).equals("Connected"));
        assertEquals("Disconnect", text(activity, R.id.connectButton));

        activity.findViewById(R.id.connectButton).performClick();
        AppHost.waitFor(() -> text(activity, R.id.connectStats).equals("Disconnected"));
        assertEquals("Connect", text(activity, R.id.connectButton));
    }

    @Test
    public void serverOptionsScreenKeepsEachPairExclusive() throws Exception {
        // Started on its own, without AppHost.start, since it needs only the preference screen.
        ServerPreferenceActivity options = Robolectric.setupActivity(ServerPreferenceActivity.class);
        ServerPreferenceActivity.ServerPreferenceFragment fragment = (ServerPreferenceActivity.ServerPreferenceFragment)
                options.getFragmentManager().findFragmentById(R.id.serverPreferenceFragment);
        CheckBoxPreference local = (CheckBoxPreference) fragment.findPreference("useLocalServer");
        // Checking the local option clears the remote one and updates Defaults at once; OK
        // finishes the screen and leaves the choice in the default preferences.
        local.performClick(fragment.getPreferenceScreen());
        assertTrue(local.isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("useRemoteServer")).isChecked());
        assertTrue(Defaults.useLocalServer);
        options.findViewById(R.id.okButton).performClick();
        assertTrue(options.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(options).getBoolean("useLocalServer", false));
    }

    @Test
    public void vipTabSpendsPointsOnAnOption() throws Exception {
        AppHost.freshProcess();
        // Points are added after freshProcess and before launch, because AppHost.start would reset
        // them, so the VIP tab shows 20 when first opened.
        com.tapjoy.TapjoyConnect.addTapPointsForTest(20);
        MainActivity activity = Start.launch();
        activity.viewBuilder.showVipTab();
        MainViewBuilder.VipFragment vip = MainViewBuilder.vipFragment;
        assertEquals("20", ((TextView) vip.optionsLayout.findViewById(R.id.ptsNumNum)).getText().toString());

        // Turning option 1 on spends points, leaving VipData.points at 5 of the 20, and turns
        // auto-reconnect on.
        vip.optionSwitch1.setChecked(true);
        AppHost.idle(100);
        assertEquals(5, VipData.points);
        assertTrue(VipData.autoReconnectActive);

        // The buy button switches to the third tab, and back on the first tab the VIP status reads
        // ON.
        vip.optionsLayout.findViewById(R.id.buyVipButton).performClick();
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
        assertEquals("ON", text(activity, R.id.vipStatsText));
    }

    @Test
    public void buyTabShowsTheStoreRowsAndABuyEndsUnpaid() throws Exception {
        MainActivity activity = AppHost.start();
        MainViewBuilder.showBuyTab();
        AppHost.idle(100);
        // Row 2 is the one-year item; after the tap buyExpire stays 0, so no VIP time is granted
        // without a completed purchase.
        Button buy = MainViewBuilder.buyFragment.itemHolders.get(2).buyButton;
        assertTrue(buy.getText().toString().contains("1 Year"));
        buy.performClick();
        AppHost.idle(100);
        assertEquals(0, VipData.buyExpire);
        assertFalse(activity.purchaseManager.billingHelper.c());
    }

    @Test
    public void vipDataSavedInOneStartIsReadInTheNext() throws Exception {
        MainActivity activity = AppHost.start();
        VipData.points = 42;
        // Only buyDays runs between setting the points and freshProcess, so it is what stores both
        // values that load reads back.
        VipData.buyDays(7);
        long expiry = VipData.buyExpire;
        AppHost.freshProcess();
        assertTrue(VipData.load(activity));
        assertEquals(42, VipData.points);
        assertEquals(expiry, VipData.buyExpire);
        // The Android id must be 16 lowercase hex digits.
        assertTrue(VipData.getAndroidId(activity).matches("[0-9a-f]{16}"));
    }

    @Test
    public void rateDialogOpensTheMarket() throws Exception {
        MainActivity activity = AppHost.start();
        activity.findViewById(R.id.rateButton).performClick();
        // The positive button must start a market: intent for the app's own package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        assertEquals("market://details?id=com.calletro.ocvpn",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuContactAndExit() throws Exception {
        MainActivity activity = AppHost.start();
        shadowOf(activity).clickMenuItem(R.id.itemContact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).clickMenuItem(R.id.itemExit);
        // Exit deletes the cache directory and kills the process; Robolectric records the kill
        // instead of ending the JVM.
        assertFalse(new File(ServerListLoader.dataDir + ServerListLoader.cacheDirName).exists());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void promoNotificationOnALaterStart() throws Exception {
        // firstRun false marks a later start, which must post the promo notification and start no
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).commit();
        MainActivity activity = AppHost.start();
        // Ten simulated seconds let the delayed promo post run.
        AppHost.idle(10000);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification promo = shadowOf(manager).getNotification(211);
        assertEquals(activity.getString(R.string.promo_title_fs_vpn), shadowOf(promo).getContentTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adTimerTickLoadsTheNextBanner() throws Exception {
        MainActivity activity = AppHost.start();
        assertEquals("placeholder-admob-unit", RemoteConfig.admobUnitId);
        View admob = activity.findViewById(R.id.admobBanner);
        View inmobi = activity.findViewById(R.id.inmobiBanner);
        assertTrue(admob.getVisibility() == View.VISIBLE || inmobi.getVisibility() == View.VISIBLE);
        admob.setVisibility(View.GONE);
        inmobi.setVisibility(View.GONE);
        // The tick runs on its own thread and is joined; the banner changes it posts appear only
        // after the looper idles.
        Thread tick = new Thread(activity::requestNextBanner);
        tick.start();
        tick.join();
        AppHost.idle(100);
        assertTrue(admob.getVisibility() == View.VISIBLE || inmobi.getVisibility() == View.VISIBLE);
    }
}
