package net.fennora.sytaren.thirdapp.present;

import android.content.Context;
import android.content.SharedPreferences;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * The per-app orientation the car shows an added app in (1 portrait, 2 landscape), kept in
 * preferences by package and on the app's entry in AppInfoManager.
 */
public class LandScapeHolder {
    private static final String FILE = "third_app_landscape";
    private static volatile LandScapeHolder sInstance;

    public static LandScapeHolder getInstance() {
        if (sInstance == null) {
            synchronized (LandScapeHolder.class) {
                if (sInstance == null) {
                    sInstance = new LandScapeHolder();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored orientation of a package, or defValue when none was stored.
     */
    public int getAppLandScape(String packageName, int defValue) {
        return prefs().getInt(packageName, defValue);
    }

    /**
     * Sets the app's orientation; memoryOnly false also stores it and saves the added list.
     */
    public void updateAppLandScape(AppInfo appInfo, int landscape, boolean memoryOnly) {
        if (appInfo == null || appInfo.getPackage_name() == null) {
            return;
        }
        appInfo.setIs_landscape_srceen(landscape);
        AppInfo added = AppInfoManager.getInstance().getAppInfo(appInfo.getPackage_name());
        if (added != null) {
            added.setIs_landscape_srceen(landscape);
        }
        if (!memoryOnly) {
            prefs().edit().putInt(appInfo.getPackage_name(), landscape).apply();
            AppInfoManager.getInstance().save();
        }
    }
}
