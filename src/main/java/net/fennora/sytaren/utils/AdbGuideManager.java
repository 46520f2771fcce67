package net.fennora.sytaren.utils;

import android.provider.Settings;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Whether the car shows the USB-debugging guide (AdbGuideLayer) before the twin space opens: the
 * twin space needs the phone's USB debugging, so the guide shows while it is switched off.
 */
public class AdbGuideManager {

    private static volatile AdbGuideManager instance;

    public static AdbGuideManager getInstance() {
        if (instance == null) {
            synchronized (AdbGuideManager.class) {
                if (instance == null) {
                    instance = new AdbGuideManager();
                }
            }
        }
        return instance;
    }

    public boolean getNeedShowAdbGuide() {
        return Settings.Global.getInt(MainApplication.getInstance().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0;
    }
}
