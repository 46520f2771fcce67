package net.fennora.sytaren.common.httpapi.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Named constants and switches the server sets for the client.
 */
public class ClientSettings extends BaseResponse {
    private ArrayList<ClientSettingsItem> constants;
    @SerializedName("switch")
    private ArrayList<ClientSettingsItem> switches;

    public ArrayList<ClientSettingsItem> getConstants() {
        return constants;
    }

    public ArrayList<ClientSettingsItem> getSwitch() {
        return switches;
    }

    public static class ClientSettingsItem implements java.io.Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
