package net.fennora.sytaren.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Joins a Wi-Fi network by SSID before Android Q: adds (or finds) its configuration and enables it.
 */
public class WifiNetworkOwnerBelowQ {
    private static final String TAG = "WifiNetworkOwnerBelowQ";

    @SuppressWarnings("deprecation")
    public void requestWifiConnection(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            L.e(TAG, "no wifi manager or ssid");
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        L.d(TAG, "connect " + ssid + " networkId=" + networkId);
        if (networkId != -1) {
            wifiManager.disconnect();
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }
}
