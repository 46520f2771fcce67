/*
 * Tracks whether the car device stored as the car HUID holds a navigation license, and runs the
 * flow that obtains one. setupBinding gathers the device id, phone id and link channel, then
 * returns early when the key comes from the provider or the cached auth state already covers the
 * requested bind type. Otherwise it fetches a key through MidetoLicenseUtil, records
 * keyLicenseState, and passes the license to LicenseManager.setupLicense. On result code 1 it
 * records authLicenseState and reports the binding through bindDevice. isAuthMoto, isBindDriver
 * and getBindDeviceType read these two per-instance states against the current car HUID.
 */
package net.fennora.sytaren.navi.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.reflect.AMapReflectUtil;
import com.amap.apis.utils.core.license.LicenseListener;
import com.amap.apis.utils.core.license.LicenseManager;
import com.autonavi.config.AMapBuildConfig;

import java.util.Objects;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.entity.EcMotoAuthUser;
import net.fennora.sytaren.common.httpapi.response.AmapKeyDeviceInfo;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.DeviceInfoUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapMotoLicenseUtil {
    private final static String TAG = "AMapMotoLicenseUtil";
    /**
     * Set only by init; when false, setupBinding succeeds at once and both isAuthMoto and
     * isBindDriver return true.
     */
    private boolean licenseSupported = false;

    /**
     * Set only after LicenseManager reports code 1, whereas keyLicenseState is set as soon as the
     * key fetch succeeds, even if the license later fails.
     */
    @Nullable
    private LocalLicenseState authLicenseState = null;
    private LocalLicenseState keyLicenseState = null;

    public static final int ERROR_CODE_MOTO_NEED_CONNECT = -6;
    public static final int ERROR_CODE_MOTO_EC_CHECK_BIND_FAIL = -8;
    public static final int AMAP_CODE_SERVER_ERROR = 2;
    public static final int AMAP_CODE_BIND_SERVER_ERROR = -9;


    /**
     * Calling CFMOTOAMapLicenseUtil.init loads that class so its static initializer runs first; a
     * ClassNotFoundException raised in checkAmapVersion leaves licenseSupported false.
     */
    private void init() {
        try {
            CFMOTOAMapLicenseUtil.init();
            checkAmapVersion();
            licenseSupported = true;
            L.d( TAG, "init() support moto License = " + licenseSupported);
        } catch (ClassNotFoundException e) {
            L.e(TAG, "not support new moto navi  + e = " + e);
            licenseSupported = false;
        }
    }

    /**
     * Reflection settings are applied only for one library filename; for any other filename
     * nothing changes and init still marks the license as supported.
     */
    private void checkAmapVersion() throws ClassNotFoundException {
        String soFileName = AMapBuildConfig.SO_FILENAME;
        if ("AMapSDK_NAVI_v9_8_2".equals(soFileName)) {
            AMapReflectUtil.setPackagePrefix("com.amap.api.col.3nsl.");
            AMapReflectUtil.setResourcesUtilClassName("ih");
            AMapReflectUtil.setModelCrossRes(2131231064);
            L.d( TAG, "init() amap version " + soFileName);
        }
    }

    /**
     * Returns the license type bit mask from the last successful key fetch, or 0 if none has
     * succeeded yet.
     */
    public int getBindDeviceType() {
        if(keyLicenseState != null) {
            return keyLicenseState.getGaoDeLicenseType();
        }
        return 0;
    }

    public interface OnKeyGetResultCallBack {
        void onFailure(int code, String message);
        void onSuccess(AmapKeyDeviceInfo res);
    }

    public interface  OnResultCallBack {
        void onFailure(int code, String message);
        void onSuccess();
    }

    public interface OnBindingCallBack extends  OnResultCallBack {
        void onBinding();
    }

    /**
     * Equality and hashCode use deviceId only, so two states for the same device with different
     * license types are equal; convertJson, and hence toString, emits only the device id.
     */
    public static class LocalLicenseState {

        @NonNull
        private final String deviceId;
        private final int licenseType;

        public LocalLicenseState(@NonNull String deviceId, int gaodeLicenseType) {
            this.deviceId = deviceId;
            this.licenseType = gaodeLicenseType;
        }

        public int getGaoDeLicenseType() {
            return licenseType;
        }

        @NonNull
        public JSONObject convertJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("deviceID", deviceId);
            } catch (JSONException e) {
                L.e(TAG, e);
            }
            return jo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocalLicenseState that = (LocalLicenseState) o;

            return deviceId.equals(that.deviceId);
        }

        @Override public int hashCode() {
            return Objects.hash(deviceId);
        }

        @NonNull @Override public String toString() {
            return convertJson().toString();
        }
    }

    public AMapMotoLicenseUtil() {
        init();
    }

    private void setAuthLicenseState(@NonNull LocalLicenseState localLicenseState) {
        this.authLicenseState = localLicenseState;
    }

    private LocalLicenseState setKeyLicenseState(LocalLicenseState localLicenseState) {
        this.keyLicenseState = localLicenseState;
        return this.keyLicenseState;
    }

    public boolean supportLicense() {
        return licenseSupported;
    }

    public void setMotoAuthUser(@Nullable EcMotoAuthUser user, String deviceID) {
        L.d(TAG, "setMotoAuthUser() user = " + user + ", deviceID = " + deviceID);
    }

    /**
     * Outcomes reach the caller only through callBack; onBinding is called just before a network
     * key fetch starts, and all later results arrive asynchronously.
     */
    public void setupBinding(int bindType, @NonNull final OnBindingCallBack callBack) {
        if (!supportLicense()) {
            L.e(TAG, "setupBinding() not support navi License");
            callBack.onSuccess();
            return;
        }
        Context context = MainApplication.getInstance();
        final String deviceId = SpUtil.getCarHuid(context);
        final String phoneId = AppUtil.getImei(context);
        String temp = DeviceInfoUtil.getDeviceName();
        final String deviceName = (temp == null || temp.isEmpty()) ? Build.BRAND + " " + Build.MODEL : temp;
        String linkChannel = ChannelUtil.getLinkChannel(context);
        // A non-empty channel from the last HUD BLE handshake overrides the app's link channel.
        if (BleConnectHelper.get().isLastConnectByHudBle()) {
            BleConnectHelper.HandShakeResponse res = BleConnectHelper.get().getLinkHandShakeResponse();
            if (res != null && !TextUtils.isEmpty(res.channel)) {
                linkChannel = res.channel;
            }
        }
        final String channel = linkChannel;
        L.d(TAG, String.format(
                "setupBinding() custom deviceID(%s) phoneId(%s) deviceName(%s) channel(%s) bindType(%s)", deviceId, phoneId, deviceName, channel, bindType));
        // Without provider-supplied keys a car HUID is required, so a null or empty one fails with
        // ERROR_CODE_MOTO_NEED_CONNECT.
        if (!KeyConfig.sdkConfig().isProviderAmapKey() && (deviceId == null || deviceId.isEmpty())) {
            callBack.onFailure(ERROR_CODE_MOTO_NEED_CONNECT, context.getString(R.string.ec_moto_connect_first));
            return;
        }
        // The cache hits only for the same device with an overlapping type bit; e.g. stored type 3
        // and bindType 2 give 3&2=2, so it succeeds, while bindType 4 gives 0 and fetches again. A
        // bindType of 0 never hits the cache.
        if (KeyConfig.sdkConfig().isProviderAmapKey()
                || (authLicenseState != null
                    && TextUtils.equals(deviceId, authLicenseState.deviceId)
                    && (authLicenseState.getGaoDeLicenseType() & bindType) != 0)) {
            L.d(TAG, "setupBinding() localLicenseState = " + authLicenseState);
            callBack.onSuccess();
            return;
        }

        // Exceptions from onBinding are logged and swallowed so they cannot stop the key fetch.
        try {
            callBack.onBinding();
        } catch (Exception e) {
            L.d(TAG, "setUpBinding() callback.onBinding() error = " + e);
        }

        MidetoLicenseUtil.getKeyForDeviceV2(deviceId, channel, new OnKeyGetResultCallBack() {
            @Override public void onFailure(int code, String message) {
                callBack.onFailure(code, message);
            }

            @Override public void onSuccess(AmapKeyDeviceInfo res) {
                // Recorded before any validation, so isBindDriver and getBindDeviceType reflect
                // the server's type even when the later steps fail.
                setKeyLicenseState(new LocalLicenseState(deviceId, res.getGaode_license_type()));

                Context context = MainApplication.getInstance();

                if (res.getLicense_id() == null || res.getDevice_id() == null) {
                    L.d(TAG, "setupLicense() deviceInfo = " + res + ", deviceId = " + deviceId + ", phoneId = " + phoneId);
                    callBack.onFailure(ERROR_CODE_MOTO_EC_CHECK_BIND_FAIL, context.getString(R.string.ec_amap_no_count));
                    return;
                }


                OnResultCallBack checkHasLicense = new OnResultCallBack() {
                    @Override public void onFailure(int code, String message) {
                        callBack.onFailure(code, message);
                    }

                    @Override public void onSuccess() {
                        callBack.onSuccess();
                    }
                };

                // A bindType of 0 skips this check; otherwise the server type must share a bit
                // with it, e.g. type 1 with bindType 2 gives 0 and fails.
                if (bindType != 0 && (res.getGaode_license_type() & bindType) == 0) {
                    checkHasLicense.onFailure(ERROR_CODE_MOTO_EC_CHECK_BIND_FAIL, context.getString(R.string.ec_amap_no_count));
                    return;
                }

                L.cd(TAG, "setupLicense() deviceInfo = " + res + ", deviceId = " + deviceId + ", phoneId = " + phoneId + ", channel = " + channel + ", bindType = " + bindType);
                LicenseManager
                        .getInstance(context)
                        .setupLicense(res.getLicense_id(), res.getDevice_id(), phoneId, new LicenseListener() {
                            @Override
                            public void onLicenseAuthResult(int errorCode, String errorMessage) {
                                L.cd(TAG, "onLicenseAuthResult() errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                // Only code 1 counts as success, and the auth state is stored
                                // before onSuccess so isAuthMoto already sees it inside the
                                // callback. Any other code returns before bindDevice, so the
                                // binding is reported only after a successful license.
                                if (errorCode == 1) {
                                    setAuthLicenseState(new LocalLicenseState(deviceId, res.getGaode_license_type()));
                                    checkHasLicense.onSuccess();
                                } else {
                                    checkHasLicense.onFailure(AMAP_CODE_BIND_SERVER_ERROR, context.getString(R.string.ec_bmap_bind_fail));
                                    return;
                                }
                                bindDevice(deviceId, channel);
                            }
                        });
            }
        });
    }

    /**
     * Ignores the bind type and checks only that the cached auth state belongs to the current car
     * HUID.
     */
    public boolean isAuthMoto() {
        if (!licenseSupported) { return true; }
        String deviceID = SpUtil.getCarHuid(MainApplication.getInstance());
        L.d(TAG, "isAuthMoto() deviceID = " + deviceID + ", localLicenseState = " + authLicenseState);
        return KeyConfig.sdkConfig().isProviderAmapKey()
                || (authLicenseState != null
                && TextUtils.equals(deviceID, authLicenseState.deviceId));
    }

    /**
     * Uses keyLicenseState rather than the auth state, so it can be true before license auth
     * completes; e.g. requested type 2 against a stored type 3 gives 2, which returns true.
     */
    public boolean isBindDriver(int gaoDeDeviceType) {
        if(!licenseSupported) {return true;}
        String deviceID = SpUtil.getCarHuid(MainApplication.getInstance());
        return KeyConfig.sdkConfig().isProviderAmapKey()
                || (keyLicenseState != null
                && TextUtils.equals(deviceID, keyLicenseState.deviceId)
                && ((gaoDeDeviceType & keyLicenseState.getGaoDeLicenseType()) != 0));
    }

    /**
     * Static and independent of instance state; the license result is only logged.
     */
    public static void setupLicenseForTesting(String licenseUser,
                                              String deviceId) {
        Context context = MainApplication.getInstance();
        LicenseManager
                .getInstance(context)
                .setupLicense(licenseUser,
                        deviceId,
                        "123",
                        (i, s) -> L.d(TAG, "i = " + i + ", s = " + s));
    }

    /**
     * Outcomes are only logged, and the caller's callback has already fired, so a failure here
     * changes neither state nor the caller.
     */
    private void bindDevice(String deviceId, String channel) {
        MidetoLicenseUtil.bindingDeviceV2(deviceId, channel,
                new OnResultCallBack() {
                    @Override public void onFailure(int code, String message) {
                        L.e(TAG, "bindDevice() onFailure() code = " + code + ", message = " + message);
                    }

                    @Override public void onSuccess() {
                        L.d(TAG, "bindDevice() onSuccess()");
                    }
                });
    }

}
