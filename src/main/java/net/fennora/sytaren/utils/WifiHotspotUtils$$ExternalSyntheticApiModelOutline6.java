package net.fennora.sytaren.utils;

import android.net.wifi.p2p.WifiP2pConfig;

public final class WifiHotspotUtils$$ExternalSyntheticApiModelOutline6 {
    /**
     * Returns a fresh builder on every call; WifiP2pConfig.Builder needs API 29.
     */
    public static WifiP2pConfig.Builder m() {
        return new WifiP2pConfig.Builder();
    }
}
