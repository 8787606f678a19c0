// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real native engine.
package net.openvpn.openvpn;

public class ClientAPI_EvalConfig extends ClientAPI_Status {
    private final boolean autologin;

    ClientAPI_EvalConfig(boolean error, String message, boolean autologin) {
        super(error, message);
        this.autologin = autologin;
    }

    /** False when the config asks for a user name and password (auth-user-pass). */
    public boolean getAutologin() {
        return autologin;
    }
}
