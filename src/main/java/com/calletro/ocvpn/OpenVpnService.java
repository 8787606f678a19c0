/*
 * Runs as the app's VpnService. Activities bind with the BIND action to get a LocalBinder, attach
 * themselves as ConfigureIntentProvider clients, and detach when they are destroyed.
 * createTunBuilder gives the native client a TunBuilder whose callbacks pass addresses, routes,
 * DNS, MTU and the session name to VpnService.Builder; tunEstablish then creates the tunnel and
 * returns its file descriptor. The client list is the shared state, read only at establish time to
 * choose an intent for the system VPN dialog.
 */
package com.calletro.ocvpn;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayDeque;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class OpenVpnService extends VpnService {
    /**
     * Lets a bound client supply the intent behind the configure action of the system VPN dialog;
     * null means it has none.
     */
    public interface ConfigureIntentProvider {
        PendingIntent getConfigureIntent();
    }

    public class LocalBinder extends Binder {
        OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    /**
     * Ordered newest first; attachClient keeps each client at most once.
     */
    private ArrayDeque<ConfigureIntentProvider> clients = new ArrayDeque<ConfigureIntentProvider>();

    IBinder binder = new LocalBinder();

    public OpenVpnService() {
        Log.d("OpenVpnService", "CONSTRUCTED");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("OpenVpnService", "SERV: Service onCreate called");
    }

    public void attachClient(ConfigureIntentProvider client) {
        // Removing before addFirst moves a client that attaches again to the front instead of
        // adding a duplicate.
        clients.remove(client);
        clients.addFirst(client);
        Log.d("OpenVpnService", String.format("SERV: client attach n_clients=%d", clients.size()));
    }

    public void detachClient(ConfigureIntentProvider client) {
        clients.remove(client);
        Log.d("OpenVpnService", String.format("SERV: client detach n_clients=%d", clients.size()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the BIND action gets the in-process LocalBinder; any other intent, such as the
        // system binding to the VPN service, falls through to VpnService.onBind.
        if (intent != null && intent.getAction().equals("com.calletro.ocvpn.BIND")) {
            Log.d("OpenVpnService", String.format("SERV: onBind intent=%s", intent));
            return binder;
        } else {
            Log.d("OpenVpnService", String.format("SERV: onBind SUPER intent=%s", intent));
            return super.onBind(intent);
        }
    }

    /**
     * Scans clients front to back and returns the first non-null intent, so the most recently
     * attached client that has one wins; returns null when there are no clients or none provides
     * one.
     */
    private PendingIntent findConfigureIntent() {
        for (ConfigureIntentProvider client : clients) {
            final PendingIntent pi = client.getConfigureIntent();
            if (pi != null) {
                return pi;
            }
        }
        return null;
    }

    /**
     * Each callback returns true on success, or logs and returns false if the Builder throws; the
     * ipv6 flags are only logged, because Builder takes the family from the address text.
     */
    public class TunBuilder extends Builder implements VpnCallbacks.TunConfigurator {
        private void logBuilderError(String method, Exception excp) {
            Log.d("OpenVPNService", String.format("BUILDER_ERROR: %s %s", method, excp.toString()));
        }

        @Override
        public boolean tunAddAddress(String address, int mask, boolean ipv6) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: add_address %s/%d ipv6=%b", address, mask, ipv6));
                addAddress(address, mask);
            } catch (Exception excp) {
                logBuilderError("tun_builder_add_address", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunAddDnsServer(String address, boolean ipv6) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: add_dns_server %s ipv6=%b", address, ipv6));
                addDnsServer(address);
            } catch (Exception excp) {
                logBuilderError("tun_builder_add_dns_server", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunAddRoute(String address, int prefix_length, boolean ipv6) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: add_route %s/%d ipv6=%b", address, prefix_length, ipv6));
                addRoute(address, prefix_length);
            } catch (Exception excp) {
                logBuilderError("tun_builder_add_route", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunAddSearchDomain(String domain) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: add_search_domain %s", domain));
                addSearchDomain(domain);
            } catch (Exception excp) {
                logBuilderError("tun_builder_add_search_domain", excp);
                return false;
            }
            return true;
        }

        @Override
        public int tunEstablish() {
            try {
                Log.d("OpenVPNService", "BUILDER: establish");
                // The configure intent must be set before establish to apply to this tunnel.
                PendingIntent cfgIntent = findConfigureIntent();
                if (cfgIntent != null) {
                    setConfigureIntent(cfgIntent);
                }
                // establish returns null when VPN consent is missing, and the resulting
                // dereference is caught, giving -1 as for any failure; detachFd hands ownership of
                // the descriptor to the caller, which must close it.
                ParcelFileDescriptor pfd = establish();
                return pfd.detachFd();
            } catch (Exception excp) {
                logBuilderError("tun_builder_establish", excp);
                return -1;
            }
        }

        @Override
        public boolean tunExcludeRoute(String address, int prefix_length, boolean ipv6) {
            try {
                // Exclusion is only logged and still reported as success, so no route is removed.
                Log.d("OpenVPNService", String.format("BUILDER: exclude_route %s/%d ipv6=%b (NOT IMPLEMENTED)", address, prefix_length, ipv6));
            } catch (Exception excp) {
                logBuilderError("tun_builder_exclude_route", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunRerouteGateway(String server, boolean serverIpv6, boolean ipv4, boolean ipv6, long flags) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: reroute_gw serv=%s serv_ipv6=%b ipv4=%b ipv6=%b flags=%d", server, serverIpv6, ipv4, ipv6, flags));

                if (ipv4) {
                    addRoute("0.0.0.0", 0);
                }
                if (ipv6) {
                    addRoute("::", 0);
                }
            } catch (Exception excp) {
                logBuilderError("tun_builder_add_route", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunSetMtu(int mtu) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: set_mtu %d", mtu));
                setMtu(mtu);
            } catch (Exception excp) {
                logBuilderError("tun_builder_set_mtu", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunSetRemoteAddress(String address, boolean ipv6) {
            try {
                // The remote address is only logged and reported as success.
                Log.d("OpenVPNService", String.format("BUILDER: set_remote_address %s ipv6=%b", address, ipv6));
            } catch (Exception excp) {
                logBuilderError("tun_builder_set_remote_address", excp);
                return false;
            }
            return true;
        }

        @Override
        public boolean tunSetSessionName(String name) {
            try {
                Log.d("OpenVPNService", String.format("BUILDER: set_session_name %s", name));
                // setSession sets the name the system shows for this VPN connection.
                setSession(name);
            } catch (Exception excp) {
                logBuilderError("tun_builder_set_session_name", excp);
                return false;
            }
            return true;
        }

        @Override
        public void tunTeardown() {
            try {
                // Only logs; nothing is closed here.
                Log.d("OpenVPNService", "BUILDER: teardown");
            } catch (Exception excp) {
                logBuilderError("tun_builder_teardown", excp);
            }
        }
    };

    /**
     * Returns a fresh Builder on each call, so no settings carry over from an earlier tunnel.
     */
    public VpnCallbacks.TunConfigurator createTunBuilder() {
        return new TunBuilder();
    }
}
