/*
 * Describes the phone by name, a count, and a list of client network entries, each with a name, an
 * IPv4 address and a mask. toJsonString writes only phoneName and size, never the list. Because
 * size is set separately, nothing keeps it equal to the list length. ClientNetInfo defines equals
 * and hashCode over all three of its fields, so entries compare by value in lists and sets.
 */
package net.fennora.sytaren.hud.protocol.bean;

import java.util.List;
import java.util.Objects;

import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EC_BTP_P2C_EXTEND_CLIENT_INFO {
    public String phoneName;
    public List<ClientNetInfo> clientNetInfos;
    public int size;

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setClientNetInfos(List<ClientNetInfo> clientNetInfos) {
        this.clientNetInfos = clientNetInfos;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public List<ClientNetInfo> getClientNetInfos() {
        return clientNetInfos;
    }

    public int getSize() {
        return size;
    }

    /**
     * Putting a null value removes the key, so a null phoneName is absent from the output. If a
     * JSONException occurs, it is logged and whatever was built so far is still returned.
     */
    public String toJsonString(){
        JSONObject object = new JSONObject();

        try {
            object.put("phoneName", this.phoneName);
            object.put("size", this.size);
        } catch (JSONException e) {
            HudProtocolLogger.e("toJsonString " + e);
        }

        return object.toString();
    }

    public static class ClientNetInfo {
        public String name;
        public String addressIpV4;
        public String mask;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddressIpV4() {
            return addressIpV4;
        }

        public void setAddressIpV4(String addressIpV4) {
            this.addressIpV4 = addressIpV4;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        /**
         * Comparing getClass instead of using instanceof means a subclass instance never equals a
         * plain ClientNetInfo.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ClientNetInfo that = (ClientNetInfo) o;

            // Objects.equals treats two null fields as equal, so two entries with all fields null
            // are equal.
            return Objects.equals(name, that.name) && Objects.equals(addressIpV4, that.addressIpV4) && Objects.equals(mask, that.mask);
        }

        @Override
        public int hashCode() {
            // The hash uses the same three fields as equals, so equal entries always share a hash.
            return Objects.hash(name, addressIpV4, mask);
        }
    }
}
