// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real native engine.
package net.openvpn.openvpn;

/**
 * Error flag and message are fixed once by the package-private constructor.
 */
public class ClientAPI_Status {
    private final boolean error;
    private final String message;

    ClientAPI_Status(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
