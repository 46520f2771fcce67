package net.fennora.sytaren.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The phone's Wi-Fi and its hotspot.
 */
public class WifiUtls {

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = wifi(context);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isWifiTurnedOn(Context context) {
        WifiManager wm = wifi(context);
        return wm != null && (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                || wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING);
    }

    /** True when the phone's hotspot is on (read through the hidden isWifiApEnabled). */
    public static boolean isWifiApOpen(Context context) {
        WifiManager wm = wifi(context);
        if (wm == null) {
            return false;
        }
        try {
            Method method = WifiManager.class.getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /** The frequency in MHz of the connected Wi-Fi network, 0 when none. */
    public static int getConnectedWifiFrenquenfy(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null || info.getNetworkId() == -1 ? 0 : info.getFrequency();
    }
}
