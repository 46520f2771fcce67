/*
 * Collects app and device facts for the rest of the app: a persistent device identifier, the
 * current process name, the system language, version and package data, and OS detection. Version
 * name, version code, target SDK and package name are read from the PackageManager on first call
 * through the MainApplication instance. They are then kept in public static fields, so later calls
 * skip the lookup. The identifier is guarded by its own lock object and backed by an SpUtil entry
 * under the key "imei".
 */
package net.fennora.sytaren.common.debug;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.UUID;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class AppUtil {
    public static String appVersionName = "";
    public static int appVersionCode;
    public static int mAppTargetSdkVersion;
    public static String packageName = "";
    /**
     * In-memory copy of the identifier; null or empty means it must be reloaded from SpUtil or
     * newly created.
     */
    @Nullable
    public static String mCachedIMEI;
    /**
     * Lock for getImei so two threads cannot both create and store different random identifiers.
     */
    public static final Object mCachedIMEILock = new Object();

    /**
     * Returns the identifier by trying, in order, a debug OTA value (which is never cached), the
     * in-memory copy, the stored SpUtil value, and finally a new random UUID. A new UUID is stored
     * before it is returned, so it stays stable across restarts.
     */
    @NonNull
    public static String getImei(@NonNull Context context) {
        synchronized (mCachedIMEILock) {
            if (DebugManager.get().isDebugOTA()) {
                return Base64Encoder.decode("");
            }
            if (mCachedIMEI != null && mCachedIMEI.length() > 0) {
                return mCachedIMEI;
            }
            {
                mCachedIMEI = SpUtil.getString(context, "imei", "");
                if (!TextUtils.isEmpty(mCachedIMEI)) {
                    return mCachedIMEI;
                }
            }

            if (TextUtils.isEmpty(mCachedIMEI)) {
                mCachedIMEI = UUID.randomUUID().toString();
            }

            SpUtil.put(context, "imei", mCachedIMEI);
            return mCachedIMEI == null ? "" : mCachedIMEI;
        }
    }

    /**
     * Replaces both the in-memory and the stored identifier; later getImei calls return this value
     * unless debug OTA mode is on.
     */
    public static void setNewImei(Context context, String imei) {
        mCachedIMEI = imei;
        SpUtil.put(context, "imei", imei);
    }

    /**
     * On API 28 and higher the platform call gives the name directly. Older versions scan the
     * running processes for this pid and return an empty string when none match.
     */
    public static String getCurrentProcessName(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        int pid = android.os.Process.myPid();
        ActivityManager acm = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = "";
        if (acm != null) {
            for (ActivityManager.RunningAppProcessInfo info : acm.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    currentProcessName = info.processName;
                }
            }
        }
        return currentProcessName;
    }

    /**
     * 获取系统当前使用的语言
     *
     */
    public static String getLanguage(@NonNull Context context) {
        // Uses the first, highest-priority locale; Locale.toString gives forms like "en_US", and
        // Locale.CHINA ("zh_CN") is returned only when the list is empty.
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        Locale locale = null;
        if (localeList.size() > 0) {
            locale = localeList.get(0);
        }
        if (locale != null)
            return locale.toString();
        return Locale.CHINA.toString();
    }

    @NonNull
    public static String getAppVersionName() {
        // An empty cache triggers the lookup; if MainApplication has no instance yet, the field
        // stays empty and the next call tries again.
        if (appVersionName == null || appVersionName.length() <= 0) {
            try {
                Context context = MainApplication.getInstance();
                if (context != null) {
                    appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e("AppUtil", e);
            }
        }
        return appVersionName == null ? "" : appVersionName;
    }

    public static int getAppVersionCode() {
        // Zero means not yet loaded, so a failed lookup is retried on every call.
        if (appVersionCode <= 0) {
            try {
                Context context = MainApplication.getInstance();
                if (context != null) {
                    appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e("AppUtil", e);
            }
        }
        return appVersionCode;
    }

    public static int getAppTargetSdkVersion(){
        if (mAppTargetSdkVersion <= 0) {
            try {
                Context context = MainApplication.getInstance();
                if (context != null) {
                    mAppTargetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e("AppUtil", e);
            }
        }
        // Logs the value on every call, whether it came from the cache or not.
        L.d("AppUtil", "getAppTargetSdkVersion: "+ mAppTargetSdkVersion);
        return mAppTargetSdkVersion;
    }

    @NonNull
    public static String getPackageName() {
        if (packageName == null || packageName.length() <= 0) {
            Context context = MainApplication.getInstance();
            if (context != null) {
                packageName = context.getPackageName();
            }
        }
        return packageName == null ? "" : packageName;
    }

    /**
     * Uses the cached getters above, so calling it also fills the version name and version code
     * caches; the build hash is lowercased before formatting.
     */
    public static String getAboutVersionInfo(Context context) {
        String versionName = getAppVersionName();
        int versionCode = getAppVersionCode();
        String buildHash = BuildConfigBridge.getImpl().getBuildHash().toLowerCase();
        EnvironmentType environment = BuildConfigBridge.getImpl().getEnvironment().getType();
        return String.format("", versionName, versionCode, buildHash, environment);
    }

    /**
     * Any package visible to this PackageManager counts; a NameNotFoundException means not
     * installed and is not logged.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String getFormatOsName() {
        return isHarmonyOs() ? "Harmony" : "Android";
    }

    /**
     * Detects the HarmonyOS runtime by probing for one of its classes through reflection; the
     * result is not cached, so each call repeats the lookup.
     */
    public static boolean isHarmonyOs() {
        try {
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
