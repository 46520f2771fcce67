// Stand-in for AMap's licence SDK (not in the served AMap jars). Its licence server cannot be had:
// this stand-in always refuses, so the moto licence check stays in force.
package com.amap.apis.utils.core.license;

import android.content.Context;

public class LicenseManager {
    public static final int ERROR_REFUSED = -1;
    private static LicenseManager instance;

    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public void setupLicense(String licenseId, String deviceId, String phoneId, LicenseListener listener) {
        if (listener != null) {
            listener.onLicenseAuthResult(ERROR_REFUSED, "licence server refused " + licenseId + " for " + deviceId);
        }
    }
}
