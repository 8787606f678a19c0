/*
 * Sets the contract between an engine session and the VPN service: one method per tun-building
 * step, each reporting with a boolean whether it was accepted, except tunEstablish, which returns
 * an int, and tunTeardown, which returns nothing. OpenVpnClient forwards the engine's callbacks to
 * these one for one.
 */
package com.calletro.ocvpn;

/**
 * The engine's tun callbacks. OpenVpnClient hands each one to the TunConfigurator that
 * OpenVpnService.createTunBuilder gives out.
 */
public class VpnCallbacks {

    public interface TunConfigurator {
        boolean tunAddAddress(String address, int mask, boolean ipv6);

        boolean tunAddDnsServer(String address, boolean ipv6);

        boolean tunAddRoute(String address, int prefix_length, boolean ipv6);

        boolean tunAddSearchDomain(String domain);

        int tunEstablish();

        boolean tunExcludeRoute(String address, int prefix_length, boolean ipv6);

        boolean tunRerouteGateway(String server, boolean serverIpv6, boolean ipv4, boolean ipv6, long flags);

        boolean tunSetMtu(int mtu);

        boolean tunSetRemoteAddress(String address, boolean ipv6);

        boolean tunSetSessionName(String name);

        void tunTeardown();
    }
}
