/*
 * When the class loads, it checks the AMap native library filename, configures AMapReflectUtil for
 * one filename, and sets the flag that isCFAMap reports. init only logs, so calling it just forces
 * the class to load.
 */
package net.fennora.sytaren.navi.utils;

import com.amap.api.reflect.AMapReflectUtil;
import com.autonavi.config.AMapBuildConfig;

import net.fennora.sytaren.utils.L;

public class CFMOTOAMapLicenseUtil {
    private static final String TAG = "CFMOTOAMapLicenseUtil"; 
    private static boolean cfAmapSupported = false;

    static {
        try {
            String soFileName = AMapBuildConfig.SO_FILENAME;
            if ("AMapSDK_NAVI_v10_0_923".equals(soFileName)) {
                AMapReflectUtil.setPackagePrefix("com.amap.api.col.3nsl.");
                AMapReflectUtil.setResourcesUtilClassName("hk");
                AMapReflectUtil.setModelCrossRes(2131231064);
                cfAmapSupported = true;
                L.d( TAG, "support amap cfmoto package");
            }
        } catch (ClassNotFoundException e) {
            // On ClassNotFoundException the error is only logged and cfAmapSupported stays false.
            L.e(TAG, "not support new cfmoto moto navi");
        }
    }

    public static void init(){
        L.e(TAG, "init");
    }

    public static boolean isCFAMap(){
        return cfAmapSupported;
    }
}
