/*
 * Gates navigation licensing for a bound motorcycle account. The constructor probes the navigation
 * SDK for a license listener class, and only when it is found does it set supportsAmapLicense,
 * load a cached device/user pair and create the helper. setMotoAuthUser supplies the user and
 * device id that setupBinding reads later. setupBinding runs an ordered chain of checks (device
 * id, login, map activation, cached match) and, if none ends it, asks the server for bind status
 * and reports through OnResultCallBack. When support is off, setupBinding and unBindDevice report
 * success at once.
 */
package net.fennora.sytaren.navi.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.navi.AMapNavi;
import com.amap.api.reflect.AMapReflectUtil;

import java.util.Arrays;
import java.util.Objects;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.entity.EcMotoAuthUser;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.GaoDeBindingInfoHttp;
import net.fennora.sytaren.common.httpapi.request.GaoDeBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.response.GaoDeBindingInfoResponse;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.DeviceInfoUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLicenseUtil {

    static {
        Arrays.asList(
                "com.lxt.cfmoto",
                "com.lxt.cfmoto.dev",
                "com.cfmoto",
                "com.cfmoto.dev");
    }

    /**
     * Returns true when the cached state's userId equals the current user's id. Otherwise the
     * result is the inverse of supportsAmapLicense: with no license support it is always true, and
     * with support but no match (or a null cache or user) it is false.
     */
    public boolean isBindMoto() {
        if (localLicenseState != null && this.motoAuthUser != null
                && TextUtils.equals(localLicenseState.userId, this.motoAuthUser
                    .getUserId())) {
            return true;
        }
        return supportsAmapLicense ? false : true;
    }

    /**
     * Failure codes passed to OnResultCallBack.onFailure; they are negative and distinct, from -5
     * through -10.
     */
    public static final int ERROR_CODE_MOTO_EC_CHECK_BIND_FAIL = -8;

    public static final int ERROR_CODE_MOTO_NEED_MANUAL_CONFIRM_BIND = -7;

    /**
     * Receives outcomes from setupBinding, unBindDevice and map activation; every failure reported
     * by this class carries one of the ERROR_CODE values and a user-facing message.
     */
    public interface OnResultCallBack {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    public static final int ERROR_CODE_MOTO_NEED_CONNECT = -6;
    public static final int ERROR_CODE_MOTO_NEED_LOGIN = -5;

    public static final int ERROR_CODE_MOTO_NO_LICENSE_COUNT = -10;

    public static final int ERROR_CODE_MOTO_ACTIVE_COUNT_NO_REMAIN = -9;

    /**
     * 是否支持高德的License
     */
    public boolean supportsAmapLicense;

    /**
     * Set through setMotoAuthUser; setupBinding treats null or an empty user id as not logged in.
     */
    @Nullable
    public EcMotoAuthUser motoAuthUser;
    /**
     * Preferred device id; when it is null or empty, setupBinding and unBindDevice fall back to
     * the car huid stored in SpUtil.
     */
    public String deviceId;
    public MidetoLicenseUtil midetoLicenseUtil;

    /**
     * 本地缓存的License使用身份校验数据
     */
    @Nullable
    public LocalLicenseState localLicenseState = null;

    public boolean supportLicense() {
        return supportsAmapLicense;
    }
    /**
     * Stores both values without checking them; setupBinding reads them at call time, so they
     * apply from the next call on.
     */
    public void setMotoAuthUser(@Nullable EcMotoAuthUser user, String deviceID) {
        this.motoAuthUser = user;
        this.deviceId = deviceID;
        L.d("AMapLicenseUtil", "setMotoAuthUser() user = " + user+", deviceID = "+deviceID);
    }

    public static EcMotoAuthUser getMotoAuthUser(AMapLicenseUtil util) {
        return util.motoAuthUser;
    }

    /**
     * The support flag becomes true only after the license listener class is found and the
     * reflection settings are applied. If the class is missing, localLicenseState and
     * midetoLicenseUtil stay null.
     */
    public AMapLicenseUtil() {
        try {
            // Runs before the class probe, so it is invoked whether or not license support is
            // found.
            CFMOTOAMapLicenseUtil.init();
            // 检测高德License接口是否存在，并配置反射参数
            Class.forName("com.amap.api.navi.AMapLicenseListener");
            AMapReflectUtil.setPackagePrefix("com.amap.api.col.3nsl.");
            AMapReflectUtil.setResourcesUtilClassName("hy");
            AMapReflectUtil.setModelCrossRes(2131231069);
            supportsAmapLicense = true;
            localLicenseState = loadLocalLicenseState();
            midetoLicenseUtil = new MidetoLicenseUtil();
            L.d("AMapLicenseUtil",
                    "support amap 9.8.2 package supportLicense = "+
                    supportsAmapLicense);
        } catch (ClassNotFoundException ignored) {
            L.e("AMapLicenseUtil", "not support new moto navi");
            supportsAmapLicense = false;
        }
    }

    /**
     * Reads the string stored under the "AMapLicenseUtil" key with an empty default, so a missing
     * entry parses to null.
     */
    @Nullable
    public final LocalLicenseState loadLocalLicenseState() {
        String json = SpUtil.getString(MainApplication.getInstance(), "AMapLicenseUtil", "");
        return LocalLicenseState.parseJson(json);
    }

    /**
     * Checks run in a fixed order, and the first that applies ends the call. No support reports
     * success; a missing device id or user fails; an inactive map starts activation. A cached
     * match, provider-key mode or manualConfirmBind returns with no callback. Only after all of
     * these is bind status queried from the server.
     */
    public void setupBinding(@NonNull AMapNavi aMapNavi, boolean manualConfirmBind, @NonNull OnResultCallBack callBack) {
        if (!supportsAmapLicense) {
            L.e("AMapLicenseUtil", "setupBinding() not support navi License");
            callBack.onSuccess();
            return;
        }
        Context context = MainApplication.getInstance();
        String deviceID = deviceId;
        // With deviceId unset, the stored car huid is used; if that is empty too, the device-id
        // checks below fail early.
        if (deviceID == null || deviceID.length() == 0) {
            deviceID = SpUtil.getCarHuid(context);
        }
        String phoneID = AppUtil.getImei(context);
        String deviceName = DeviceInfoUtil.getDeviceName();
        if (deviceName == null || deviceName.length() == 0) {
            deviceName = Build.BRAND + " " + Build.MODEL;
        }
        String channel = ChannelUtil.getLinkChannel(context);
        L.d("AMapLicenseUtil", String.format("setupBinding() " +
                        "customDeviceID(%s) deviceID(%s) phoneId(%s) deviceName(%s) channel(%s) " +
                        "manualConfirmBind(%s) (%s)",
                deviceId, deviceID, phoneID, deviceName, channel, manualConfirmBind, motoAuthUser));

        // 未获取到设备ID时需要先连接设备
        if (!KeyConfig.sdkConfig().isProviderAmapKey()
                && (deviceID == null || deviceID.length() == 0)) {
            // In provider-key mode the same empty id is instead reported as NEED_LOGIN by the
            // block below.
            callBack.onFailure(ERROR_CODE_MOTO_NEED_CONNECT,
                    context.getString(R.string.ec_moto_connect_first));
            return;
        }
        // 使用ProviderAmapKey时需要设备ID和已登录用户
        if (KeyConfig.sdkConfig().isProviderAmapKey()){
            if (deviceID == null || deviceID.length() == 0) {
                callBack.onFailure(ERROR_CODE_MOTO_NEED_LOGIN,
                        context.getString(R.string.ec_moto_need_login));
                return;
            }
            EcMotoAuthUser user = this.motoAuthUser;
            if (user == null || TextUtils.isEmpty(user.getUserId())) {
                callBack.onFailure(ERROR_CODE_MOTO_NEED_LOGIN,
                        context.getString(R.string.ec_moto_need_login));
                return;
            }
        }
        // 判断是否SDK的地图未激活，激活地图
        if (supportsAmapLicense && !MapLicenseManager.getManager().isActiveAmap() && !KeyConfig.sdkConfig().isProviderAmapKey()) {
            // Activation completes through AMapActivateCallImpl, which reports success or
            // NO_LICENSE_COUNT; the login, cache and server checks below do not run in this call.
            MapLicenseManager.getManager().activeMap(new AMapActivateCallImpl(callBack));
            return;
        }
        // 未登录用户
        if (this.motoAuthUser == null || TextUtils.isEmpty(this.motoAuthUser.getUserId())) {
            callBack.onFailure(ERROR_CODE_MOTO_NEED_LOGIN,
                    context.getString(R.string.ec_moto_need_login));
            return;
        }
        // 使用ProviderAmapKey或本地缓存的授权与当前设备和用户一致时不再校验
        if (KeyConfig.sdkConfig().isProviderAmapKey() ||
                (localLicenseState != null && localLicenseState.
                        equals(new LocalLicenseState(deviceID, this.motoAuthUser.getUserId())))) {
            // Equality compares both deviceId and userId, so a different device or a different
            // user forces the server check. This path returns without calling callBack.
            L.d("AMapLicenseUtil", "setupBinding() localLicenseState = " + localLicenseState
                    + ", setupLicenseInvoked = false");
            return;
        }
        // When manual confirmation is requested, the method stops before the server query and
        // makes no callback.
        if (manualConfirmBind) {
            return;
        }

        // Snapshot of the user read at this point, used for the request fields.
        EcMotoAuthUser motoAuthUser = this.motoAuthUser;
        BaseJsonHttpResponseListener<GaoDeBindingInfoResponse> listener = new BaseJsonHttpResponseListener<GaoDeBindingInfoResponse>() {
            @Override
            public void onSuccess(GaoDeBindingInfoResponse gaoDeBindingInfoResponse, String s) {
                // A bindStatus of 1 returns without a callback. Otherwise a positive count, e.g.
                // 3, is formatted into the active-count message and reported as
                // NEED_MANUAL_CONFIRM_BIND; a count of 0 or less gives ACTIVE_COUNT_NO_REMAIN.
                int bindStatus = gaoDeBindingInfoResponse.getBind_status();
                int availableCount = gaoDeBindingInfoResponse.getAvailable_count();
                if (bindStatus == 1) {
                    // 已绑定，无需处理
                    getMotoAuthUser(AMapLicenseUtil.this);
                }else if (availableCount > 0) {
                    //未绑定当前用户
                    String msg = MainApplication.getInstance().getString(R.string.ec_moto_active_count);
                    msg = String.format(msg, availableCount);
                    callBack.onFailure(ERROR_CODE_MOTO_NEED_MANUAL_CONFIRM_BIND, msg);
                }else{
                    //绑定失败显示次数不足
                    String msg = context.getString(R.string.ec_moto_active_count_remain_none);
                    callBack.onFailure(ERROR_CODE_MOTO_ACTIVE_COUNT_NO_REMAIN, msg);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // Any failure delivered to this listener is reported as EC_CHECK_BIND_FAIL with a
                // fixed message.
                callBack.onFailure(ERROR_CODE_MOTO_EC_CHECK_BIND_FAIL, "后台查询超时，请稍后重试");
            }
        };
        HttpApiBase<GaoDeBindingInfoRequest, GaoDeBindingInfoResponse> http = new GaoDeBindingInfoHttp();
        GaoDeBindingInfoRequest request = new GaoDeBindingInfoRequest();
        // Uses the resolved deviceID rather than the raw field, so when the fallback applies, the
        // server receives the stored car huid.
        request.formatData("check_bind_status", deviceID, phoneID, channel,
                motoAuthUser.getUserId(), motoAuthUser.getNickName(), deviceName);
        http.setBody(request);
        http.setOnJsonHttpResponseListener(listener);
        http.post();

    }

    /**
     * Resolves the device id the same way setupBinding does. When license support exists, it only
     * logs a null id and does not invoke callBack.
     */
    public void unBindDevice(@NonNull AMapNavi aMapNavi, @NonNull OnResultCallBack callBack) {
        if (!supportsAmapLicense) {
            L.e("AMapLicenseUtil", "not support navi License");
            callBack.onSuccess();
            return;
        }
        String deviceID = deviceId;
        if (deviceID == null || deviceID.length() == 0) {
            deviceID = SpUtil.getCarHuid(MainApplication.getInstance());
        }
        if (deviceID == null) {
            L.e("AMapLicenseUtil", "deviceID is null");
        }
    }

    /**
     * Maps an activation result to OnResultCallBack: success goes to onSuccess, failure to
     * NO_LICENSE_COUNT with the ec_amap_no_count message.
     */
    public static final class AMapActivateCallImpl extends MapLicenseManager.ActivateCallBackImpl {

        @NonNull
        public final OnResultCallBack callBack;

        public AMapActivateCallImpl(@NonNull OnResultCallBack callBack) {
            super(1);
            this.callBack = callBack;
        }

        @Override
        public boolean callActivate(boolean activateResult) {
            if (activateResult) {
                callBack.onSuccess();
            } else {
                String msg = MainApplication.getInstance().getString(R.string.ec_amap_no_count);
                callBack.onFailure(ERROR_CODE_MOTO_NO_LICENSE_COUNT, msg);
            }
            return true;
        }
    }
    /**
     * Cached device/user pair. setupBinding skips the server check when it equals the current
     * pair, while isBindMoto compares only its userId.
     */
    public static class LocalLicenseState {

        @NonNull
        public String deviceId;
        @NonNull
        public String userId;

        public LocalLicenseState(@NonNull String deviceId, @NonNull String userId) {
            this.deviceId = deviceId;
            this.userId = userId;
        }

        /**
         * Returns null for null or empty input, and for JSON lacking either key, since getString
         * then throws a JSONException that is caught.
         */
        @Nullable
        public static LocalLicenseState parseJson(@Nullable String json) {
            try {
                if (json != null && json.length() > 0) {
                    JSONObject object = new JSONObject(json);
                    String deviceID = object.getString("deviceID");
                    String userId = object.getString("userId");
                    return new LocalLicenseState(deviceID, userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes the same two keys that parseJson reads, so parsing this object's string gives
         * back an equal state.
         */
        @NonNull
        public JSONObject convertJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceID", deviceId);
                jsonObject.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Value equality on both fields; hashCode hashes the same two fields, so the two stay
         * consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LocalLicenseState that = (LocalLicenseState) o;
            return deviceId.equals(that.deviceId) &&
                    userId.equals(that.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceId, userId);
        }

        /**
         * Prints the JSON object with deviceID and userId keys.
         */
        @NonNull
        @Override
        public String toString() {
            return convertJson().toString();
        }
    }

}
