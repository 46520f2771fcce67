/*
 * Holds the phone's access point settings. The four-argument constructor leaves ip null, and the
 * five-argument one also sets it. All fields stay public and mutable.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class PhoneApInfo {
    public String ssid;
    public String pwd;
    public String auth;
    public String mac;
    public String ip;

    public PhoneApInfo(String ssid, String pwd, String auth, String mac) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.auth = auth;
        this.mac = mac;
    }

    public PhoneApInfo(String ssid, String pwd, String auth, String mac, String ip) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.auth = auth;
        this.mac = mac;
        this.ip = ip;
    }
}
