// Stand-in for the Ximalaya open SDK (not served): the app's authorisation data for the login page.
package com.ximalaya.ting.android.opensdk.auth.model;

import android.content.Context;

public class XmlyAuthInfo {
    public final String appKey;
    public final String packageName;
    public final String redirectUrl;
    public final String packageId;

    public XmlyAuthInfo(Context context, String appKey, String packageName, String redirectUrl, String packageId) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.redirectUrl = redirectUrl;
        this.packageId = packageId;
    }
}
