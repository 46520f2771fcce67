/*
 * Tracks whether map licensing is active for platforms 0 and 1, and runs activation when it is
 * not. Callers hand in ActivateCallBackImpl objects through activeMap or registerActiveCallBack,
 * and pending ones wait in a per-platform static list until notifyCallBacks delivers a result.
 * onReceiveClientInfoEnd stores the head unit's HUID and channel in shared preferences, and
 * activeMap reports failure until both are stored. activateHuid builds a request for
 * checkLicense2, which asks LicenseManager. On success it records activeChannel, the key
 * isActiveBaiduMap compares against.
 */
package net.fennora.sytaren.navi.map_license;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.activate.sdk.LicenseCallback;
import net.fennora.sytaren.activate.sdk.LicenseManager;
import net.fennora.sytaren.activate.sdk.LicenseRequestData;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.state.SupportNaviMode;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Description: 授权管理者
 */
public class MapLicenseManager {
    /**
     * Created on the first getManager call. The second null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static MapLicenseManager instance;

    public static MapLicenseManager getManager() {
        if (instance == null) {
            synchronized (MapLicenseManager.class) {
                if (instance == null) {
                    instance = new MapLicenseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pending callbacks for platforms 1 and 0 respectively, static and so shared by all instances.
     * The synchronized wrapper locks single add, remove and contains calls, while iteration in
     * notifyCallBacks takes the list's lock explicitly.
     */
    public final static List<OnActivateCallBack> amapCallBacks;
    public final static List<OnActivateCallBack> baiduCallBacks;
    /**
     * Preference keys written by onReceiveClientInfoEnd and read by activeMap and getSaveUUID.
     */
    private final String S_KEY_CAR_UUID = "key_car_uuid";
    private final String S_KEY_CAR_CHANNEL = "key_car_channel";
    /**
     * 当前激活码的渠道号
     */
    public String activeChannel;

    /**
     * 上次激活时间
     */
    public long lastActivateTime = 0;

    static {
        amapCallBacks = Collections.synchronizedList(new ArrayList<>());
        baiduCallBacks = Collections.synchronizedList(new ArrayList<>());
    }

    public void init() {
    }

    /**
     * Checks run in this order. A null callback is ignored. Outside SDK mode, or when the SDK
     * config provides its own key for the callback's platform, true is reported. A missing stored
     * channel or HUID reports false. Otherwise, per platform, the callback is answered true if
     * already active, queued if new, or answered false if already queued.
     */
    public void activeMap(ActivateCallBackImpl activateCallBack) {
        if (activateCallBack == null) {
            L.d("MapLicenseManager", "ActivateCallBackImpl null");
            return;
        }
        if (!Config.isSdk()) {
            L.d("MapLicenseManager", "ActivateCallBackImpl is not sdk");
            activateCallBack.callActivate(true);
            return;
        }
        if (activateCallBack.platform == 1 && KeyConfig.sdkConfig().isProviderAmapKey()) {
            L.d("MapLicenseManager", "ActivateCallBackImpl isProviderAmapKey ");
            activateCallBack.callActivate(true);
            return;
        }
        if (activateCallBack.platform == 0 && KeyConfig.sdkConfig().isProviderBaiduKey()) {
            L.d("MapLicenseManager", "ActivateCallBackImpl isProviderBaiduKey ");
            activateCallBack.callActivate(true);
            return;
        }
        String channel = SpUtil.getString(MainApplication.getInstance(), S_KEY_CAR_CHANNEL, "");
        String huid = getSaveUUID();
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(huid)) {
            L.e("MapLicenseManager", "channel = " + channel + ", huid = " + huid);
            activateCallBack.callActivate(false);
            return;
        }
        if (activateCallBack.platform == 1) {
            if (isActiveAmap()) {
                activateCallBack.callActivate(true);
            } else if (!amapCallBacks.contains(activateCallBack)) {
                amapCallBacks.add(activateCallBack);
                // lastActivateTime is shared by both platforms, so a request starts only if more
                // than 2000 ms passed since the last attempt on either one. For example, a call at
                // 1500 ms after one at 0 ms reports false but stays queued, and a later
                // notifyCallBacks for its platform still reaches it. The timestamp is refreshed on
                // both branches, so repeated calls keep extending the window.
                if (System.currentTimeMillis() - lastActivateTime > 2000) {
                    activateHuid(1, buildActiveChannel(1, channel), huid);
                } else {
                    activateCallBack.callActivate(false);
                    L.d("MapLicenseManager", "skip fast click");
                }
                lastActivateTime = System.currentTimeMillis();
            } else {
                // The entry already in the list still receives the eventual result through
                // notifyCallBacks.
                activateCallBack.callActivate(false);
            }
        } else if (activateCallBack.platform == 0) {
            if (isActiveBaiduMap()) {
                activateCallBack.callActivate(true);
            } else if (!baiduCallBacks.contains(activateCallBack)) {
                baiduCallBacks.add(activateCallBack);
                if (System.currentTimeMillis() - lastActivateTime > 2000) {
                    activateHuid(0, buildActiveChannel(0, channel), huid);
                } else {
                    activateCallBack.callActivate(false);
                    L.d("MapLicenseManager", "skip fast click");
                }
                lastActivateTime = System.currentTimeMillis();
            } else {
                activateCallBack.callActivate(false);
            }
        }
        L.d("MapLicenseManager", "amapCallBacks = " + amapCallBacks.size() + ", bMapCallBacks = " + baiduCallBacks.size());
    }

    /**
     * Returns the HUID stored by onReceiveClientInfoEnd, or an empty string if none has been
     * stored.
     */
    public String getSaveUUID() {
        return SpUtil.getString(MainApplication.getInstance(), S_KEY_CAR_UUID, "");
    }

    public String getTestUUID() {
        return "sample_sdk_test_uuid";
    }

    /**
     * Because this returns true, activeMap and registerActiveCallBack answer a platform-1 callback
     * with true at once and never queue it.
     */
    public boolean isActiveAmap() {
        return true;
    }

    /**
     * Builds the key that a successful checkLicense2 records, "0-" + HUID + "-" + build type, and
     * compares it with activeChannel. For example, HUID "H1" with build type "release" gives
     * "0-H1-release". If the keys differ, SDK mode falls back to whether the SDK config provides
     * its own key.
     */
    public boolean isActiveBaiduMap() {
        if (isSkipLicense()) {
            return true;
        }
        PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        String huid = getSaveUUID();
        String channel = "0-" + huid + "-" + BuildConfigBridge.getImpl().getBuildType();
        // While connected, a HUID reported in the head unit's client info takes precedence over
        // the stored one.
        if (pxc.isConnecting()) {
            ECP_C2P_CLIENT_INFO clientInfo = pxc.getClientInfo();
            if (clientInfo != null) {
                huid = clientInfo.getHUID();
                channel = "0-" + huid + "-" + BuildConfigBridge.getImpl().getBuildType();
            }
        }
        if (channel.equals(activeChannel)) {
            return true;
        }
        L.d("MapLicenseManager", "isActiveBaiduMap alreadyActivateChannel = " + activeChannel + ", activeChannel = " + channel);
        if (Config.isSdk()) {
            return KeyConfig.sdkConfig().isProviderBaiduKey();
        }
        Config.isMotoOrEasyRide();
        return false;
    }

    /**
     * 是否跳过license 授权  true 表示跳过
     */
    public boolean isSkipLicense() {
        // Outside SDK mode licensing is always skipped.
        if (!Config.isSdk()) {
            return true;
        }
        int naviMode = KeyConfig.sdkConfig().supportBaiDuNaviMode();
        // Examples: mode 1 or 8 skips licensing, while 0, 2 and 6 do not.
        if ((naviMode & 2) != 2 && (naviMode & 4) != 4 && naviMode != 0) {
            // 不含2、4模式位且不为0时跳过授权
            supportCarMode(naviMode);
            return true;
        } else {
            return false;
        }

    }

    public boolean supportMotoMode(int naviMode) {
        return naviMode == SupportNaviMode.MOTO_ONLY.value();
    }

    public boolean supportBicycleMode(int naviMode) {
        // Matches when every bit of the BICYCLE value is set, so masks that combine it with other
        // modes also match, unlike the exact comparisons in supportMotoMode and supportCarMode.
        return (naviMode & SupportNaviMode.BICYCLE.value()) == SupportNaviMode.BICYCLE.value();
    }

    public boolean supportCarMode(int naviMode) {
        return naviMode == SupportNaviMode.DEFAULT.value();
    }

    public boolean supportMotoDriver(int naviMode) {
        return (naviMode & SupportNaviMode.MOTO_MAIN.value()) == SupportNaviMode.MOTO_MAIN.value();
    }

    /**
     * Exact equality with one of three mode values; any other value returns false.
     */
    public boolean isSupportExactlyOneValidMode(int naviMode) {
        boolean support = naviMode == SupportNaviMode.DEFAULT.value() ||
                naviMode == SupportNaviMode.MOTO_ONLY.value() ||
                naviMode == SupportNaviMode.BICYCLE.value();
        return support;
    }


    /**
     * Receives the head unit's channel and HUID and stores both before the CF package check, so
     * activeMap can use them even when this call returns early. Outside the CF package, platform 0
     * activation starts only when it is enabled, the SDK config has no key of its own, and
     * isSkipLicense does not skip. This path bypasses the 2000 ms throttle and may run with no
     * callback queued. Success still sets activeChannel.
     */
    public void onReceiveClientInfoEnd(String channel, String huid) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(huid)) {
            L.e("MapLicenseManager", "onReceiveClientInfoEnd originChannel or huid is empty");
            return;
        }
        boolean supportAmap = NaviBridge.getImpl().enableNavi();
        boolean supportBaidu = NaviBridge.getImpl().enableBaidu();
        int mapType = KeyConfig.sdkConfig().verifyChannelForMap(channel);
        SpUtil.put(MainApplication.getInstance(), S_KEY_CAR_UUID, huid);
        SpUtil.put(MainApplication.getInstance(), S_KEY_CAR_CHANNEL, channel);
        L.cd("MapLicenseManager", "onReceiveClientInfoEnd mapType = " + mapType + ", originChannel = " + channel + ",supportAmap = " + supportAmap + ", supportBaidu = " + supportBaidu);
        if (Config.isCFPackage()) {
            L.d("MapLicenseManager", "onReceiveClientInfoEnd skip isCFPackage channel = " + channel + ", huid = " + huid);
            return;
        }

        if (supportBaidu) {
            if (!KeyConfig.sdkConfig().isProviderBaiduKey()) {
                boolean skip = isSkipLicense();
                if (skip) {
                    return;
                }
                activateHuid(0, buildActiveChannel(0, channel), huid);
            }
        }
    }

    /**
     * An 8-character channel starting with "6666" loses its first three characters, and any other
     * channel longer than 6 characters gives null, which activateHuid reports as failure. The
     * result is "90" or "91" by platform, then "0", then the channel. For example, platform 0 with
     * "66661234" gives "90061234". Platform 1 with "12345" gives "91012345". Any other platform
     * gives null.
     */
    public final String buildActiveChannel(int platform, String channel) {
        if (channel.startsWith("6666") && channel.length() == 8) {
            channel = channel.substring(3);
        } else if (channel.length() > 6) {
            return null;
        }
        if (platform == 0) {
            return String.format("%s%s%s", "90", "0", channel);
        } else if (platform == 1) {
            return String.format("%s%s%s", "91", "0", channel);
        }
        return null;
    }

    /**
     * platform: 0表示百度 1 表示高德
     */
    public final void activateHuid(int platform, String activeChannel, String huid) {
        L.d("MapLicenseManager", "activeHuid platform = " + platform + ", activeChannel = " + activeChannel + ", huid = " + huid);
        // An empty channel fails every queued callback of the platform.
        if (TextUtils.isEmpty(activeChannel)) {
            L.e("MapLicenseManager", "activeChannel null");
            notifyCallBacks(platform, false);
            return;
        }
        // This check comes before the HUID check, so in the CF package success is reported even
        // with an empty HUID, and no request is made.
        if (Config.isCFPackage()) {
            L.d("MapLicenseManager", "activeChannel = " + activeChannel + ", huid = " + huid);
            notifyCallBacks(platform, true);
            return;
        }
        if (TextUtils.isEmpty(huid)) {
            L.e("MapLicenseManager", "huid null");
            notifyCallBacks(platform, false);
            return;
        }
        if (platform == 0) {
            L.d("MapLicenseManager", "activateBaidu ");
        }
        String urlActivate = BuildConfigBridge.getImpl().getEnvironment().getUrlActivate();
        LicenseRequestData requestData = new LicenseRequestData();
        requestData.setType(3);
        requestData.setUrl(urlActivate);
        requestData.setChannel(activeChannel);
        requestData.setUuid(huid);
        // The lambda captures requestData, huid and platform, and the check is handed to
        // runOnSubThread instead of running on this thread.
        CBThreadPoolExecutor.runOnSubThread(() -> checkLicense2(requestData, huid, platform));
    }

    public final void checkLicense2(LicenseRequestData requestData, String huid, int platform) {
        L.d("MapLicenseManager", "checkLicense from sub thread");
        LicenseManager.getInstance().checkLicense(requestData, new LicenseCallback() {
            @Override
            public void onLicenseSuccess() {
                // Records the same key isActiveBaiduMap builds, so that method reports active from
                // then on for this HUID. The key has no platform in it, so a platform-1 success
                // sets it too. "last_active" becomes true here, and both failure paths set it to
                // false.
                String activeChannel = "0-" + huid + "-" + BuildConfigBridge.getImpl().getBuildType();
                L.d("MapLicenseManager", "onLicenseSuccess activeChannel : " + activeChannel);
                boolean lastActive = SpUtil.getBoolean(MainApplication.getInstance(), "last_active", false);
                if (!lastActive) {
                    SpUtil.put(MainApplication.getInstance(), "last_active", Boolean.TRUE);
                }
                MapLicenseManager.this.activeChannel = activeChannel;
                notifyCallBacks(platform, true);
            }

            public void onLicenseFailed() {
                L.d("MapLicenseManager", "onLicenseFailed");
                SpUtil.put(MainApplication.getInstance(), "last_active", Boolean.FALSE);
                notifyCallBacks(platform, false);
            }

            @Override
            public void onLicenseFailed(String status, String data, String tChannel, String tUuid) {
                L.d("MapLicenseManager", "onLicenseFailed status: " + status + ", data: " + data + ", channel: " + tChannel + ", uuid: " + tUuid);
                SpUtil.put(MainApplication.getInstance(), "last_active", Boolean.FALSE);
                notifyCallBacks(platform, false);
            }
        });
    }

    /**
     * Calls every queued callback of the platform with the result and removes those that return
     * true. Those returning false stay queued for the next result. The explicit lock is needed
     * because a synchronized list's iterator is not locked by itself. Callbacks run on the calling
     * thread while the lock is held.
     */
    public final void notifyCallBacks(int platform, boolean result) {
        if (platform == 1) {
            synchronized (amapCallBacks) {
                Iterator<OnActivateCallBack> iterator = amapCallBacks.iterator();
                while (iterator.hasNext()) {
                    OnActivateCallBack callBack = iterator.next();
                    if (callBack.callActivate(result)) {
                        iterator.remove();
                    }
                }
            }
            L.d("MapLicenseManager", "notifyActivated amapCallBacks.size() = " + amapCallBacks.size() + ", result = " + result);
        } else if (platform == 0) {
            synchronized (baiduCallBacks) {
                Iterator<OnActivateCallBack> iterator = baiduCallBacks.iterator();
                while (iterator.hasNext()) {
                    OnActivateCallBack callBack = iterator.next();
                    if (callBack.callActivate(result)) {
                        iterator.remove();
                    }
                }
            }
            L.d("MapLicenseManager", "notifyActivated bMapCallBacks.size() = " + baiduCallBacks.size() + ", result = " + result);
        }
    }

    /**
     * Unlike activeMap, this never starts a request and never reads the stored channel or HUID. It
     * answers true when the platform needs no activation, or else queues the callback once to wait
     * for a result from elsewhere. A null argument throws, and an already queued callback gets no
     * answer.
     */
    public void registerActiveCallBack(ActivateCallBackImpl activateCallBack) {
        if (activateCallBack.platform == 1) {
            if (isActiveAmap() || KeyConfig.sdkConfig().isProviderAmapKey() || !Config.isSdk()) {
                activateCallBack.callActivate(true);
            } else if (!amapCallBacks.contains(activateCallBack)) {
                amapCallBacks.add(activateCallBack);
            }
        } else if (activateCallBack.platform == 0) {
            if (isActiveBaiduMap() || KeyConfig.sdkConfig().isProviderBaiduKey() || !Config.isSdk()) {
                activateCallBack.callActivate(true);
            } else if (!baiduCallBacks.contains(activateCallBack)) {
                baiduCallBacks.add(activateCallBack);
            }
        }
        L.d("MapLicenseManager", "amapCallBacks = " + amapCallBacks.size() + ", bMapCallBacks = " + baiduCallBacks.size());
    }

    /**
     * Removes the callback from both lists because the platform is not consulted; an absent
     * callback leaves the lists unchanged.
     */
    public void unRegisterActiveCallBack(ActivateCallBackImpl activateCallBack) {
        synchronized (amapCallBacks) {
            amapCallBacks.remove(activateCallBack);
        }
        synchronized (baiduCallBacks) {
            baiduCallBacks.remove(activateCallBack);
        }
    }

    /**
     * Called by CheckLicenseResult's follow-up handlers with success and the server data, or with
     * failure and null.
     */
    public interface OnActiveListener {
        void callBackResult(boolean success, String messages);
    }

    /**
     * 地图激活回调
     */
    public interface OnActivateCallBack {
        /**
         * 当回调结果为true,这个回调不再被调用,否则一直回调
         *
         * @param activate 激活结果
         * @return return true if need removed or need recall
         */
        boolean callActivate(boolean activate);
    }

    /**
     * activeMap and registerActiveCallBack use the fixed platform code to pick a list. A code
     * other than 0 or 1 is never queued.
     */
    public static abstract class ActivateCallBackImpl implements OnActivateCallBack {
        public final int platform;

        public ActivateCallBackImpl(int platform) {
            this.platform = platform;
        }
    }
}
