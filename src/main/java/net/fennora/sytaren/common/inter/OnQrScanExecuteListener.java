package net.fennora.sytaren.common.inter;

/**
 * Gets the text of a scanned QR code.
 */
public interface OnQrScanExecuteListener {
    void onScanCallBack(String content);

    /** The parameters of a scanned link, for callers that take them parsed. */
    default void onScanCallBack(java.util.Map<String, String> params) {
    }
}
