// Stand-in for the OpenVPN engine's Java API (net.openvpn.openvpn), not the real native engine.
package net.openvpn.openvpn;

public class ClientAPI_Config {
    private String content = "";

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
