/*
 * Groups the ssid, pwd, auth and mac strings of an access point, all set by the one constructor.
 */
package net.fennora.sytaren.ble.bean;

public class PhoneApInfo {
    public String ssid;
    public String pwd;
    public String auth;
    public String mac;


    public PhoneApInfo(String ssid, String pwd, String auth, String mac) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.auth = auth;
        this.mac = mac;
    }
}
