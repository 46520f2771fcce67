package net.fennora.sytaren.utils;

/**
 * Writes the app's common events (why a car link ended, ...) to the log, tagged for support.
 */
public class AppCommonInfoPrinter {
    private static final String TAG = "AppCommonInfo";

    /** Logs why the link to the car was ended, and by which page. */
    public static void printDisconnectReason(String reason, String from) {
        L.i(TAG, "disconnect reason: " + reason + " | from: " + from);
    }
}
