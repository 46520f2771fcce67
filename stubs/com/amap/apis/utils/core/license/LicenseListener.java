// Stand-in for AMap's licence SDK callback (not in the served AMap jars).
package com.amap.apis.utils.core.license;

public interface LicenseListener {
    /** errorCode 1 means the licence was set up; anything else is a refusal. */
    void onLicenseAuthResult(int errorCode, String errorMessage);
}
