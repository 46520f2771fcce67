/*
 * Connects the map SDK to the app. When the bridge reports the map as enabled, initMapSdk starts
 * licence initialisation, installs the SDK's loading, confirm-dialog and toast hooks, and
 * initialises the engine bridge. A successful licence callback re-derives the vehicle type through
 * onRefreshBaiduLicense. It then requests a location fix and hands it to the theme manager once
 * both coordinates are positive. loadBaiduAuth pairs the API key from the application's manifest
 * meta-data with a saved or test UUID and requests mini authorisation through the bridge. The
 * class keeps no state of its own beyond its lazily created singleton.
 */
package net.sytaren.engine.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import net.sytaren.baidumap.SytarenBaiduMapSdk;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.inter.BdGetLocationCallBack;
import net.sytaren.baidumap.utils.BdLocationManager;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class MapManager {

    public static final String TAG = "MapManager";
    @SuppressLint("StaticFieldLeak")
    public static volatile MapManager mInstance;
    /**
     * Manifest meta-data name read by loadBaiduAuth; as an instance field it is reached through
     * the singleton.
     */
    public final String NAME_BAIDU_MAP_KEY = "com.baidu.lbsapi.API_KEY";

    public MapManager() {
        L.d(TAG, "MapManager: ");
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static MapManager get() {
        if (mInstance == null) {
            synchronized (MapManager.class) {
                if (mInstance == null) {
                    mInstance = new MapManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each lambda returns null because the SDK's callback types expect a return value.
     */
    public final void initBaiduDialog() {
        SytarenBaiduMapSdk.get().setLoadingDialogCallBack((context, charSequence, aBoolean) -> {
            // The boolean alone decides between showing the loading indicator and dismissing it;
            // the text argument is not used.
            if (aBoolean) {
                MirrorLoadingUtils.showCantDisappearLhu(context);
            } else {
                MirrorLoadingUtils.dismiss();
            }
            return null;
        });
        SytarenBaiduMapSdk.get().setInterceptConfirmDialogCallBack((title, info, cancelListener, enterListener) -> {
            // The factory may return null, in which case nothing is shown and neither SDK listener
            // is ever invoked.
            BaiduStandardDialog dialog = DialogFactory.createDialog(BaiduStandardDialog.class);
            if (dialog != null) {
                // A null title or message is shown as an empty string; a non-null one is cast, so
                // it must be a String.
                dialog.setTitle((String) (title != null ? title : ""));
                dialog.setContent((String) (info != null ? info : ""));
                // If either listener is present, both enter and cancel buttons are shown, and a
                // click on a button whose listener is null does nothing; with no listeners, only a
                // centred acknowledge button appears.
                if (cancelListener != null || enterListener != null) {
                    dialog.setEnterText(R.string.dialog_enter);
                    dialog.setCancelText(R.string.easy_conn_dialog_cancel);
                } else {
                    dialog.setCenterEnterText(R.string.i_know);
                }
                // The enter and cancel clicks are forwarded back to the SDK.
                dialog.setActionListener(new MirrorStandardDialog.OnActionListener() {
                    @Override
                    public void onEnterClick() {
                        if (enterListener != null) {
                            enterListener.invoke();
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        if (cancelListener != null) {
                            cancelListener.invoke();
                        }
                    }
                });
                dialog.show();
            }
            return null;
        });
        SytarenBaiduMapSdk.get().setToastCallBack((context, charSequence) -> {
            L.d(TAG, "charSequence = " + charSequence);
            // An Activity context uses the plain toast; any other context checks the PXCForCar
            // state and, while it is connecting and isNiProduct is true, shows the text on the
            // virtual map instead.
            if (context instanceof Activity) {
                MToast.show((String) charSequence);
            } else {
                PXCForCar pxc = PXCService.getInstance(context).getPXCForCar();
                if (pxc.isConnecting() && pxc.isNiProduct()) {
                    MToast.showOnVirtualMap((String) charSequence);
                } else {
                    MToast.show(context, (String) charSequence);
                }
            }
            return null;
        });
    }

    public void initMapSdk(boolean isUtdid, boolean isB2B) {
        // When the bridge reports the map disabled, nothing here runs, so the dialog hooks and
        // engine bridge are not set up either.
        if (BMapBridge.get().enableBMap()) {
            BMapBridge.get().initialize(MainApplication.getInstance(), isUtdid, isB2B, new BMapBridge.LicenseListener() {
                @Override
                public void onError(int errorCode, String msg) {
                    L.e(TAG, "initMapSdk onError:  errorCode = " + errorCode + "  msg = " + msg);
                }

                @Override
                public void onSuccess(boolean statusCode) {
                    L.d(TAG, "initMapSdk onSuccess:" + statusCode);
                    // The vehicle type is refreshed only after a successful licence, before the
                    // location request.
                    onRefreshBaiduLicense();
                    BdLocationManager.get().startLocationOnce(MainApplication.getInstance(), new BdGetLocationCallBack() {
                        @Override
                        public void onLocationChange(double latitude, double longitude, String cityCode) {
                            L.d(TAG, "onLocationChange: " + latitude + " " + longitude + " " + cityCode);
                            // A fix with a non-positive latitude or longitude is only logged and
                            // the listener stays registered; for example (0, 0) is skipped, while
                            // (31.2, 121.5) unregisters this callback and sets the theme location.
                            if (latitude > 0 && longitude > 0) {
                                BdLocationManager.get().removeCallbackListener(this);
                                ThemeManager.get().setThemeLocation(latitude, longitude);
                            }
                        }
                    });
                }
            });
            // These run right after initialize is called, whatever the licence outcome.
            initBaiduDialog();
            EngineBaiduBridge.getImpl().init();
        }
    }

    public boolean isAuthKeyBMap() {
        return BMapBridge.get().getAuthKeyResult();
    }

    public boolean isAuthMiniBMap() {
        return BMapBridge.get().getAuthMiniResult();
    }

    /**
     * The result arrives only through l; every early exit below returns without calling l.
     */
    public void loadBaiduAuth(BMapBridge.LicenseListener l) {
        try {
            Context context = MainApplication.getInstance();
            String key = MapManager.this.NAME_BAIDU_MAP_KEY;
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String apiKey = metaData.getString(key);
            String deviceId = MapLicenseManager.getManager().getSaveUUID();
            // In skip-licence mode the test UUID replaces the saved one.
            if (MapLicenseManager.getManager().isSkipLicense()) {
                deviceId = MapLicenseManager.getManager().getTestUUID();
            }
            // A null or empty key or UUID is logged and the bridge is not called.
            if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(deviceId)) {
                L.d(TAG, "baidu_key=null or deviceId=null");
                return;
            }
            BMapBridge.get().loadMiniAuth(apiKey, deviceId, l);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "loadBaiduAuth error:" + e);
        }
    }

    /**
     * Stores the vehicle type on the bridge: neutral or standard builds always get CAR, SDK builds
     * derive it from the supported-mode value, and other builds leave it unchanged.
     */
    public void onRefreshBaiduLicense() {
        if (Config.isNeutral() || Config.isStand()) {
            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.CAR);
        } else {
            if (Config.isSdk()) {
                int supportMode = KeyConfig.sdkConfig().supportBaiDuNaviMode();  // 主机支持导航模式
                boolean isActiveBaiduMap = MapLicenseManager.getManager().isActiveBaiduMap();  // 是否已激活百度地图
                boolean isNotEmptyUUID = !TextUtils.isEmpty(MapLicenseManager.getManager().getSaveUUID());  // 是否获取到百度UUID
                boolean isAuthBaiduMap = MapManager.get().isAuthMiniBMap();  // 是否已小授权百度地图
                BMapBridge.Vehicle vehicleType = BMapBridge.get().getVehicleType();

                // If the licence manager finds exactly one valid mode in supportMode, that mode
                // maps directly to the vehicle type.
                if (MapLicenseManager.getManager().isSupportExactlyOneValidMode(supportMode)) {
                    BMapBridge.get().setVehicleType(BMapBridge.get().valueVehicleOf(supportMode));
                } else {
                    // supportMode is used as a bit mask against the current vehicle's value; zero
                    // means the current type is not in the mask, so 5 selects BIKE, 6 or 3 select
                    // MOTOR, and any other mask keeps the current type.
                    if ((vehicleType.value & supportMode) == 0) {
                        if (supportMode == 5) {
                            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.BIKE);
                        } else if (supportMode == 6) {
                            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.MOTOR);
                        } else if (supportMode == 3) {
                            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.MOTOR);
                        }
                    } else {
                        // When the current type is in the mask it is kept, unless the map is not
                        // activated, in which case mask 3 forces MOTOR and mask 5 forces BIKE.
                        if (!isActiveBaiduMap && supportMode == 3) {
                            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.MOTOR);
                        } else if (!isActiveBaiduMap && supportMode == 5) {
                            BMapBridge.get().setVehicleType(BMapBridge.Vehicle.BIKE);
                        }
                    }
                }

                // isNotEmptyUUID and isAuthBaiduMap feed only this log line, which reports the
                // type after the update.
                L.d(TAG, "onRefreshBaiduLicense: " + "vehicle = " + BMapBridge.get().getVehicleType() + " isActiveBaiduMap = " + isActiveBaiduMap + " isNotEmptyUUID = " + isNotEmptyUUID + " isAuthBaiduMap = " + isAuthBaiduMap + " , supportBaiDuNaviMode=" + supportMode);
            } else if (Config.isMotoOrEasyRide()) {
            }
        }
    }
}
