package net.fennora.sytaren.hud.protocol.bean;

/**
 * What a BLE device answered to the handshake, in one of the protocol versions (the subclasses add
 * what their version carries): its id, password and the MTU it asked for.
 */
public class BleHandShakeResponse {
    public final int protocolVersion;
    public String uuid;
    public String pwd;
    public int mtu;

    public BleHandShakeResponse(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
}
