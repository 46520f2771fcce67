/*
 * Holds a phone type code and a phone identifier, both given to the one constructor.
 */
package net.fennora.sytaren.ble.bean;

public class HandShakerRespInfo {

    public int phoneType;
    public String phoneID;

    public HandShakerRespInfo(int phoneType, String phoneID) {
        this.phoneType = phoneType;
        this.phoneID = phoneID;
    }
}
