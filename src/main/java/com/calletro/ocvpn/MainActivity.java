/*
 * Drives the main VPN screen: onCreate binds to OpenVpnService, and a connect click runs
 * startConnect, which asks for VPN consent if needed and then calls connectVpn; after a debounce,
 * connectVpn schedules doConnect 1.2 s later to hand the selected server to the launcher. State
 * events come back through MessageHandler as message 114 and reach onStateChanged. That method
 * updates the status text, the button and the static state field, and uses the VipData expiry
 * times to decide whether to reconnect, switch server or give up. Non-VIP sessions end through a
 * delayed runnable tagged with sessionCutoff, which disconnectVpn removes.
 */
package com.calletro.ocvpn;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.todddavies.components.progressbar.ProgressWheel;

import java.io.IOException;
import java.util.Collection;
import java.util.Random;

import net.openvpn.openvpn.ClientAPI_Config;
import net.openvpn.openvpn.ClientAPI_OpenVPNClient;

/**
 * Implements ConfigureIntentProvider so the bound service can ask this activity for an intent for
 * the system VPN dialog; this activity always answers null.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainActivity extends android.support.v4.app.FragmentActivity implements OpenVpnService.ConfigureIntentProvider {
    /**
     * STATE_DISCONNECTED and STATE_CONNECTED are the two values of state, which is static so every
     * caller sees one shared connection state; updateConnectButton is the only writer shown.
     */
    public static int STATE_DISCONNECTED = 0;
    public static int STATE_CONNECTED = 1;
    public static int state = STATE_DISCONNECTED;

    /**
     * Request code for the system VPN consent screen, checked again in onActivityResult.
     */
    static int vpnPermissionRequestCode = 120;

    /**
     * Grace period of 20 s: it is measured from the connect click for the give-up rule, and from
     * the last connect attempt before WAIT events show the retry count.
     */
    public static int waitTimeoutMs = 20000;
    /**
     * Length of a non-VIP session before the cutoff fires; the 10 min default is replaced by a
     * random 20 to 40 min value on every connect click.
     */
    public static int reconnectDelayMs = 10 * 60 * 1000;//10Min
    /**
     * Minimum time since serverChangeTime before onStateChanged may switch to the next server.
     */
    public static int reconnectIntervalMs = 1 * 60 * 1000;//1min

    private ServiceConnection serviceConnection;

    public ProgressBar progressBar;
    public ProgressWheel progressWheel;

    Button connectButton;

    LinearLayout adLayout;

    OpenVpnService vpnService;
    ClientAPI_Config vpnConfig;
    VpnConfigLauncher vpnLauncher;

    /**
     * Set true by a user disconnect or by the session cutoff; while it is true, DISCONNECTED does
     * not reconnect and no server switch happens.
     */
    static boolean userRequestedDisconnect = false;

    MainViewBuilder viewBuilder = new MainViewBuilder();
    VpnServer selectedServer;

    /**
     * Wall-clock time of the latest connectVpn call, including calls that the one-second debounce
     * rejects.
     */
    long lastConnectAttemptTime;

    /**
     * Count of WAIT events since the last accepted connectVpn call, shown in the status text once
     * retries drag on.
     */
    private int waitStateCount;

    /**
     * With serverChangeTime, records when the chosen server last differed from the one used
     * before; the server-switch rule measures from that moment.
     */
    private VpnServer lastServer;

    private String lastState;
    private long serverChangeTime;

    BannerManager bannerManager;

    PurchaseManager purchaseManager;

    public boolean promoShown = false;

    /**
     * The Baidu build: two tabs, Baidu ads and offers. Nothing sets it here.
     */
    boolean useBaidu = false;

    Random random = new Random();
    Handler handler;
    /**
     * Wall-clock time of the last connect click, used by the 20 s give-up rule in onStateChanged.
     */
    private long connectRequestTime;
    /** Token of the pending non-VIP cutoff. */
    private final Object sessionCutoff = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, so this comes ahead of
        // the view setup.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        RemoteConfig.loadRemoteConfig(this);

        //initialise server list
        viewBuilder.init(this);

        purchaseManager = new PurchaseManager(this);
        purchaseManager.setupBilling();

        handler = new MessageHandler(this);

        // Puts the rate-limit mark 120 s in the past, so the five-minute window in connectVpn
        // first elapses three minutes after start.
        lastRateLimitTime = System.currentTimeMillis() - 120 * 1000;

        vpnLauncher = new VpnConfigLauncher();
        vpnConfig = new ClientAPI_Config();

        serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                throw new RuntimeException();
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds because onBind returns LocalBinder for the BIND action set below;
                // attachClient puts this activity at the front of the service's client list.
                MainActivity.this.vpnService = ((OpenVpnService.LocalBinder) service).getService();
                MainActivity.this.vpnService.attachClient(MainActivity.this);
                MainActivity.this.onVpnServiceConnected();
            }
        };

        // start and bind to the OpenVPNService
        Intent intent = new Intent(this, OpenVpnService.class);
        intent.setAction("com.calletro.ocvpn.BIND");
        // BIND_AUTO_CREATE starts the service if it is not running; vpnService stays null until
        // onServiceConnected runs.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        connectButton = (Button) findViewById(R.id.connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectButtonClick();
            }
        });

        // The server list refresh is deferred until 10 s after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerListFetcher.refreshServerList();
            }
        }, 10000);

        // The promo notification is posted 10 s later, and only when consumeFirstRun returns true.
        if (consumeFirstRun()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPromoNotification();
                }
            }, 10000);
        }
    }

    private boolean consumeFirstRun() {
        boolean firstRun = false;

        if (getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("firstRun", true)) {
            getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        } else {
            firstRun = true;
        }

        return firstRun;
    }

    /**
     * Builds an auto-cancelling notification whose tap opens the promoted app's store listing,
     * picking the store or web link with the resolution check below.
     */
    private void showPromoNotification() {
        String title = getString(R.string.promo_title_fs_vpn);
        String body = getString(R.string.promo_content_fs_vpn);

        android.support.v4.app.NotificationCompat.Builder NotBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ocvnaio_icon_100)
                .setContentText(body)
                .setAutoCancel(true)
                .setTicker(body);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setData(Uri.parse("market://details?id=" + "com.calletro.ocvpnaiofree"));

        // Looks for a handler of the market: scheme first, then of the web URL, and starts neither.
        // installIntent keeps whichever data was set last, and the notification's PendingIntent
        // opens that when tapped.
        if (installIntent.resolveActivity(getPackageManager()) == null) {
            installIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.calletro.ocvpnaiofree"));

            if (installIntent.resolveActivity(getPackageManager()) == null) {
                showToast(R.string.market_not_found);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across calls and updates
        // its extras; the fixed notify id 211 likewise replaces an earlier promo instead of
        // stacking a second one.
        PendingIntent LaunchIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotBuilder.setContentIntent(LaunchIntent);

        NotificationManager NotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotBuilder.getNotification();
        // Assigning flags drops any flags the builder set and keeps only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotifyMgr.notify(211, notification);
    }

    protected void onVpnServiceConnected() {
    }

    /**
     * Cancels the pending non-VIP cutoff and the launcher's connection, then returns the wheel to
     * its idle style; it leaves state and the button label to updateConnectButton.
     */
    protected void disconnectVpn() {
        handler.removeCallbacksAndMessages(sessionCutoff);
        vpnLauncher.cancel();

        WheelStyles.styleLargeGreen(progressWheel);
    }

    /**
     * Branches on the static state: when disconnected it starts a connection to selectedServer,
     * and otherwise it stops the connection and relabels the button at once.
     */
    public void onConnectButtonClick() {
        if (state == STATE_DISCONNECTED) {
            if (selectedServer == null) {
                showToast(getString(R.string.select_server_first));
                return;
            }
            connectButton.setEnabled(false);

            // Clearing the flag re-enables automatic reconnect and server switching for the new
            // session.
            userRequestedDisconnect = false;
            connectRequestTime = System.currentTimeMillis();
            // nextInt(1,200,000) returns 0 to 1,199,999, so the delay runs from 1,200,000 ms (20
            // min) to just under 2,400,000 ms (40 min).
            reconnectDelayMs = random.nextInt(20 * 60 * 1000) + 20 * 60 * 1000;//20~40Min

            startConnect();
        } else {
            connectButton.setEnabled(false);
            userRequestedDisconnect = true;
            disconnectVpn();
            updateConnectButton(true);
        }
        // The button is disabled and re-enabled within the same call, so it is clickable again as
        // soon as the click returns, before the delayed connect runs.
        connectButton.setEnabled(true);
    }

    public void showToast(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resourceId) {
        Toast.makeText(MainActivity.this, resourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * true sets state to disconnected with the connect label; false sets state to connected with
     * the disconnect label.
     */
    private void updateConnectButton(boolean disconnect) {
        if (disconnect) {
            state = STATE_DISCONNECTED;
            connectButton.setText(getString(R.string.connect));
        } else {
            state = STATE_CONNECTED;
            connectButton.setText(getString(R.string.disconnect));
        }
    }

    protected void startConnect() {
        // Removes the old cutoff and cancels the launcher before a new attempt begins.
        disconnectVpn();

        WheelStyles.styleSmallBlue(progressWheel);

        // prepare returns null once the user has granted VPN consent; otherwise the consent screen
        // opens, and connectVpn runs from onActivityResult on RESULT_OK.
        Intent intent = VpnService.prepare(MainActivity.this);

        // check if we need to be granted permission to perform a VPN connection
        // (the user as not yet previously allowed us to do VPN)
        if (intent != null) {
            MainActivity.this.startActivityForResult(intent, vpnPermissionRequestCode);
        } else {
            connectVpn();
        }
    }

    private void connectVpn() {
        long now = System.currentTimeMillis();
        // Rate-limit bookkeeping: once five minutes have passed since the mark, or the count
        // exceeds 8, and bannerManager allows an ad, the mark moves to now and a count above 8
        // resets to 0; the count grows on every call either way.
        if (now > lastRateLimitTime + 5 * 60 * 1000 || rateLimitCount > 8) {
            if (bannerManager.canShowAdmob()) {
                lastRateLimitTime = now;
                if (rateLimitCount > 8) {
                    rateLimitCount = 0;
                }
            }
        }
        rateLimitCount++;

        Log.d("Ocvpn", "Start to connect~");

        long tempTime = lastConnectAttemptTime;
        lastConnectAttemptTime = System.currentTimeMillis();
        // Debounce: the timestamp is updated before the check, so calls at 0 s, 0.5 s and 1.2 s
        // connect only once, because 1.2 s is just 0.7 s after the rejected call.
        if (lastConnectAttemptTime - tempTime < 1000) {
            Log.d("Ocvpn", "Wait a second to connect");
            return;
        }
        // Reference comparison: serverChangeTime moves only when a different server object is
        // selected, which restarts the wait for the server-switch rule.
        if (lastServer != selectedServer) {
            serverChangeTime = lastConnectAttemptTime;
            lastServer = selectedServer;
        }
        waitStateCount = 0;
        // The Handler binds to the calling thread's looper, and doConnect runs on it 1.2 s later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        }, 1200);
    }

    /**
     * The button switches to disconnect only when the launcher call returns normally; on
     * IOException or either OpenVpnClient exception the trace is printed and state and label stay
     * as they were.
     */
    private void doConnect() {
        try {
            vpnLauncher.connect(vpnService, MainActivity.this, new String[]{}, selectedServer);
            updateConnectButton(false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OpenVpnClient.ConfigException e) {
            e.printStackTrace();
        } catch (OpenVpnClient.ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the loaded servers to viewBuilder, shows the ready status after 1 s and sets the idle
     * wheel.
     */
    public void onServersLoaded(Collection<? extends VpnServer> servers) {
        viewBuilder.updateServers(servers);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusDisplay.showStatus(getString(R.string.rdy_conn));
            }
        }, 1000);

        WheelStyles.styleLargeGreen(progressWheel);
    }

    /**
     * Static rate-limit mark and call counter kept by connectVpn; each onCreate moves the mark
     * back again.
     */
    static long lastRateLimitTime = 0;
    static int rateLimitCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Ocvpn", "MAIN_RESULT: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Only RESULT_OK on the consent request starts connectVpn; purchase results go to
        // purchaseManager.
        if (requestCode == vpnPermissionRequestCode && resultCode == RESULT_OK) {
            connectVpn();
        } else if (requestCode == RequestCodes.purchaseRequest) {
            purchaseManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Items handled here return true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.itemShowOffers:
                MainViewBuilder.showVipPrompt();
                break;
            case R.id.itemContact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] recipients = new String[]{"feedback@mail.example"};
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_header));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.feedback_title));
                final Intent chooser = Intent.createChooser(emailIntent, "Choose Email Client");
                startActivity(chooser);
                break;
            case R.id.itemExit:
                // The server cache is cleared first because nothing after killProcess runs.
                ServerListLoader.clearCache();
                Process.killProcess(Process.myPid());
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public PendingIntent getConfigureIntent() {
        return null;
    }

    public void setSelectedServer(VpnServer server) {
        selectedServer = server;
    }

    /**
     * Only changes the wheel and the status text; no fetch is started here.
     */
    public void refreshServers() {
        WheelStyles.styleSmallGreen(progressWheel);
        StatusDisplay.showStatus(getString(R.string.refreshing));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change to bannerManager and then loads a fresh banner.
        bannerManager.onConfigurationChanged(newConfig);
        bannerManager.loadNextBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerManager.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("Ocvpn", "MAIN: onDestroy ");
        // Purchases are released and the connection cancelled before the activity detaches from
        // the service and unbinds.
        purchaseManager.release();
        disconnectVpn();
        // vpnService is still null if the service never connected.
        if (vpnService != null) {
            vpnService.detachClient(this);
        }
        unbindService(serviceConnection);

        bannerManager.onDestroy();
        ServerListLoader.clearCache();

        super.onDestroy();
    }

    /**
     * Maps each state name to status text, then runs two checks on every event: give up on a
     * non-VIP attempt after the grace period, or switch servers for VIP or auto-change users.
     */
    public void onStateChanged(boolean fromSource, String newState, String newStateMessage) {
        long time = System.currentTimeMillis();

        lastState = newState;
        // VIP is active while VipData.buyExpire, an epoch-millisecond time, is still in the
        // future.
        boolean vipAvailable = VipData.buyExpire > time;

        if (newState.equals("RESOLVE")) {
            StatusDisplay.showStatus(getString(R.string.resolve_rt));
        } else if (newState.equals("WAIT")) {
            waitStateCount++;
            // Example: a third WAIT arriving 25 s after the last connect attempt passes both tests
            // and shows the auto-connect text followed by 3.
            if (waitStateCount > 1 && time - lastConnectAttemptTime > waitTimeoutMs) {
                StatusDisplay.showStatus(getString(R.string.vip_auto_conn) + waitStateCount + getString(R.string.ellipsis));
            } else {
                StatusDisplay.showStatus(getString(R.string.wait_conn));
            }
        } else if (newState.equals("CONNECTING")) {
            StatusDisplay.showStatus(getString(R.string.conning));
        } else if (newState.equals("GET_CONFIG")) {
            StatusDisplay.showStatus(getString(R.string.pull_cfg));
        } else if (newState.equals("ASSIGN_IP")) {
            StatusDisplay.showStatus(getString(R.string.assign_ip));
        } else if (newState.equals("CONNECTED")) {
            WheelStyles.styleLargeBlue(progressWheel);
            StatusDisplay.showStatus(getString(R.string.connected));

            if (!vipAvailable) {// without VIP, the session is ended after reconnectDelayMs
                // Only the latest CONNECTED keeps a cutoff pending, and disconnectVpn removes it.
                handler.removeCallbacksAndMessages(sessionCutoff);
                // postAtTime uses the uptime clock, so the deadline is uptimeMillis plus
                // reconnectDelayMs; the sessionCutoff tag lets removeCallbacksAndMessages cancel
                // the runnable.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Ocvpn", "ZOIBERG: no long tv online");
                        disconnectVpn();
                        // Set after disconnecting so that the following DISCONNECTED event does
                        // not reconnect.
                        userRequestedDisconnect = true;
                    }
                }, sessionCutoff, SystemClock.uptimeMillis() + reconnectDelayMs);
            }

            updateConnectButton(false);
            // nextInt(5) yields 0 to 4, so offers show on 2, 3 or 4, three times in five.
            if (random.nextInt(5) > 1) {
                bannerManager.showOffers();
            }
        } else if (newState.equals("RECONNECTING")) {
            StatusDisplay.showStatus(getString(R.string.vip_reconn));
        } else if (newState.equals("DISCONNECTED")) {
            StatusDisplay.showStatus(getString(R.string.disconnected));
            // Reconnecting needs a disconnect the user did not ask for, plus VIP or an unexpired
            // auto-reconnect; the early return skips the button reset and both checks below.
            if (!userRequestedDisconnect) {
                if (vipAvailable || (VipData.autoReconnectActive && VipData.autoReconnectExpire > time)) {
                    Log.d("Ocvpn", "ZOIBERG: tv re-online");

                    StatusDisplay.showStatus(getString(R.string.vip_auto_conn));

                    startConnect();
                    return;
                }
            }
            updateConnectButton(true);
        }

        // Give-up rule: without VIP or a live auto-reconnect, any event other than CONNECTED
        // arriving more than 20 s after the connect click cancels the attempt; for example, a WAIT
        // at 21 s disconnects. lastState already equals newState here.
        if ((!VipData.autoReconnectActive || VipData.autoReconnectExpire < time)
                && !vipAvailable
                && !lastState.equals("CONNECTED")
                && (time - connectRequestTime > waitTimeoutMs)) {
            Log.d("Ocvpn", "ZOIBERG: no tv online");
            disconnectVpn();
        }

        // Server-switch rule: for VIP or live auto-change users, an event other than CONNECTED
        // arriving more than 1 min after serverChangeTime picks the next server and starts again.
        if (!userRequestedDisconnect
                && (vipAvailable || (VipData.autoChangeServerActive && VipData.autoChangeServerExpire > time))
                && !lastState.equals("CONNECTED")
                && (time - serverChangeTime > reconnectIntervalMs)) {

            Log.d("Ocvpn", "ZOIBERG: new tv to online");
            viewBuilder.selectNextServer();
            startConnect();
        }
    }

    public void onInventory(com.a.a.a.a.f inventory) {
        viewBuilder.setInventory(inventory);
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back never finishes the activity; the task moves to
        // the background only when showInterstitial returns true.
        if (bannerManager.showInterstitial())
            moveTaskToBack(false);
    }

    static {
        // Runs once when the class loads, before any instance exists: it loads the native ovpncli
        // library and initialises the native client.
        System.loadLibrary("ovpncli");
        ClientAPI_OpenVPNClient.init_process();
    }

    public void requestNextBanner() {
        Message message = new Message();
        // Goes through the handler so the banner loads on the thread that created it in onCreate.
        message.what = RequestCodes.nextBanner;
        handler.sendMessage(message);
    }

    public void sendMoveToBackMessage() {
        Message message = new Message();
        // Message 126 makes MessageHandler move the task to the background.
        message.what = 126;
        handler.sendMessage(message);
    }

    /**
     * Dispatches on what: 114 carries a state change in a Bundle with the keys error, name and
     * info; autoSortStatus and nextBanner come from RequestCodes; 126 moves the task back. Every
     * message is logged first, and unknown codes are only logged.
     */
    public static class MessageHandler extends Handler {
        MainActivity activity;

        public MessageHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("Ocvpn", "handleMessage " + msg);

            if (msg.what == 114) {
                Bundle bd = msg.getData();
                // The bundle's error flag becomes onStateChanged's first argument; name must be
                // present, since onStateChanged calls equals on it.
                activity.onStateChanged(bd.getBoolean("error"), bd.getString("name"), bd.getString("info"));
            } else if (msg.what == RequestCodes.autoSortStatus) {
                StatusDisplay.showStatus(activity.getString(R.string.vip_auto_sort));
            } else if (msg.what == RequestCodes.nextBanner) {
                activity.bannerManager.loadNextBanner();
            } else if (msg.what == 126) {
                activity.moveTaskToBack(false);
            }
        }
    }
}
