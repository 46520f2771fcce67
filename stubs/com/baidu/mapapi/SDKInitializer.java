// Stand-in for the Baidu map SDK initializer (Baidu's SDK is not served). Its key/device authorisation
// asks Baidu's licence server, which cannot be had: this stand-in always refuses, so the check stays in force.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Like the real SDK, it refuses to start before the privacy consent is given. */
    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("privacy consent not given");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static final int AUTH_REFUSED = -1;

    /** Authorises the app key for a device: the licence server stand-in refuses every request. */
    public static void requestAuth(String apiKey, String deviceId, java.util.function.BiConsumer<Integer, String> result) {
        result.accept(AUTH_REFUSED, "licence server refused key " + apiKey + " for " + deviceId);
    }
}
