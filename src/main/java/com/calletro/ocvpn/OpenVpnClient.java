/*
 * Wraps one engine session for MainActivity. connect evaluates the config text and, when the
 * profile is not autologin, hands the login and password to the engine. runSession then runs the
 * engine's blocking connect on its own thread, and stop asks the engine to end it. While a session
 * runs, the Engine subclass posts every event to the activity's handler, and it passes tun-builder
 * calls to a configurator it takes from OpenVpnService. Call connect, then runSession, then stop;
 * the session thread can be started only once per instance.
 */
package com.calletro.ocvpn;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import net.openvpn.openvpn.ClientAPI_Config;
import net.openvpn.openvpn.ClientAPI_EvalConfig;
import net.openvpn.openvpn.ClientAPI_Event;
import net.openvpn.openvpn.ClientAPI_OpenVPNClient;
import net.openvpn.openvpn.ClientAPI_ProvideCreds;
import net.openvpn.openvpn.ClientAPI_Status;

/**
 * One engine session. Each engine state reaches MainActivity as message 114 on its handler, and
 * the engine's tun callbacks go to a tun builder from OpenVpnService.
 */
public class OpenVpnClient {

    /**
     * Thrown by connect when evaluating the config reports an error; it carries the engine's
     * message.
     */
    public static class ConfigException extends Exception {
        public ConfigException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by connect when the engine refuses the supplied credentials.
     */
    public static class ClientException extends Exception {
        public ClientException(String message) {
            super(message);
        }
    }

    OpenVpnService vpnService;
    MainActivity activity;
    String config;
    String login;
    String password;
    /**
     * Set only in tun_builder_new; every other tun callback uses it, so the engine must call
     * tun_builder_new first.
     */
    VpnCallbacks.TunConfigurator tunBuilder;
    /**
     * Built with the client, so every session object owns its own engine.
     */
    Engine engine = new Engine();

    public OpenVpnClient(OpenVpnService vpnService, MainActivity activity, String config, String login, String password) {
        this.vpnService = vpnService;
        this.activity = activity;
        this.config = config;
        this.login = login;
        this.password = password;
    }

    public void connect() throws ConfigException, ClientException {
        ClientAPI_Config engineConfig = new ClientAPI_Config();
        engineConfig.setContent(config);
        ClientAPI_EvalConfig eval = engine.eval_config(engineConfig);
        // An evaluation error stops connect here, before any credentials are given.
        if (eval.getError()) {
            throw new ConfigException(eval.getMessage());
        }
        // Credentials are sent only when the profile lacks autologin, and they are passed as they
        // are, empty strings included; with autologin, login and password go unused.
        if (!eval.getAutologin()) {
            ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();
            creds.setUsername(login);
            creds.setPassword(password);
            ClientAPI_Status status = engine.provide_creds(creds);
            if (status.getError()) {
                throw new ClientException(status.getMessage());
            }
        }
    }

    /**
     * The session lasts until stop(), so it runs on a thread of its own and this returns at once.
     */
    public void runSession() {
        sessionThread.start();
    }

    /** Joining it before runSession returns at once. */
    final Thread sessionThread = new Thread("OpenVpnSession") {
        public void run() {
            // Blocks for the whole session and returns only after stop or a failure. The final
            // status goes to the log alone; the activity learns of the end through event messages.
            ClientAPI_Status status = engine.connect();
            Log.d("Ocvpn", "ENGINE: session ended, error=" + status.getError() + " " + status.getMessage());
        }
    };

    /**
     * The blocked connect on the session thread returns once the engine has stopped.
     */
    public void stop() {
        engine.stop();
    }

    class Engine extends ClientAPI_OpenVPNClient {
        @Override
        public void event(ClientAPI_Event event) {
            // This runs on the engine's thread, so the event is copied into a Bundle and posted to
            // the handler instead of touching views here.
            Bundle bd = new Bundle();
            bd.putBoolean("error", event.getError());
            bd.putString("name", event.getName());
            bd.putString("info", event.getInfo());
            Message msg = new Message();
            msg.what = 114;
            msg.setData(bd);
            // The activity must be non-null once events arrive; a client built with a null
            // activity serves only for direct tun calls.
            activity.handler.sendMessage(msg);
        }

        @Override
        public boolean tun_builder_new() {
            // Each tun_builder_new takes a fresh configurator and replaces any earlier one, so
            // later calls reach the newest builder. Returning true lets the engine go on.
            tunBuilder = vpnService.createTunBuilder();
            return true;
        }

        @Override
        public boolean tun_builder_set_remote_address(String address, boolean ipv6) {
            // This and the callbacks below pass their arguments unchanged and return the
            // configurator's answer. A false from it, such as tunSetMtu(0) in the service test, is
            // what the engine sees.
            return tunBuilder.tunSetRemoteAddress(address, ipv6);
        }

        @Override
        public boolean tun_builder_add_address(String address, int prefixLength, boolean ipv6) {
            return tunBuilder.tunAddAddress(address, prefixLength, ipv6);
        }

        @Override
        public boolean tun_builder_add_route(String address, int prefixLength, boolean ipv6) {
            return tunBuilder.tunAddRoute(address, prefixLength, ipv6);
        }

        @Override
        public boolean tun_builder_exclude_route(String address, int prefixLength, boolean ipv6) {
            return tunBuilder.tunExcludeRoute(address, prefixLength, ipv6);
        }

        @Override
        public boolean tun_builder_reroute_gw(String server, boolean serverIpv6, boolean ipv4, boolean ipv6, long flags) {
            return tunBuilder.tunRerouteGateway(server, serverIpv6, ipv4, ipv6, flags);
        }

        @Override
        public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
            return tunBuilder.tunAddDnsServer(address, ipv6);
        }

        @Override
        public boolean tun_builder_add_search_domain(String domain) {
            return tunBuilder.tunAddSearchDomain(domain);
        }

        @Override
        public boolean tun_builder_set_mtu(int mtu) {
            return tunBuilder.tunSetMtu(mtu);
        }

        @Override
        public boolean tun_builder_set_session_name(String name) {
            return tunBuilder.tunSetSessionName(name);
        }

        @Override
        public int tun_builder_establish() {
            // The int from tunEstablish reaches the engine unchanged.
            return tunBuilder.tunEstablish();
        }

        @Override
        public void tun_builder_teardown() {
            tunBuilder.tunTeardown();
        }
    }
}
