/*
 * Holds the fields read from a scanned QR code URL and decides, from action and the Wi-Fi fields,
 * whether the code is an iOS-type one. parseResult fills the fields from named query parameters,
 * and isIOSQr reads them afterwards.
 */
package net.fennora.sytaren.common.base;

import androidx.annotation.Nullable;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.L;

public class QrResult {
    public String mac;
    public String ssid;
    public String pwd;
    public String name;
    public String channel;
    public String modelId;
    public String sn;
    public String action;
    public String qrTag;

    public String getChannel() {
        return channel;
    }

    public String getModelId() {
        return modelId;
    }

    public String getSn() {
        return sn;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getQrTag() {
        return qrTag;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Returns null when the string is not a valid URL or has no query, because the null query
     * throws and the exception is caught and logged. Each pair splits at its first '=', so pwd=a=b
     * gives a=b. Pairs without '=' are skipped, and a repeated name keeps its last value. Only
     * values are URL-decoded, so a%20b becomes "a b". Names must match exactly, so modelid and
     * qrtag are lower case, and an absent name leaves its field null.
     */
    @Nullable
    public static QrResult parseResult(String url) {
        QrResult result = null;
        try {
            URL urlObj = new URL(url);
            String query = urlObj.getQuery();
            String[] params = query.split("&");
            Map<String, String> mapParams = new HashMap<>();
            for (String param : params) {
                int index = param.indexOf("=");
                if (index != -1) {
                    String name = param.substring(0, index);
                    String value = param.substring(index + 1);
                    value = URLDecoder.decode(value, "UTF-8");
                    if (value != null) {
                        mapParams.put(name, value);
                    }
                }
            }

            result = new QrResult();
            result.channel = mapParams.get("channel");
            result.modelId = mapParams.get("modelid");
            result.sn = mapParams.get("sn");
            result.action = mapParams.get("action");
            result.name = mapParams.get("name");
            result.mac = mapParams.get("mac");
            result.ssid = mapParams.get("ssid");
            result.pwd = mapParams.get("pwd");
            result.qrTag = mapParams.get("qrtag");
        } catch (Exception e) {
            L.e("QrResult", e);
        }
        return result;
    }

    /**
     * Returns true in two cases. The first is action wifi in any letter case, with name empty and
     * both ssid and pwd non-empty. The second is a positive numeric action for which neither
     * supportApModeAccessInternet nor supportWifiP2pMode holds. A null or empty action, zero or
     * negative numbers, and non-numeric actions other than wifi all give false, the last after
     * logging.
     */
    public boolean isIOSQr() {
        if (action != null && action.length() > 0) {
            // wifi: name为空且ssid、pwd都不为空
            if(action.equalsIgnoreCase("wifi")) {
                return !((name != null && name.length() > 0) || (ssid == null || ssid.length() <= 0) || (pwd == null || pwd.length() <= 0));
            } else {
                try {
                    int converAction = Integer.parseInt(action);
                    if(converAction > 0 && !(ECP_C2P_CLIENT_INFO.supportApModeAccessInternet(converAction) || ECP_C2P_CLIENT_INFO.supportWifiP2pMode(converAction))) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    L.e("QrResult", "convert action error action: " + action);
                }
            }
        }

        return false;
    }

}
