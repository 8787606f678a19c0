// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real engine: that one
// is native code driving a tunnel device. This one checks the config it is given, reports the
// states of a connect in order, asks the tun builder callbacks for the tunnel that the config
// describes, and stays connected until stop(). It moves no packets and loads no native library.
package net.openvpn.openvpn;

import java.util.ArrayList;
import java.util.List;

public class ClientAPI_OpenVPNClient {
    private static final String[] CONNECT_STATES = {"RESOLVE", "WAIT", "CONNECTING", "GET_CONFIG", "ASSIGN_IP"};

    private final List<String[]> directives = new ArrayList<String[]>();
    private String[] remote;
    private boolean needsCreds;
    private boolean hasCreds;
    private boolean stopped;

    /**
     * Empty in this stub; in the OpenVPN 3 engine this sets up process-wide state and must run
     * once before any client is used.
     */
    public static void init_process() {
    }

    public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
        directives.clear();
        remote = null;
        needsCreds = false;
        for (String line : config.getContent().split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("remote") && words.length > 1 && remote == null) {
                remote = words;
            } else if (words[0].equals("auth-user-pass")) {
                needsCreds = true;
            }
            directives.add(words);
        }
        if (remote == null) {
            return new ClientAPI_EvalConfig(true, "ERR_PROFILE_NO_REMOTE: no remote line in the config", false);
        }
        return new ClientAPI_EvalConfig(false, "", !needsCreds);
    }

    public ClientAPI_Status provide_creds(ClientAPI_ProvideCreds creds) {
        hasCreds = !creds.username.isEmpty() && !creds.password.isEmpty();
        return new ClientAPI_Status(!hasCreds, hasCreds ? "" : "ERR_CREDS: user name and password required");
    }

    /**
     * Runs the session on the calling thread and returns after stop().
     */
    public ClientAPI_Status connect() {
        if (remote == null || (needsCreds && !hasCreds)) {
            return new ClientAPI_Status(true, "ERR_NOT_READY: config or credentials missing");
        }
        String host = remote[1];
        String server = host + ":" + (remote.length > 2 ? remote[2] : "1194");
        for (String state : CONNECT_STATES) {
            if (isStopped()) {
                break;
            }
            event(new ClientAPI_Event(false, state, server));
        }
        if (!isStopped()) {
            buildTunnel(host);
            event(new ClientAPI_Event(false, "CONNECTED", server));
            waitForStop();
            tun_builder_teardown();
        }
        event(new ClientAPI_Event(false, "DISCONNECTED", server));
        return new ClientAPI_Status(false, "");
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    private synchronized void waitForStop() {
        while (!stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // The descriptor that tun_builder_establish returns is not read: there is no device here.
    private void buildTunnel(String host) {
        // The boolean results of these callbacks are ignored here, and the default ones return
        // false; the OpenVPN 3 core treats a false from a tun_builder call, or a bad descriptor
        // from tun_builder_establish, as an error and ends the connect.
        tun_builder_new();
        tun_builder_set_remote_address(host, host.contains(":"));
        for (String[] w : directives) {
            if (w[0].equals("ifconfig") && w.length > 2) {
                tun_builder_add_address(w[1], prefix(w[2]), false);
            } else if (w[0].equals("route") && w.length > 3 && w[3].equals("net_gateway")) {
                tun_builder_exclude_route(w[1], prefix(w[2]), false);
            } else if (w[0].equals("route") && w.length > 2) {
                tun_builder_add_route(w[1], prefix(w[2]), false);
            } else if (w[0].equals("redirect-gateway")) {
                tun_builder_reroute_gw(host, host.contains(":"), true, false, 0);
            } else if (w[0].equals("dhcp-option") && w.length > 2 && w[1].equals("DNS")) {
                tun_builder_add_dns_server(w[2], w[2].contains(":"));
            } else if (w[0].equals("dhcp-option") && w.length > 2 && w[1].equals("DOMAIN")) {
                tun_builder_add_search_domain(w[2]);
            } else if (w[0].equals("tun-mtu") && w.length > 1) {
                tun_builder_set_mtu(Integer.parseInt(w[1]));
            }
        }
        tun_builder_set_session_name(host);
        tun_builder_establish();
    }

    private static int prefix(String netmask) {
        int bits = 0;
        for (String part : netmask.split("\\.")) {
            bits += Integer.bitCount(Integer.parseInt(part));
        }
        return bits;
    }

    // Callbacks that a client overrides.

    public void event(ClientAPI_Event event) {
    }

    public boolean tun_builder_new() {
        return false;
    }

    public boolean tun_builder_set_remote_address(String address, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_add_address(String address, int prefixLength, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_add_route(String address, int prefixLength, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_exclude_route(String address, int prefixLength, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_reroute_gw(String server, boolean serverIpv6, boolean ipv4, boolean ipv6, long flags) {
        return false;
    }

    public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_add_search_domain(String domain) {
        return false;
    }

    public boolean tun_builder_set_mtu(int mtu) {
        return false;
    }

    public boolean tun_builder_set_session_name(String name) {
        return false;
    }

    public int tun_builder_establish() {
        return -1;
    }

    public void tun_builder_teardown() {
    }
}
