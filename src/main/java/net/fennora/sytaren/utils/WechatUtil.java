package net.fennora.sytaren.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * WeChat and QQ on the phone: whether they are installed, and whether the app server's custom
 * config (CustomMadeManager.setWechatEnable) lets WeChat messages go to the car.
 */
public class WechatUtil {

    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";

    /** The WeChat switch of the custom config; off until the config turns it on. */
    public static boolean isWechatEnable() {
        return SpUtil.getBoolean(MainApplication.getInstance(), "wechat_enable_status", false);
    }

    /** The package is installed on the phone. */
    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            MainApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatInstalled() {
        return isAppInstalled(PACKAGE_WECHAT);
    }

    public static boolean isQQInstalled() {
        return isAppInstalled(PACKAGE_QQ);
    }

    /** Signs out of WeChat here: the third-party sign-in kept with the account is dropped. */
    public static void wxLogout() {
        SpUtil.remove(MainApplication.getInstance(), "third_party_info");
    }
}
