/*
 * Identifies the phone by a type byte, which starts at 0, and an id string. It can serialize both
 * as UTF-8 JSON bytes.
 */
package net.fennora.sytaren.hud.protocol.bean;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {
    public byte phoneType = 0;
    public String phoneID;

    public PhoneInfo() {
    }

    /**
     * The byte widens to int with its sign kept, so a stored -1 returns -1, not 255.
     */
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(byte phoneType) {
        this.phoneType = phoneType;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public void setPhoneID(String phoneID) {
        this.phoneID = phoneID;
    }

    @Override
    public String toString() {
        return "PhoneInfo{" +
                "phoneType=" + phoneType +
                ", phoneID='" + phoneID + '\'' +
                '}';
    }

    /**
     * For phoneType 0 and phoneID abc, this returns the UTF-8 bytes of a JSON object with those
     * two entries. A null phoneID drops that key, because putting null removes it. On a
     * JSONException it logs and returns an empty array, never null.
     */
    public byte[] toJsonByte() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneType", phoneType);
            object.put("phoneID", phoneID);
            return object.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            HudProtocolLogger.d("e = " + e);
        }
        return new byte[0];
    }
}
