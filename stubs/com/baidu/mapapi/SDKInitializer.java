// Stand-in for the Baidu map SDK initializer (Baidu's SDK is not served).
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
}
