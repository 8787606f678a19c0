/*
 * Holds one server's listing details, plus two comparators that order servers from highest to
 * lowest load or user count.
 */
package com.calletro.ocvpn;

import java.util.Comparator;

public class VpnServer {

    String address;
    String name;
    String countryCode;
    String configUrl;
    int users;
    int load;

    public static class LoadComparator implements Comparator<VpnServer> {
        @Override
        public int compare(VpnServer vpnServer, VpnServer vpnServer1) {
            // Subtracting the first from the second sorts in descending order: loads 10 and 30
            // give 20, which places the 30 first.
            return vpnServer1.load - vpnServer.load;
        }
    }

    public static class UsersComparator implements Comparator<VpnServer> {
        @Override
        public int compare(VpnServer vpnServer, VpnServer vpnServer1) {
            return vpnServer1.users - vpnServer.users;
        }
    }
}
