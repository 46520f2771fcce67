/*
 * Handshake reply form that carries a key, an integer flavor and a string channel. toJsonString
 * renders these together with the uuid and pwd inherited from BleHandShakeResponse.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class BleHandShakeOuterResponse extends BleHandShakeResponse {
    public String key;
    public int flavor;
    public String channel;

    public BleHandShakeOuterResponse(int version) {
        super(version);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFlavor() {
        return flavor;
    }

    public void setFlavor(int flavor) {
        this.flavor = flavor;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The text is built by concatenation: key, uuid and pwd are wrapped in single quotes, channel
     * and flavor are written bare, and no characters are escaped.
     */
    public String toJsonString() {

        return  "{" +
                "key='" + key + '\'' +
                ", channel=" + channel +
                ", flavor=" + flavor +
                ", uuid='" + uuid + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
