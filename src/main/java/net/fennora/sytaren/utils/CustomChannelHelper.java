package net.fennora.sytaren.utils;

import android.text.TextUtils;

import net.fennora.sytaren.common.base.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * Which customer's build or pairing the app serves now.
 */
public class CustomChannelHelper {

    private static final String TAG = "CustomChannelHelper";

    /**
     * The car last linked over BLE was paired through an FT code: the "bm" of the code that
     * BleConnectHelper stored with the link carries "_ftpair".
     */
    public static boolean isFt() {
        String info = SpUtil.getString(MainApplication.getInstance(), "ble_connected_info", "");
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                String url = array.getJSONObject(i).optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Map<String, String> values = QrScanUtils.parseResult(url);
                    String mac = values.get("bm");
                    if (mac != null && mac.contains("_ftpair")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        return false;
    }
}
