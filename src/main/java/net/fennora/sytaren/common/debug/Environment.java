/*
 * Holds one server environment: its type and the base URLs of the backend services, filled from a
 * JSON object whose keys match the field names. When the constructor gets empty text, it falls
 * back to the JSON stored in DebugManager for the selected debug environment type. Several getters
 * also set the static Base64Encoder.aesEncode flag as a side effect. Whichever of them ran last
 * therefore decides that shared flag for the code that reads it next.
 */
package net.fennora.sytaren.common.debug;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.utils.Base64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {
    public int type;
    public String url;
    public String url_kymco;
    public String url_kymco_tsp;
    public String url_kymco_mqtt;
    public String url_talkie_api;
    public String url_talkie;
    public String url_hitalkie;
    public String url_h5_talkie;
    public String url_h5;
    public String url_cms;
    public String url_ota;
    public String url_page;
    public String url_pay;
    public String url_xmly_redirect;
    public String url_help;
    public String url_japi;
    public String url_jpsn;
    public String url_mapbox;
    public String url_activate;
    public String url_free_activate;

    /**
     * Leaves every field null and the type 0, which getType maps to ONLINE.
     */
    public Environment() {

    }

    public Environment(@NonNull String jsonText) {
        try {
            if (TextUtils.isEmpty(jsonText)) {
                // No built-in text: the debug settings give this environment's URLs.
                EnvironmentType debugType = DebugManager.get().getEnvironmentType();
                jsonText = DebugManager.get().getEnvironmentJson(debugType);
                // With no stored JSON either, a minimal object holding only the type is built.
                // optString then yields an empty string for each missing URL key, so the
                // environment has a type but no URLs.
                if (TextUtils.isEmpty(jsonText)) {
                    jsonText = "{\"type\":" + debugType.value() + "}";
                }
            }
            // Keys absent from the JSON become empty strings, and a missing type becomes 0.
            JSONObject json = new JSONObject(jsonText);
            type = json.optInt("type");
            url = json.optString("url");
            url_kymco = json.optString("");
            url_kymco_tsp = json.optString("");
            url_kymco_mqtt = json.optString("");
            url_talkie_api = json.optString("url_talkie_api");
            url_talkie = json.optString("url_talkie");
            url_hitalkie = json.optString("url_hitalkie");
            url_h5_talkie = json.optString("url_h5_talkie");
            url_h5 = json.optString("url_h5");
            url_cms = json.optString("");
            url_ota = json.optString("");
            url_page = json.optString("url_page");
            url_pay = json.optString("url_pay");
            url_xmly_redirect = json.optString("url_xmly_redirect");
            url_help = json.optString("url_help");
            url_japi = json.optString("url_japi");
            url_jpsn = json.optString("");
            url_mapbox = json.optString("url_mapbox");
            url_activate = json.optString("url_activate");
            url_free_activate = json.optString("url_free_activate");
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, so constructing an Environment from bad text
            // fails instead of producing an empty one.
            throw new RuntimeException(e);
        }
    }

    /**
     * Unknown type numbers map to ONLINE; for example, 7 gives ONLINE while 2 gives SANDBOX.
     */
    public EnvironmentType getType() {
        return EnvironmentType.convert(type);
    }

    public String getUrl() {
        // Switches the shared encoder flag on before the URL is handed out; the talkie getters
        // switch it off again.
        Base64Encoder.aesEncode = true;
        return url;
    }

    public String getUrlKymco() {
        Base64Encoder.aesEncode = true;
        return url_kymco;
    }

    public String getUrlKymcoTsp() {
        Base64Encoder.aesEncode = true;
        return url_kymco_tsp;
    }

    /**
     * Like every getter here without an assignment to the encoder flag, this leaves the flag as
     * the previous getter set it.
     */
    public String getUrlKymcoMqtt() {
        return url_kymco_mqtt;
    }

    public String getUrlTalkieApi() {
        // Turns the shared encoder flag off; the HiTalkie and talkie getters do the same.
        Base64Encoder.aesEncode = false;
        return url_talkie_api;
    }

    public String getUrlHiTalkieApi() {
        Base64Encoder.aesEncode = false;
        return url_hitalkie;
    }

    public String getUrlTalkie() {
        Base64Encoder.aesEncode = false;
        return url_talkie;
    }

    public String getUrlH5Talkie() {
        return url_h5_talkie;
    }

    public String getUrlH5() {
        return url_h5;
    }

    public String getUrlPage() {
        Base64Encoder.aesEncode = true;
        return url_page;
    }

    public String getUrlCms() {
        Base64Encoder.aesEncode = true;
        return url_cms;
    }

    public String getUrlOta() {
        Base64Encoder.aesEncode = true;
        return url_ota;
    }

    public String getUrlPay() {
        Base64Encoder.aesEncode = true;
        return url_pay;
    }

    public String getUrlXmlyRedirect() {
        Base64Encoder.aesEncode = true;
        return url_xmly_redirect;
    }

    public String getUrlHelp() {
        return url_help;
    }

    public String getUrl_japi() {
        return url_japi;
    }

    public String getUrl_psn() {
        return url_jpsn;
    }

    public String getUrlMapbox() {
        return url_mapbox;
    }

    public String getUrlActivate() {
        return url_activate;
    }
    
    public String getUrlFreeActivate() {
        return url_free_activate;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the enum name of the mapped type, for example SANDBOX.
        return getType().toString();
    }
}
