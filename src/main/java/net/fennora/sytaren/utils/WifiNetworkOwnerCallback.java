package net.fennora.sytaren.utils;

/**
 * What WifiNetworkOwner tells its screen while it joins a car's Wi-Fi and starts mirroring over it.
 */
public interface WifiNetworkOwnerCallback {

    void showConnectingDialog();

    void dismissConnectingDialog();

    /** The join ended: connected (true) or not, for the given SSID. */
    void apConnectResult(boolean success, String ssid);

    void showMirroringDialog();

    void dismissMirroringDialog();

    /** Mirroring did not start in time after the join. */
    void onMirroringTimeout();
}
