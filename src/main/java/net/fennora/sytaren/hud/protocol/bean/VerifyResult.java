/*
 * Holds a verification outcome as a license byte and a message. toString labels it
 * EC_BTP_P2C_VERIFY_RESULT, and nothing here interprets the license value.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class VerifyResult {
    public byte license;
    public String msg;

    public void setLicense(byte license) {
        this.license = license;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public byte getLicense() {
        return license;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "EC_BTP_P2C_VERIFY_RESULT{" +
                "license=" + license +
                ", msg='" + msg + '\'' +
                '}';
    }
}
