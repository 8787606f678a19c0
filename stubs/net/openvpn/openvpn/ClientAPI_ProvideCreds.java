// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real native engine.
package net.openvpn.openvpn;

/**
 * Setters only store strings in package-private fields.
 */
public class ClientAPI_ProvideCreds {
    String username = "";
    String password = "";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
