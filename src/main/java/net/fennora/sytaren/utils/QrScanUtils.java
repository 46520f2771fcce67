/*
 * Parses the query parameters of a scanned QR code URL and classifies which connection method the
 * code offers, reporting the result through OnCalculationListener. calculationType runs
 * parseResult and then tests the map with the mode predicates, which split the action field into
 * decimal bit masks with calAction and test them against the QR_ACTION_* bits. Three boolean
 * preferences in SpUtil can force the Bluetooth, hotspot and WLAN predicates to true regardless of
 * the code content. Codes whose action is missing, "wifi" or "0" are treated as an older format
 * judged from the bm and name fields instead.
 */
package net.fennora.sytaren.utils;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;

public class QrScanUtils {

    public static final String KEY_NAME = "name";
    public static final String KEY_ACTION = "action";
    public static final String KEY_MAC = "mac";
    public static final String KEY_BT_MAC = "bm";
    public static final String KEY_BLE = "ble";

    public static final String KEY_SSID = "ssid";
    public static final String KEY_PWD = "pwd";

    public static final String FT_MAC_END = "_ftpair";

    /**
     * Bit flags combined in one action number; for example 72 (0x48) means Bluetooth plus P2P,
     * 0x40 | 0x08.
     */
    public static final int QR_ACTION_DEFAULT = 0;
    public static final int QR_ACTION_WIFI_AP_MODE_CUSTOMIZED = 0x01;
    public static final int QR_ACTION_WIFI_AP_MODE_ACCESS_INTERNET = 0x02;
    public static final int QR_ACTION_WIFI_STATION_MODE = 0x04;
    public static final int QR_ACTION_WIFI_P2P_MODE = 0x08;
    public static final int QR_ACTION_USB_ANDROID = 0x10;
    public static final int QR_ACTION_USB_IPHONE = 0x20;
    public static final int QR_ACTION_BT = 0x40;

    /**
     * Result codes passed to the listener, not bit flags, even though TYPE_WLAN and TYPE_BT_NO_MAC
     * are written as shifts.
     */
    public static final int TYPE_NOT_SUPPORTED = 0;
    public static final int TYPE_BT = 1;
    public static final int TYPE_WLAN = 1 << 1;
    public static final int TYPE_HOTPOINT = 3;
    public static final int TYPE_WLAN_BT = 4;

    public static final int TYPE_HOTPOINT_BT = 5;

    /**
     * Evaluates to 6 (4 | 2), distinct from the other result codes.
     */
    public static final int TYPE_BT_NO_MAC = 1 << 2 | 1 << 1;

    public static final int TYPE_NET_BLE = 7;

    public static final int TYPE_QR_HOTSPOT = 8;

    @NonNull
    public static Map<String, String> parseResult(String url) {
        Map<String, String> resultMap = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return resultMap;
        }

        try {

            String params = "";
            try {
                URL urlObj = new URL(url);
                // 尝试使用 java.net.URL 解析
                params = urlObj.getQuery();
                if (TextUtils.isEmpty(params)) {
                    // 获取 hash 部分
                    int hashIndex = url.indexOf('#');
                    if (hashIndex != -1) {
                        String hash = url.substring(hashIndex + 1);
                        // 检查 hash 部分是否包含查询参数
                        int paramsIndex = hash.indexOf('?');
                        if (paramsIndex != -1) {
                            params = hash.substring(paramsIndex + 1);
                        }
                    }
                }
            } catch (Exception e) {
                // A URL that java.net.URL rejects, such as one whose scheme has no handler, goes
                // through the same fragment search, so its parameters are still found when they
                // follow '#...?'.
                L.e("QrScanUtils","Invalid URL format, falling back to string parsing ："+e);
                // 回退到字符串解析
                // 获取 hash 部分
                int hashIndex = url.indexOf('#');
                if (hashIndex != -1) {
                    String hash = url.substring(hashIndex + 1);
                    // 检查 hash 部分是否包含查询参数
                    int paramsIndex = hash.indexOf('?');
                    if (paramsIndex != -1) {
                        params = hash.substring(paramsIndex + 1);
                    }
                }
            }
            if (!TextUtils.isEmpty(params)) {
                String[] paramsArray = params.split("&");
                for (String param : paramsArray) {
                    // Pairs without '=' are skipped; a pair like ssid= yields an empty value.
                    final int index = param.indexOf("=");
                    if (-1 == index) {
                        continue;
                    }
                    final String key = param.substring(0, index).toLowerCase();
                    String value = "";
                    try {
                        try {
                            value = param.substring(index + 1);
                            // A malformed percent escape makes URLDecoder throw
                            // IllegalArgumentException, caught below, so only that pair is
                            // dropped.
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            L.e("QrScanUtils",e);
                            value = null;
                        }
                        if(value != null) {
                            resultMap.put(key, value);
                        }
                    } catch (Exception e) {
                        L.e("QrScanUtils","scan qr url parse error:  " + e);
                    }
                }
            }
            L.d("QrScanUtils","params parse result:"+resultMap);
        } catch (Exception e) {
            L.e("QrScanUtils","scan qr url parse error:  " + e);
        }
        return resultMap;
    }


    /**
     * At most one callback happens, chosen by the first matching branch: the BLE network-building
     * bit wins over everything, then the five exact Bluetooth/WLAN/hotspot combinations, then the
     * Android AP bit. Other combinations with at least one mode, all three or WLAN with hotspot,
     * get no callback, and nothing is called when listener is null.
     */
    public static void calculationType(String url, OnCalculationListener listener) {
        L.d("QrScanUtils","url = "+url);
        Map<String, String> resultMap = QrScanUtils.parseResult(url);

        // 验证是否为网络蓝牙连接
        String action = resultMap.get(QrScanUtils.KEY_ACTION);

        if (action != null) {
            int[] methods = QrScanUtils.calAction(action);
            for (int method : methods) {
                // Only positive entries count, since calAction leaves 0 for blank or unparsed
                // parts.
                if (method > 0 && QrScanUtils.supportBleNetMode(method)) {
                    L.d("QrScanUtils", "calculationType == TYPE_NET_BLE ");
                    if(listener != null) {
                        listener.calculationBleResult(resultMap, QrScanUtils.TYPE_NET_BLE);
                    }
                    return;
                }
            }
        }
        // Each predicate rereads preferences and reparses action in every branch. For a code with
        // no action, a valid bm and no name, and no forced preferences, only isBtMode holds and
        // TYPE_BT is reported.
        if (QrScanUtils.isBtMode(resultMap) && !QrScanUtils.isWlanMode(resultMap) && !QrScanUtils.isHotpointMode(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_BT ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_BT);
        } else if (!QrScanUtils.isBtMode(resultMap) && QrScanUtils.isWlanMode(resultMap) && !QrScanUtils.isHotpointMode(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_WLAN ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_WLAN);
        } else if (!QrScanUtils.isBtMode(resultMap) && !QrScanUtils.isWlanMode(resultMap) && QrScanUtils.isHotpointMode(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_HOTPOINT ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_HOTPOINT);
        } else if (QrScanUtils.isBtMode(resultMap) && QrScanUtils.isWlanMode(resultMap) && !QrScanUtils.isHotpointMode(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_WLAN_BT ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_WLAN_BT);
        } else if (QrScanUtils.isBtMode(resultMap) && !QrScanUtils.isWlanMode(resultMap) && QrScanUtils.isHotpointMode(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_HOTPOINT_BT ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_HOTPOINT_BT);
        } else if ((action != null) && (Arrays.stream(QrScanUtils.calAction(action)).anyMatch((value)-> (value > 0) && ((value & ECP_C2P_CLIENT_INFO.QR_ACTION_WIFI_AP_MODE_ANDROID) == ECP_C2P_CLIENT_INFO.QR_ACTION_WIFI_AP_MODE_ANDROID)))) {
            L.d("QrScanUtils","calculationType == TYPE_QR_HOTSPOT");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_QR_HOTSPOT);
        } else if (isBtMode(resultMap) || isWlanMode(resultMap) || isHotpointMode(resultMap)) {
            // 其余组合不回调
        } else if (isBtSupported(resultMap) && !hasValidBtMac(resultMap)) {
            L.d("QrScanUtils", "calculationType == TYPE_BT_NO_MAC ");
            if (listener == null) return;
            listener.calculationBleResult(resultMap, QrScanUtils.TYPE_BT_NO_MAC);
        } else {
            L.d("QrScanUtils", "calculationType == TYPE_NOT_SUPPORTED ");
            if(listener != null) {
                listener.calculationBleResult(resultMap, QrScanUtils.TYPE_NOT_SUPPORTED);
            }
        }
    }


    /**
     * True for a missing or empty action and for the literal values "wifi" and "0".
     */
    public static boolean isOldQrVersion(String action) {
        if (TextUtils.isEmpty(action)) {
            return true;
        } else if (TextUtils.equals(action, "wifi") || TextUtils.equals(action, "0")) {
            return true;
        }
        return false;
    }

    /**
     * The preference override returns true before the code is inspected. In the old format support
     * is inferred from bm alone; otherwise only the first positive action entry decides, so "8|64"
     * gives false because 8 lacks the 0x40 bit.
     */
    public static boolean isBtSupported(Map<String, String> resultMap) {
        Application application = MainApplication.getInstance();
        if (SpUtil.getBoolean(application, "sp_connect_support_bt", false)) {
            return true;
        }
        String action = resultMap.get(QrScanUtils.KEY_ACTION);
        boolean isOldQrVersion = QrScanUtils.isOldQrVersion(action);
        if (isOldQrVersion) {
            String mac = resultMap.get(KEY_BT_MAC);
            // Unlike hasValidBtMac this does not reject the text NULL, so such a code counts as
            // supported yet fails isBtMode and ends as TYPE_BT_NO_MAC.
            boolean hasMac = !TextUtils.isEmpty(mac) && !TextUtils.equals(mac, "00:00:00:00:00:00");
            return hasMac;
        } else {
            if (action != null) {
                int[] methods = QrScanUtils.calAction(action);
                for (int method : methods) {
                    if (method > 0) {
                        return QrScanUtils.supportBTMode(method);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Needs both support, possibly forced by preference, and a usable bm value.
     */
    public static boolean isBtMode(Map<String, String> resultMap) {
        boolean support = isBtSupported(resultMap);
        if (support) {
            return hasValidBtMac(resultMap);
        }
        return false;
    }

    public static boolean hasValidBtMac(Map<String, String> resultMap) {
        String mac = resultMap.get(KEY_BT_MAC);
        boolean hasMac = !TextUtils.isEmpty(mac) && !TextUtils.equals(mac, "00:00:00:00:00:00")
                && !TextUtils.equals(mac, "NULL");
        return hasMac;
    }

    /**
     * Splits on '|' and parses each part as decimal; blank parts stay 0, and the first unparseable
     * part stops parsing, leaving it and the rest at 0, so "8||x|4" gives [8, 0, 0, 0]. A null
     * action throws, so callers check for null first.
     */
    public static int[] calAction(String action) {
        String[] actions = action.split("\\|");
        int[] res = new int[actions.length];
        for (int i = 0; i < actions.length; i++) {
            if (!TextUtils.isEmpty(actions[i])) {
                try {
                    res[i] = Integer.parseInt(actions[i]);
                } catch (Exception e) {
                    return res;
                }
            }
        }

        return res;
    }

    public static boolean supportBTMode(int method) {
        return (method & QR_ACTION_BT) == QR_ACTION_BT;
    }

    public static boolean supportBleNetMode(int method) {
        return (method & ECP_C2P_CLIENT_INFO.QR_ACTION_BLE_BUILD_NET) == ECP_C2P_CLIENT_INFO.QR_ACTION_BLE_BUILD_NET;
    }

    /**
     * The preference override wins; otherwise old-format codes never count as hotspot mode.
     */
    public static boolean isHotpointMode(Map<String, String> resultMap) {
        Application application = MainApplication.getInstance();
        if (SpUtil.getBoolean(application, "sp_connect_support_hotpoint", false)) {
            return true;
        }
        String action = resultMap.get(QrScanUtils.KEY_ACTION);
        boolean isOldQrVersion = QrScanUtils.isOldQrVersion(action);
        if (isOldQrVersion) {
            L.e("QrScanUtils","isOldQrVersion");
            return false;
        } else {
            if (action != null) {
                int[] methods = QrScanUtils.calAction(action);
                boolean wifiP2pSupported = false;
                boolean staSupported = false;
                for (int method : methods) {
                    if (method <= 0) continue;
                    // Converting to hex text and parsing back as base 16 returns method unchanged,
                    // so these are exact equality tests: only an entry equal to 8 sets the P2P
                    // flag and only one equal to 4 sets station, while a combined 12 sets neither.
                    if (Integer.valueOf(Integer.toHexString(method), 16) == QrScanUtils.QR_ACTION_WIFI_P2P_MODE) {
                        wifiP2pSupported = QrScanUtils.supportWifiP2pMode(method);
                    }
                    if (Integer.valueOf(Integer.toHexString(method), 16) == QrScanUtils.QR_ACTION_WIFI_STATION_MODE) {
                        staSupported = QrScanUtils.supportStaMode(method);
                    }
                }
                // Station alone with both ssid and pwd present gives true; action "4|8" gives
                // false because P2P is also offered.
                if (!wifiP2pSupported && staSupported) {
                    String ssid = resultMap.get(KEY_SSID);
                    String pwd = resultMap.get(KEY_PWD);
                    boolean isEmptySsid = TextUtils.isEmpty(ssid);
                    boolean isEmptyPwd = TextUtils.isEmpty(pwd);
                    return staSupported && !isEmptySsid && !isEmptyPwd;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * The old format relies only on a non-empty name field; the new format needs any positive
     * entry with the 0x08 P2P bit, so 72 (0x48) qualifies.
     */
    public static boolean isWlanMode(Map<String, String> resultMap) {
        Application application = MainApplication.getInstance();
        if (SpUtil.getBoolean(application, "sp_connect_support_wifi", false)) {
            return true;
        }
        String action = resultMap.get(QrScanUtils.KEY_ACTION);
        boolean isOldQrVersion = QrScanUtils.isOldQrVersion(action);
        if (isOldQrVersion) {
            String ssid = resultMap.get("name");
            return !TextUtils.isEmpty(ssid);
        } else {
            if (action != null) {
                int[] methods = QrScanUtils.calAction(action);
                for (int method : methods) {
                    if (method > 0 && QrScanUtils.supportWifiP2pMode(method)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static boolean supportWifiP2pMode(int method) {
        return (method & QR_ACTION_WIFI_P2P_MODE) == QR_ACTION_WIFI_P2P_MODE;
    }

    public static boolean supportStaMode(int method) {
        return (method & QR_ACTION_WIFI_STATION_MODE) == QR_ACTION_WIFI_STATION_MODE;
    }

    /**
     * Plain substring test for FT_MAC_END anywhere in the URL; null gives false.
     */
    public static boolean isFordUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.contains(FT_MAC_END);
    }


    /**
     * Receives the parsed parameter map and one TYPE_* result code, on the thread that ran
     * calculationType.
     */
    public interface OnCalculationListener {
        void calculationBleResult(@NonNull Map<String, String> resultMap, int calculationType);
    }
}
