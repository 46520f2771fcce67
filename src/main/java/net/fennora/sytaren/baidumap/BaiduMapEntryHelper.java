package net.fennora.sytaren.baidumap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.utils.L;

/**
 * The way into the Baidu map depends on its licence activation (platform 0 of MapLicenseManager).
 * Pages that show or hide the entry register here and hear each activation result on the main thread.
 */
public class BaiduMapEntryHelper {
    public static final String TAG = "BaiduMapEntryHelper";
    private static volatile BaiduMapEntryHelper sInstance;

    private final List<ActivateCallBack> callBacks = new CopyOnWriteArrayList<>();
    private boolean activated;

    /**
     * Stays queued at the licence manager until an activation succeeds.
     */
    private final MapLicenseManager.ActivateCallBackImpl licenseCallBack = new MapLicenseManager.ActivateCallBackImpl(0) {
        @Override
        public boolean callActivate(boolean activate) {
            L.d(TAG, "callActivate " + activate);
            activated = activate;
            CBThreadPoolExecutor.runOnMainThread(() -> {
                for (ActivateCallBack callBack : callBacks) {
                    callBack.onActivate(activate);
                }
            });
            return activate;
        }
    };

    public static BaiduMapEntryHelper getInstance() {
        if (sInstance == null) {
            synchronized (BaiduMapEntryHelper.class) {
                if (sInstance == null) {
                    sInstance = new BaiduMapEntryHelper();
                }
            }
        }
        return sInstance;
    }

    public void registerActivateCallBack(ActivateCallBack callBack) {
        if (callBack == null || callBacks.contains(callBack)) {
            return;
        }
        callBacks.add(callBack);
        if (!activated) {
            MapLicenseManager.getManager().registerActiveCallBack(licenseCallBack);
        }
    }

    public void unRegisterActivateCallBack(ActivateCallBack callBack) {
        callBacks.remove(callBack);
    }

    public interface ActivateCallBack {
        void onActivate(boolean activated);
    }
}
