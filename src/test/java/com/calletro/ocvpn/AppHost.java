/*
 * Shared setup for the Robolectric tests. start first waits until the previous test's background
 * requests stop moving Android's clock, then resets every static the app keeps, then reuses
 * Start.launch. idle moves simulated time, while waitFor mixes looper runs with real sleeps for
 * work on other threads. serve installs a local HTTP server as the JVM's proxy so that any plain
 * http URL the app opens is answered from a map. Tests call serve before start, so the first
 * download already hits it, and call stop in a finally block.
 */
package com.calletro.ocvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The tests' part of Android: each test starts as a fresh process would (Robolectric keeps the
 * app's static fields between tests), then launches MainActivity the way the README's start does.
 * Servers are served on this machine and reached through the JVM's proxy settings.
 */
class AppHost {

    static MainActivity start() throws Exception {
        freshProcess();
        return Start.launch();
    }

    static void freshProcess() throws Exception {
        // The app's HTTP client retries on threads of its own and sleeps on Android's clock, so a
        // test starts once the requests of the last one have stopped moving that clock.
        for (long seen = -1; seen != SystemClock.uptimeMillis(); Thread.sleep(300)) {
            // The loop ends when two reads 300 ms apart agree: 1000 then 1000 ends it, while 1000
            // then 1500 waits another round.
            seen = SystemClock.uptimeMillis();
        }
        // Clearing the cached fragments, action bar and inventory makes the next launch build them
        // again rather than reuse objects from the previous test.
        MainViewBuilder.actionBar = null;
        MainViewBuilder.serverFragment = null;
        MainViewBuilder.vipFragment = null;
        MainViewBuilder.buyFragment = null;
        MainViewBuilder.inventory = null;
        MainActivity.state = MainActivity.STATE_DISCONNECTED;
        MainActivity.userRequestedDisconnect = false;
        MainActivity.lastRateLimitTime = 0;
        MainActivity.rateLimitCount = 0;
        VipData.points = 0;
        VipData.autoReconnectActive = VipData.autoChangeServerActive = VipData.autoSortActive = false;
        VipData.autoReconnectExpire = VipData.autoChangeServerExpire = VipData.autoSortExpire = 0;
        VipData.buyExpire = 0;
        Defaults.orderByScore = Defaults.useLocalServer = true;
        // The list URL uses a reserved .example name that never resolves, so only a proxy
        // installed by serve can answer it.
        ServerListLoader.remoteListUrl = "http://lists.example/csv/iplist.csv";
        ServerListLoader.mirrorUrls.clear();
        ServerListLoader.currentMirrorUrl = null;
        // These fields are private to their library classes, hence reflection; resetting the
        // instance and both point counts keeps balances from carrying into the next test.
        setStatic(com.tapjoy.TapjoyConnect.class, "instance", null);
        setStatic(com.tapjoy.TapjoyConnect.class, "points", 0);
        setStatic(com.baidu.mobads.appoffers.OffersManager.class, "points", 0);
    }

    /**
     * Works on static fields only, since it sets on a null receiver; an unknown name throws
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle(long millis) {
        // Runs every task due within millis of simulated time without real waiting, so background
        // threads gain no real time from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's background threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds with a real 25 ms sleep each, about ten seconds. The assert reads the
        // condition once more, so a condition met during the last round still passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Serves each "http://host/path" key's body; every HttpURLConnection goes through it. */
    static HttpServer serve(Map<String, String> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request URI is the full URL with scheme and host, so keys are
            // whole URLs; an unknown key gets a 404 with no body.
            String body = pages.get(exchange.getRequestURI().toString());
            // ISO-8859-1 turns each char into one byte, so a string from JobsTest.gzip goes out
            // byte for byte.
            byte[] bytes = body == null ? new byte[0] : body.getBytes("ISO-8859-1");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // -1 tells HttpServer there is no body, so an empty page, even with status 200, is
            // sent without one.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Port 0 picked a free port. The proxy properties route the app's plain http connections
        // here, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void stop(HttpServer server) {
        // Clearing the properties restores direct connections for whatever runs next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
