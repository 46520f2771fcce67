package net.fennora.sytaren.activate.sdk;

/**
 * Outcome of LicenseManager.checkLicense.
 */
public interface LicenseCallback {

    void onLicenseSuccess();

    /**
     * The server refused: its state code and message, with the channel and uuid that were checked.
     */
    void onLicenseFailed(String status, String data, String channel, String uuid);

    /**
     * No answer from the server; isNetOk tells whether the phone had network.
     */
    default void onLicenseFailed(boolean isNetOk) {
    }
}
