// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real native engine.
package net.openvpn.openvpn;

public class ClientAPI_Event extends ClientAPI_Status {
    private final String name;

    ClientAPI_Event(boolean error, String name, String info) {
        super(error, info);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return getMessage();
    }
}
