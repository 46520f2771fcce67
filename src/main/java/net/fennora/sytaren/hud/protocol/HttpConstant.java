/*
 * Holds the endpoint bases, header names and values, and the signing key used by
 * HttpUrlConnectionApi. getXClientJson and getXDeviceJson build the JSON sent in the X-CLIENT and
 * X-DEVICE headers. getImei supplies a device identifier, resolved once under LOCK and then cached
 * in a static field and in preferences.
 */
package net.fennora.sytaren.hud.protocol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.UUID;

import net.fennora.sytaren.hud.protocol.utils.AppUtil;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;
import net.fennora.sytaren.hud.protocol.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http 常量类
 */

class HttpConstant {
    /**
     * Not final, so reassigning it changes where later requests go; getBaseUrl reads it at call
     * time.
     */
    public static String BASE_URL = "https://api.hudvendor.example";

    public static String URL_ACTIVATE_SYTAREN = "https://activate.hudvendor.example";

    public static String getUrl() {
        return URL_ACTIVATE_SYTAREN;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static final String SEPARATOR = "/";
    public static final String FORMAT = ".json";
    public static final String BIZ = "android";

    public static final String XBIZ = "X-BIZ";
    public static final String XCLIENT = "X-CLIENT";
    public static final String XDEVICE = "X-DEVICE";
    public static final String XPROJECT = "X-PROJECT";
    public static final String XSIGN = "X-SIGN";

    public static final String VERSION_NAME = "version_name";
    public static final String VERSION_CODE = "version_code";
    public static final String CHANNEL = "channel";
    public static final String PACKAGE_NAME = "package_name";
    public static final String IMEI = "imei";

    public static final String appKey = "YOUR_APP_KEY";

    /**
     * Used as the path segment between the base and the endpoint name, and inside the signed path.
     */
    public static final String VERSION_21 = "v3.3.3";

    public static String mCachedIMEI;
    public static final Object LOCK = new Object();

    /**
     * A JSONException leaves a partly filled object instead of failing the request; the channel is
     * fixed at 0.
     */
    @NonNull
    public static JSONObject getXClientJson(@NonNull Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put(PACKAGE_NAME, AppUtil.getPackageName(context));
            object.put(VERSION_NAME, AppUtil.getAppVersionName(context));
            object.put(VERSION_CODE, AppUtil.getAppVersionCode(context));
            object.put(CHANNEL, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @NonNull
    public static JSONObject getXDeviceJson(@NonNull Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put(IMEI, getImei(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String getXProject(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * Lookup order is the in-memory value, then preferences, then the telephony device ID, then a
     * random UUID. After a preferences miss, the result is saved, so a generated UUID stays the
     * same across restarts. LOCK keeps concurrent first calls from producing different values.
     */
    @NonNull
    public static String getImei(@NonNull Context context) {
        synchronized (LOCK) {
            if (mCachedIMEI != null && mCachedIMEI.length() > 0) return mCachedIMEI;
            // 从preference里读取
            mCachedIMEI = PrefManager.getString(context, IMEI);
            // 如果有, 则直接返回
            if (mCachedIMEI != null && mCachedIMEI.length() > 0) return mCachedIMEI;
            // 尝试从TelephonyId里获取
            mCachedIMEI = getTelephonyDeviceId(context);
            // 如果为空
            if (mCachedIMEI == null || mCachedIMEI.length() == 0) {
                // 重新生成个
                mCachedIMEI = UUID.randomUUID().toString();
            }
            // 保存
            PrefManager.put(context, IMEI, mCachedIMEI);
            // 返回
            return mCachedIMEI;
        }
    }

    /**
     * Null is ignored, but an empty string is stored, and getImei then treats it as missing and
     * looks it up again.
     */
    public static void setCachedIMEI(String imei) {
        if (imei == null) {
            return;
        }
        HudProtocolLogger.d("setCachedIMEI = " + imei);
        HttpConstant.mCachedIMEI = imei;
    }

    /**
     * Returns an empty string when the ID is unavailable: on Android 10 and later, without
     * READ_PHONE_STATE, without a TelephonyManager, or on any exception. getDeviceId itself may
     * return null, which getImei treats like empty.
     */
    @SuppressLint("MissingPermission")
    public static String getTelephonyDeviceId(Context context) {
        // Android 10及以上不能调用getDeviceId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return "";
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String result;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return "";
            result = telephonyManager.getDeviceId();
        } catch (Throwable e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
