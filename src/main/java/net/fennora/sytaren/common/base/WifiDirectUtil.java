/*
 * Decides whether Wi-Fi Direct may be used, based on a persisted flag that says whether 5 GHz
 * support must be checked. When the flag is set, support5G asks the system WifiManager; when it is
 * clear, the feature is always allowed.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class WifiDirectUtil {
    /** 是否支持5g .*/
    public static boolean isEnable() {
        // The flag defaults to false, so until setCheckState(true) is called this returns true
        // without querying the hardware.
        boolean needCheck5g = SpUtil.getBoolean(MainApplication.getInstance(), "wifi_direct_check_5g", false);
        if (needCheck5g) {
            boolean enable = support5G();
            L.d("WifiDirectUtil", "isEnable:" + enable);
            return enable;
        } else {
            L.d("WifiDirectUtil", "no need to check 5g support");
            return true;
        }
    }

    /** 设置是否检查支持5g .*/
    public static void setCheckState(boolean needCheck) {
        L.d("WifiDirectUtil", "setCheckState:" + needCheck);
        // On builds where isMotoTool is true the flag is always stored as false, so isEnable
        // always returns true there.
        if (BuildConfigBridge.getImpl().isMotoTool()) {
            needCheck = false;
        }
        SpUtil.put(MainApplication.getInstance(), "wifi_direct_check_5g", needCheck);

    }

    /** 获取是否检查5g .*/
    public static boolean getCheckState() {
        boolean needCheck = SpUtil.getBoolean(MainApplication.getInstance(), "wifi_direct_check_5g", false);
        L.d("WifiDirectUtil", "getCheckState:" + needCheck);
        return needCheck;
    }

    /** 是否支持5g .*/
    public static boolean support5G() {
        boolean support5g = false;
        // If the Wi-Fi service is unavailable, the result stays false, and isEnable then reports
        // Wi-Fi Direct as unusable whenever checking is on.
        WifiManager wifiManager = ((WifiManager) MainApplication.getInstance().getSystemService(Context.WIFI_SERVICE));
        if (wifiManager != null) {
            support5g = wifiManager.is5GHzBandSupported();
        }
        L.d("WifiDirectUtil", "sdk:" + Build.VERSION.SDK_INT + ", support5G:" + support5g);
        return support5g;
    }
}
