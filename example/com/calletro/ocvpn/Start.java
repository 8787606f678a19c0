/*
 * Runs the app once under Robolectric and reports what its first screen shows. AppHost.start
 * reuses launch for every test, so the bind wiring and the wait for a filled list happen the same
 * way everywhere. start reads the status view and every adapter row, then renders the laid-out
 * decor view into a bitmap and writes it as a PNG.
 */
package com.calletro.ocvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as Android: it does Android's part only. It creates OpenVpnService
 * and registers its binder for the bind intent MainActivity sends, launches MainActivity, runs the
 * main looper and the app's own background tasks until the Servers tab lists servers, prints the
 * status line and the rows, and draws the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Android's part: a clock at today's time, OpenVpnService bound, MainActivity launched, and
     * the main looper run with the app's background tasks until the Servers tab lists servers.
     */
    static MainActivity launch() throws InterruptedException {
        // Setting Robolectric's clock to the real date makes any times the app stores or compares
        // line up with today.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Application app = RuntimeEnvironment.getApplication();
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        Intent bind = new Intent(app, OpenVpnService.class).setAction("com.calletro.ocvpn.BIND");
        // bindService under Robolectric reaches a service only through this registration, so the
        // intent must match MainActivity's bind intent in component and action.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVpnService.class), service.onBind(bind));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.serverListView);
        // At most 1200 rounds of looper idle plus a real 50 ms sleep, about a minute, stopping as
        // soon as a row exists. The sleep gives the app's own threads time to post their results.
        // If the list stays empty, the method still returns.
        for (int i = 0; i < 1200 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Two simulated seconds more let delayed posts queued behind the first rows run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.serverListView);
        TextView status = (TextView) activity.findViewById(R.id.connectStats);
        System.out.println("Status: " + status.getText());
        for (int i = 0; i < list.getCount(); i++) {
            // With no recycled view, getView builds each row anew, so rows off screen print too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.serverNumber)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.textView1)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.countryView)).getText());
        }

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels at the decor view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/start.png");
    }
}
