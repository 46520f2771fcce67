package net.fennora.sytaren.qr;

/**
 * The owner that HWQrFragment$5$1, the listener of the hotspot group's removal before a Wi-Fi
 * Direct scan (see WifiDirectScanner.tryCloseWifiAp), reports to: the scan's next step runs once
 * the removal succeeded or failed.
 */
class HWQrFragment$5 {
    public Runnable runnable;
}
