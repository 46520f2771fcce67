package net.fennora.sytaren.utils;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's own hotspot, which the car joins when the link is set up over BLE: it is created as a
 * local-only hotspot, and its SSID, password and address are what the car is sent.
 */
public class WifiHotspotUtils {
    public static final String TAG = "WifiHotspotUtils";
    public static final String AUTH_WPA2 = "WPA2_PSK";
    public static final String SP_PRE_AP_SSID = "sp_pre_phone_ap_ssid";

    /** The outcome of creating the hotspot. */
    public abstract static class StatusCallback {
        public abstract void createSuccess();

        /** The hotspot was already there: nothing needs sending again. */
        public void onlyCallBackSuccess() {
            createSuccess();
        }

        public abstract void createFailed();

        public abstract void createFailed(int reason);
    }

    public interface OnSameResult {
        void onResult(boolean same);
    }

    /** 0: 2.4 GHz, otherwise 5 GHz. */
    private static int phoneApFrequency;
    private static boolean supportIP;
    @Nullable
    private static WifiManager.LocalOnlyHotspotReservation reservation;
    @Nullable
    private static String ssid;
    @Nullable
    private static String pwd;

    private static Context context() {
        return MainApplication.getInstance();
    }

    public static void setPhoneApFrequency(int frequency) {
        phoneApFrequency = frequency;
    }

    public static void setSupportIP(boolean support) {
        supportIP = support;
    }

    /** The channel of the car that is linked. */
    public static String getChannel() {
        return ChannelUtil.getLinkChannel(context());
    }

    /** Wi-Fi stays on for a 5 GHz hotspot; a 2.4 GHz one is made with Wi-Fi off. */
    public static boolean needOpenWifi() {
        return phoneApFrequency != 0;
    }

    public static void initCreateApType() {
        L.d(TAG, "initCreateApType frequency = " + phoneApFrequency + ", supportIP = " + supportIP);
    }

    /** Recalls the hotspot this app made last time, then goes on. */
    public static void initCreateApInfo(Runnable next) {
        if (reservation == null) {
            ssid = null;
            pwd = null;
        }
        next.run();
    }

    /** Drops a hotspot that the system no longer has, then goes on. */
    public static void checkConnectionInfo(Runnable next) {
        if (reservation != null && !WifiUtls.isWifiApOpen(context())) {
            clearApInfo();
        }
        next.run();
    }

    public static boolean validSsid() {
        return reservation != null && !TextUtils.isEmpty(ssid);
    }

    public static void createHotspot(StatusCallback callback) {
        if (validSsid()) {
            callback.onlyCallBackSuccess();
            return;
        }
        WifiManager wifiManager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                    reservation = started;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        SoftApConfiguration config = started.getSoftApConfiguration();
                        ssid = config.getSsid();
                        pwd = config.getPassphrase();
                    } else {
                        WifiConfiguration config = started.getWifiConfiguration();
                        if (config != null) {
                            ssid = config.SSID;
                            pwd = config.preSharedKey;
                        }
                    }
                    SpUtil.put(context(), SP_PRE_AP_SSID, ssid);
                    L.d(TAG, "hotspot started: " + ssid);
                    callback.createSuccess();
                }

                @Override
                public void onFailed(int reason) {
                    L.e(TAG, "hotspot failed: " + reason);
                    callback.createFailed(reason);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (RuntimeException e) {
            L.e(TAG, e);
            callback.createFailed();
        }
    }

    /** Closes the hotspot and forgets it. */
    public static void clearApInfo() {
        if (reservation != null) {
            reservation.close();
            reservation = null;
        }
        ssid = null;
        pwd = null;
    }

    @Nullable
    public static String getWifiHotspotSsid() {
        return ssid;
    }

    @Nullable
    public static String getWifiHotspotPwd() {
        return pwd;
    }

    public static String getAuth() {
        return AUTH_WPA2;
    }

    /** The hotspot's IPv4 address when the car takes one (setSupportIP), else null. */
    @Nullable
    public static String getWifiHotspotIp() {
        if (!supportIP) {
            return null;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!nif.isUp() || !(name.startsWith("ap") || name.startsWith("swlan") || name.startsWith("wlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }

    @Nullable
    public static Object getWifiConfiguration() {
        return reservation == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? null : reservation.getSoftApConfiguration();
    }

    @Nullable
    public static Object getHotspotReservation() {
        return reservation;
    }

    /** Whether the hotspot now is the one made last time. */
    public static void getPreApSsidSameWithNow(OnSameResult result) {
        String pre = SpUtil.getString(context(), SP_PRE_AP_SSID, null);
        result.onResult(!TextUtils.isEmpty(ssid) && TextUtils.equals(pre, ssid));
    }

    /**
     * Returns a fresh builder on every call; WifiP2pConfig.Builder needs API 29.
     */
    public static WifiP2pConfig.Builder newWifiP2pConfigBuilder() {
        return new WifiP2pConfig.Builder();
    }
}
