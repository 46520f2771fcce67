package net.fennora.sytaren.qr;

/** What a QrScanView tells its host: the scan is over and the view may go. */
public interface OnScanActionListener {
    void onFinish();
}
