/*
 * Tests MainActivity's connection rules in two ways: by feeding engine state names straight into
 * onStateChanged, or by running a real session through JobsTest.connect. The checks are the status
 * text, the button label, the static rate-limit counters, and whether a VPN consent activity was
 * started. Timed rules run on Android's clock through AppHost.idle and are measured against now().
 * Some steps add a short real sleep so background threads can post before the looper runs. Every
 * test begins at AppHost.start, so VIP, option and rate-limit statics start cleared.
 */
package com.calletro.ocvpn;

import static com.calletro.ocvpn.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules job 6 (connect / disconnect) rests on: status per engine state, the non-VIP cut and
 * cancel, reconnect and server change with VIP or its options, connectVpn's limits, the engine's
 * errors, the service's binder and tun builder, and the activity's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Used to put option and VIP expiries one day after now(), or, negated, in the past.
     */
    static final long DAY = 24 * 3600 * 1000L;

    static String status(MainActivity a) {
        return text(a, R.id.connectStats);
    }

    /** Android's clock (this class is not instrumented, so System.currentTimeMillis is real time). */
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    static void connect(MainActivity a) throws Exception {
        JobsTest.connect(a);
        // Waits until the engine's CONNECTED event has reached the status view, not merely until
        // consent is given.
        AppHost.waitFor(() -> status(a).equals("Connected"));
    }

    /** Whether a DISCONNECTED the user did not ask for starts a new connect (VPN consent asked). */
    static boolean reconnects(MainActivity a) {
        // Cleared first so the result depends only on the VIP and option rules, not on an earlier
        // stop by the user.
        MainActivity.userRequestedDisconnect = false;
        a.onStateChanged(false, "DISCONNECTED", "");
        // getNextStartedActivityForResult removes what it returns, so each call of this check
        // begins with no pending consent request.
        return shadowOf(a).getNextStartedActivityForResult() != null;
    }

    @Test
    public void statusTextForEachEngineState() throws Exception {
        MainActivity a = AppHost.start();
        // The three arrays are parallel: index i pairs an engine state with its status string and
        // button label, and only CONNECTED shows Disconnect.
        String[] states = {"RESOLVE", "CONNECTING", "GET_CONFIG", "ASSIGN_IP", "RECONNECTING", "CONNECTED", "DISCONNECTED"};
        int[] texts = {R.string.resolve_rt, R.string.conning, R.string.pull_cfg, R.string.assign_ip,
                R.string.vip_reconn, R.string.connected, R.string.disconnected};
        String[] buttons = {"Connect", "Connect", "Connect", "Connect", "Connect", "Disconnect", "Connect"};
        for (int i = 0; i < states.length; i++) {
            a.onStateChanged(false, states[i], "");
            assertEquals(a.getString(texts[i]), status(a));
            assertEquals(buttons[i], text(a, R.id.connectButton));
        }

        String waiting = a.getString(R.string.wait_conn);
        // WAIT shows the plain waiting text both with no attempt recorded and right after
        // lastConnectAttemptTime is set to now.
        a.onStateChanged(false, "WAIT", "");
        assertEquals(waiting, status(a));
        a.lastConnectAttemptTime = now();
        a.onStateChanged(false, "WAIT", "");
        assertEquals(waiting, status(a));
        // Once more than waitTimeoutMs has passed since that attempt, WAIT shows the auto-connect
        // text, then 3, then the ellipsis.
        AppHost.idle(MainActivity.waitTimeoutMs + 1);
        a.onStateChanged(false, "WAIT", "");
        assertEquals(a.getString(R.string.vip_auto_conn) + 3 + a.getString(R.string.ellipsis), status(a));
    }

    @Test
    public void withoutVipASessionIsCutAfterItsOwnDelayAndNotReconnected() throws Exception {
        MainActivity a = AppHost.start();
        VipData.autoReconnectActive = true;
        VipData.autoReconnectExpire = now() + DAY;
        connect(a);
        // The cut delay is drawn per session, so the test reads the value chosen instead of
        // assuming one.
        int delay = MainActivity.reconnectDelayMs;
        assertTrue(delay >= 20 * 60000 && delay < 40 * 60000);
        // Two seconds before the delay the session is still up, and one second after it the
        // session falls to Disconnected with no consent request, so the auto-reconnect option
        // alone does not restart it.
        AppHost.idle(delay - 2000);
        assertEquals("Connected", status(a));
        AppHost.idle(3000);
        AppHost.waitFor(() -> status(a).equals("Disconnected"));
        assertEquals("Connect", text(a, R.id.connectButton));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // With nextInt pinned to 0, the next delay comes from the lowest draw.
        a.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        connect(a);
        AppHost.idle(10 * 60000);
        a.findViewById(R.id.connectButton).performClick();
        AppHost.waitFor(() -> status(a).equals("Disconnected"));
        connect(a);
        // By now 10 plus 11 minutes have passed since the first pinned session began, more than
        // the 20-minute floor checked above. Connected here therefore shows that the user's
        // disconnect dropped that session's cut, and the second session's own delay has not run
        // out.
        AppHost.idle(11 * 60000);
        // The real sleep lets work started by the timers post to the looper before the last idle
        // runs it.
        Thread.sleep(200);
        AppHost.idle(10);
        assertEquals("Connected", status(a));
    }

    @Test
    public void withoutVipOrAutoReconnectAnAttemptIsCancelledAfterTwentySeconds() throws Exception {
        MainActivity a = AppHost.start();
        connect(a);
        a.onStateChanged(false, "RECONNECTING", "");
        AppHost.idle(MainActivity.waitTimeoutMs);
        // Once the option is active, a RECONNECTING after the earlier wait leaves the session up,
        // so the button still reads Disconnect.
        VipData.autoReconnectActive = true;
        VipData.autoReconnectExpire = now() + DAY;
        a.onStateChanged(false, "RECONNECTING", "");
        Thread.sleep(200);
        AppHost.idle(10);
        assertEquals("Disconnect", text(a, R.id.connectButton));

        // With the option off again, the same event ends in Disconnected.
        VipData.autoReconnectActive = false;
        a.onStateChanged(false, "RECONNECTING", "");
        AppHost.waitFor(() -> status(a).equals("Disconnected"));
        assertEquals("Connect", text(a, R.id.connectButton));
    }

    @Test
    public void aDropIsReconnectedWithVipOrAutoReconnectButNotAfterTheUsersStop() throws Exception {
        MainActivity a = AppHost.start();
        long now = now();
        // With neither VIP nor the option there is no reconnect. An option whose expiry lies 1 ms
        // in the past counts as inactive, while one a day ahead reconnects.
        assertFalse(reconnects(a));
        VipData.autoReconnectActive = true;
        VipData.autoReconnectExpire = now - 1;
        assertFalse(reconnects(a));
        VipData.autoReconnectExpire = now + DAY;
        assertTrue(reconnects(a));
        VipData.autoReconnectActive = false;

        // A bought VIP alone also reconnects. Stopping the engine directly, as a drop would,
        // brings back the consent request while the status shows the auto-connect text and the
        // button stays Disconnect.
        VipData.buyExpire = now + DAY;
        connect(a);
        a.vpnLauncher.vpnClient.stop();
        AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals(a.getString(R.string.vip_auto_conn), status(a));
        assertEquals("Disconnect", text(a, R.id.connectButton));
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Granting consent starts the new session, which must reach Connected again.
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, null);
        AppHost.idle(1500);
        AppHost.waitFor(() -> status(a).equals("Connected"));

        // A stop through the button marks the disconnect as the user's, so even with VIP the
        // DISCONNECTED that follows starts no consent request.
        a.findViewById(R.id.connectButton).performClick();
        AppHost.waitFor(() -> status(a).equals("Disconnected"));
        AppHost.idle(1500);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void withAutoChangeServerALateEventMovesToTheNextServer() throws Exception {
        MainActivity a = AppHost.start();
        VipData.autoChangeServerActive = true;
        VipData.autoChangeServerExpire = now() + DAY;
        connect(a);
        a.onStateChanged(false, "RECONNECTING", "");
        // The first RECONNECTING, followed by CONNECTED one interval later, leaves row 0 selected.
        // The second RECONNECTING arrives after that interval, moves the selection to row 1 in
        // both adapter and activity, and asks consent for it.
        AppHost.idle(MainActivity.reconnectIntervalMs);
        a.onStateChanged(false, "CONNECTED", "");
        assertEquals(0, MainViewBuilder.serverAdapter.selectedIndex);

        a.onStateChanged(false, "RECONNECTING", "");
        assertEquals(1, MainViewBuilder.serverAdapter.selectedIndex);
        assertSame(JobsTest.list(a).getItemAtPosition(1), a.selectedServer);
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void connectVpnDropsQuickRepeatsAndKeepsTheRateLimitWindow() throws Exception {
        MainActivity a = AppHost.start();
        ListView list = JobsTest.list(a);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The window start as it stands after the tap is kept for the comparisons below.
        long window = MainActivity.lastRateLimitTime;
        // A first connect inside the window raises the count to 1 and keeps the window's start.
        a.onActivityResult(MainActivity.vpnPermissionRequestCode, Activity.RESULT_OK, null);
        assertEquals(window, MainActivity.lastRateLimitTime);
        assertEquals(1, MainActivity.rateLimitCount);

        AppHost.idle(500);
        long now = now();
        // A start 5 minutes and 1 ms back lies just outside the window, so the next connect moves
        // the start to now and the count goes from 1 to 2.
        MainActivity.lastRateLimitTime = now - 5 * 60000 - 1;
        a.onActivityResult(MainActivity.vpnPermissionRequestCode, Activity.RESULT_OK, null);
        assertEquals(now, MainActivity.lastRateLimitTime);
        assertEquals(2, MainActivity.rateLimitCount);
        // The interstitial was just shown, so none is loaded: the window stays.
        MainActivity.lastRateLimitTime = window;
        // Inside the old window a count of 9 becomes 10 with the start kept; the connect 10 ms
        // later restarts the window at now + 10 with the count back at 1.
        MainActivity.rateLimitCount = 9;
        a.onActivityResult(MainActivity.vpnPermissionRequestCode, Activity.RESULT_OK, null);
        assertEquals(window, MainActivity.lastRateLimitTime);
        assertEquals(10, MainActivity.rateLimitCount);
        AppHost.idle(10);
        a.onActivityResult(MainActivity.vpnPermissionRequestCode, Activity.RESULT_OK, null);
        assertEquals(now + 10, MainActivity.lastRateLimitTime);
        assertEquals(1, MainActivity.rateLimitCount);

        AppHost.idle(800);
        // A session exists 800 ms after the last consent and is the same object 600 ms later, so
        // the quick repeats above did not each start a new one.
        OpenVpnClient session = a.vpnLauncher.vpnClient;
        assertNotNull(session);
        AppHost.idle(600);
        assertSame(session, a.vpnLauncher.vpnClient);
        a.vpnLauncher.cancel();
    }

    @Test
    public void connectWithoutServerOrWithABadConfigStaysDisconnected() throws Exception {
        MainActivity a = AppHost.start();
        // With no server selected the button only shows a toast and starts no consent request.
        a.findViewById(R.id.connectButton).performClick();
        assertEquals(a.getString(R.string.select_server_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        VpnServer bad = new VpnServer();
        bad.address = "noremote.ovpn";
        // The config is written where the loader caches configs, under the server's address as
        // file name, and it has no remote line.
        Files.write(Paths.get(ServerListLoader.dataDir + ServerListLoader.cacheDirName + bad.address), "client\ndev tun\n".getBytes());
        a.setSelectedServer(bad);
        a.findViewById(R.id.connectButton).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After consent the bad config leaves both the button and the static state at
        // disconnected.
        AppHost.idle(2000);
        assertEquals("Connect", text(a, R.id.connectButton));
        assertEquals(MainActivity.STATE_DISCONNECTED, MainActivity.state);

        // Direct checks of connect: a config without a remote fails evaluation, and with
        // auth-user-pass empty credentials are refused while non-empty ones pass.
        assertThrows(OpenVpnClient.ConfigException.class,
                () -> new OpenVpnClient(a.vpnService, a, "client\ndev tun\n", "", "").connect());
        String auth = "remote vpn.example 1194\nauth-user-pass\n";
        assertThrows(OpenVpnClient.ClientException.class, () -> new OpenVpnClient(a.vpnService, a, auth, "", "").connect());
        new OpenVpnClient(a.vpnService, a, auth, "user", "pass").connect();
    }

    @Test
    public void serviceGivesItsBinderOnlyForItsActionBuildsTheTunAndLetsADestroyedActivityGo() throws Exception {
        MainActivity a = AppHost.start();
        OpenVpnService service = a.vpnService;
        // A second activity that is built and destroyed must not stay registered, so the service's
        // private clients collection, read by reflection, holds only the first.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Field clients = OpenVpnService.class.getDeclaredField("clients");
        clients.setAccessible(true);
        assertEquals(List.of(a), new ArrayList<>((Collection<?>) clients.get(service)));
        // Only the app's own bind action returns the LocalBinder; the VpnService interface action
        // gets a different binder.
        assertSame(service, ((OpenVpnService.LocalBinder) service.onBind(new Intent("com.calletro.ocvpn.BIND"))).getService());
        assertFalse(service.onBind(new Intent(VpnService.SERVICE_INTERFACE)) instanceof OpenVpnService.LocalBinder);

        // A null activity is enough here, since the tun calls never reach the handler.
        OpenVpnClient.Engine engine = new OpenVpnClient(service, null, "", "", "").engine;
        assertTrue(engine.tun_builder_new());
        assertTrue(engine.tun_builder_add_search_domain("vpn.example"));
        assertTrue(engine.tun_builder_set_mtu(1400));
        assertTrue(engine.tun_builder_set_session_name("vpn.example"));
        // An MTU of 0 is refused, and that false is what the engine gets back.
        assertFalse(engine.tun_builder_set_mtu(0));
    }

    @Test
    public void messagesMoveTheTaskBackAndShowAutoSort() throws Exception {
        MainActivity a = AppHost.start();
        a.sendMoveToBackMessage();
        // Messages run only when the looper runs, hence the short idle before each check.
        AppHost.idle(10);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        a.handler.sendEmptyMessage(RequestCodes.autoSortStatus);
        AppHost.idle(10);
        assertEquals(a.getString(R.string.vip_auto_sort), status(a));
    }
}
