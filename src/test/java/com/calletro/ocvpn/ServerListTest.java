/*
 * Robolectric tests of the server list. They cover loading a gzipped CSV list from a local HTTP
 * server, writing each server's config file, and serving recent refreshes and outages from the
 * cached list. They also cover choosing a sorted or shuffled order from VIP state, falling back to
 * the bundled list in mirror mode, wrapping the selection and keeping the two order preferences
 * exclusive. The helpers row, refresh and deliver build the input and read results back from the
 * activity's list view. Each test starts its own activity through AppHost and sets VipData and
 * Defaults fields directly before a delivery.
 */
package com.calletro.ocvpn;

import static com.calletro.ocvpn.JobsTest.list;
import static com.calletro.ocvpn.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the server list (jobs 2, 3, 5 and 7) rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Key for the list page in the map handed to AppHost.serve; the mirror tests add /../sites.txt
     * to it for the mirror site list.
     */
    static final String LIST_URL = "http://lists.example/csv/iplist.csv";

    static String row(String ip, String config) {
        // Fifteen fields: the second is the IP, which the tests read back as the server name, and
        // the last is the config text, with an empty fourteenth field before it.
        return "h," + ip + ",1,1,1,Japan,JP,1,1,1,1,x,x,," + config;
    }

    /** Taps Refresh and waits for the list it loads; gives the first server's name. */
    static String refresh(MainActivity activity) throws Exception {
        View button = activity.findViewById(R.id.refreshButton);
        button.performClick();
        // Lets the click's background load begin before polling; waitFor then blocks until the
        // button is enabled again, which marks the end of the load.
        AppHost.idle(10);
        AppHost.waitFor(button::isEnabled);
        // Only the top row is read, so each refresh check compares the first server alone.
        return ((VpnServer) list(activity).getItemAtPosition(0)).name;
    }

    @Test
    public void remoteListIsWrittenOutAndCachedAndTheCacheServesRecentRefreshesAndOutages() throws Exception {
        Map<String, String> pages = new HashMap<>();
        // Twenty repeats of a two-character non-ASCII string check that multi-byte text reaches
        // the written file unchanged.
        String note = "# " + "\u65e5\u672c".repeat(20);
        // The second row's IP is a relative path with ../, and the test expects it to be dropped:
        // only one server loads and no x.ovpn appears in the data folder.
        pages.put(LIST_URL, JobsTest.gzip(JobsTest.csv(row("192.0.2.1", "client$x@y$" + note), row("../x", "client$"))));
        HttpServer server = AppHost.serve(pages);
        try {
            MainActivity activity = AppHost.start();
            assertEquals(1, list(activity).getCount());
            assertEquals("192.0.2.1", ((VpnServer) list(activity).getItemAtPosition(0)).name);
            String dir = ServerListLoader.dataDir;
            // The config is written under vpngate/ as the IP plus .ovpn, with $ turned into
            // newlines and @ into commas, so client$x@y$note becomes three lines: client, x,y and
            // the note.
            assertEquals("client\nx,y\n" + note, FileUtils.readFileToString(new File(dir + "vpngate/192.0.2.1.ovpn"), "UTF-8"));
            assertFalse(new File(dir + "x.ovpn").exists());

            pages.put(LIST_URL, JobsTest.gzip(JobsTest.csv(row("192.0.2.2", ""))));
            assertEquals("192.0.2.1", refresh(activity));
            AppHost.idle(31000);
            assertEquals("192.0.2.2", refresh(activity));
            pages.clear();
            AppHost.idle(31000);
            assertEquals("192.0.2.2", refresh(activity));

            // a list that fails to parse loads nothing, and no thread dies of it
            List<Throwable> crashes = new ArrayList<>();
            // Collects uncaught exceptions from every thread; the finally block resets the default
            // handler to null so later tests run without it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            // An unterminated quote makes this CSV fail to parse.
            pages.put(LIST_URL, JobsTest.gzip("a,\"b"));
            AppHost.idle(31000);
            activity.findViewById(R.id.refreshButton).performClick();
            // A fixed one-second wait gives the background load time to fail before the crash list
            // is checked.
            Thread.sleep(1000);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            AppHost.stop(server);
        }
    }

    /** Delivers servers s1..s3 (load 1..3, users 3..1); gives their order if the auto-sort status shows. */
    static String deliver(MainActivity activity) {
        // The loader's shared list is cleared in place, so servers from earlier loads or tests
        // don't mix in.
        ServerListLoader.serverItems.clear();
        for (int i = 1; i <= 3; i++) {
            VpnServer server = new VpnServer();
            server.name = "s" + i;
            server.load = i;
            // Users run opposite to load: s1 has load 1 and 3 users, and s3 has load 3 and 1 user.
            // The score order then gives s3s2s1 and the users order s1s2s3.
            server.users = 4 - i;
            ServerListLoader.serverItems.add(server);
        }
        // Blanks the status line so the check below sees only what sortAndDeliver writes.
        StatusDisplay.showStatus("");
        ServerListLoader.sortAndDeliver(true);
        AppHost.idle(0);
        // The vip_auto_sort status is the only sign of a sort, so any other text counts as
        // shuffled even if the rows happen to keep their order.
        if (!text(activity, R.id.connectStats).equals(activity.getString(R.string.vip_auto_sort))) {
            return "shuffled";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list(activity).getCount(); i++) {
            sb.append(((VpnServer) list(activity).getItemAtPosition(i)).name);
        }
        return sb.toString();
    }

    @Test
    public void vipOrRunningAutoSortSortsByScoreOrUsersOtherwiseTheListIsShuffled() throws Exception {
        MainActivity activity = AppHost.start();
        long now = System.currentTimeMillis();
        // With no VIP state set, the list is shuffled.
        assertEquals("shuffled", deliver(activity));
        VipData.autoSortExpire = now + 86400000;
        // A future auto-sort expiry alone doesn't sort; autoSortActive must be set as well.
        assertEquals("shuffled", deliver(activity));
        VipData.autoSortActive = true;
        assertEquals("s3s2s1", deliver(activity));
        // Still active but expired, so the list is shuffled again.
        VipData.autoSortExpire = now - 1;
        assertEquals("shuffled", deliver(activity));
        // A bought VIP sorts even with auto-sort expired, and with orderByScore off the servers
        // come by users, most first.
        VipData.buyExpire = now + 86400000;
        Defaults.orderByScore = false;
        assertEquals("s1s2s3", deliver(activity));
    }

    @Test
    public void mirrorModeOfflineOrWithNoMirrorAnsweringFallsBackToTheBundledList() throws Exception {
        // useLocalServer turns on mirror mode; commit writes it synchronously, before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("useLocalServer", true).commit();
        MainActivity activity = AppHost.start();
        // With no server answering, mirror mode gives the bundled list's six servers and writes
        // the cache file.
        assertEquals(6, list(activity).getCount());
        assertTrue(new File(ServerListLoader.dataDir + ServerListLoader.cacheFileName).exists());

        // An empty sites.txt lists no mirror, so the bundled six still load.
        HttpServer server = AppHost.serve(Map.of(LIST_URL + "/../sites.txt", ""));
        try {
            assertEquals(6, list(AppHost.start()).getCount());
        } finally {
            AppHost.stop(server);
        }
    }

    @Test
    public void mirrorConfigsAreFetchedForEveryServerWhileTheListIsSorted() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("useLocalServer", true).commit();
        CountDownLatch shown = new CountDownLatch(1);
        // Overriding get lets one URL block: the page for config 1 waits on the latch, which opens
        // only after the list has been read below.
        Map<String, String> pages = new HashMap<String, String>() {
            @Override
            public String get(Object url) {
                // the first config waits until the list is shown, and so sorted
                if (url.equals("http://www.vpngate.net/cfg?id=1")) {
                    try {
                        shown.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.get(url);
            }
        };
        pages.put(LIST_URL + "/../sites.txt", "");
        pages.put("http://www.vpngate.net/en/", JobsTest.mirrorPage(1, 2));
        JobsTest.mirrorConfig(pages, 1);
        JobsTest.mirrorConfig(pages, 2);
        HttpServer server = AppHost.serve(pages);
        try {
            AppHost.freshProcess();
            // A bought VIP makes the delivered list sorted.
            VipData.buyExpire = System.currentTimeMillis() + 86400000;
            ListView list = list(Start.launch());
            VpnServer first = (VpnServer) list.getItemAtPosition(0);
            VpnServer second = (VpnServer) list.getItemAtPosition(1);
            // Server 2 shows first while config 1 is still held back, so the sort happened before
            // every config arrived.
            assertEquals("192.0.2.2", first.name);
            shown.countDown();
            // Each server gets an address only once its config is fetched, including the one that
            // was held.
            AppHost.waitFor(() -> first.address != null && second.address != null);
        } finally {
            AppHost.stop(server);
        }
    }

    @Test
    public void selectNextWrapsToTheFirstRowOfAShorterListAndMovesTheHighlight() throws Exception {
        MainActivity activity = AppHost.start();
        ListView list = list(activity);
        int last = list.getCount() - 1;
        View lastRow = list.getAdapter().getView(last, null, list);
        // Selects the last row of the starting list before deliver swaps in three servers.
        list.performItemClick(lastRow, last, last);
        deliver(activity);
        // The next server after that old last position wraps to row 0 of the new list.
        activity.viewBuilder.selectNextServer();
        assertEquals(list.getItemAtPosition(0), activity.selectedServer);
        // The selected row's view is built with the btn_green_customized background, and the
        // previously clicked row falls back to card_bg_play.
        assertEquals(R.drawable.btn_green_customized,
                shadowOf(list.getAdapter().getView(0, null, list).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.card_bg_play, shadowOf(lastRow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sortOrderPairStaysExclusiveAndAutoRefreshFollowsScore() throws Exception {
        AppHost.freshProcess();
        ServerPreferenceActivity options = Robolectric.setupActivity(ServerPreferenceActivity.class);
        ServerPreferenceActivity.ServerPreferenceFragment fragment = (ServerPreferenceActivity.ServerPreferenceFragment)
                options.getFragmentManager().findFragmentById(R.id.serverPreferenceFragment);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        CheckBoxPreference score = (CheckBoxPreference) fragment.findPreference("orderByScore");
        CheckBoxPreference quality = (CheckBoxPreference) fragment.findPreference("orderByLineQuality");
        // Clicking line quality leaves score unchecked and Defaults.orderByScore false.
        quality.performClick(screen);
        assertFalse(score.isChecked() || Defaults.orderByScore);
        // Checking score unchecks quality and sets orderByScore.
        score.performClick(screen);
        assertTrue(score.isChecked() && !quality.isChecked() && Defaults.orderByScore);
        // Unchecking score checks quality again, so the pair does not end with both off.
        score.performClick(screen);
        assertTrue(quality.isChecked() && !Defaults.orderByScore);
    }
}
