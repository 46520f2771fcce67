/*
 * Drives phone-side control of car peripherals. onReceiveChannel sets the request id and support
 * flag, and support() then gates requesting devices, sending actions and handling replies.
 * Outgoing requests are turned into JSON and sent as a car command. Incoming replies whose
 * requestId matches are routed by intent: a "get-devices" reply rebuilds the did-to-device map and
 * notifies the pending request callback. An "invoke-action" reply is either a command result with
 * aiid 0x1001 or a state push with aiid 0x2000, and each is matched by did and siid and sent to
 * all registered callbacks on the main thread. Devices must be fetched before results or pushes
 * for them can be delivered.
 */
package net.fennora.sytaren.common.control;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.control.bean.Action;
import net.fennora.sytaren.common.control.bean.Property;
import net.fennora.sytaren.common.control.bean.RespMessage;
import net.fennora.sytaren.common.control.bean.Result;
import net.fennora.sytaren.common.control.request.ControlRequest;
import net.fennora.sytaren.common.control.request.GetDevices;
import net.fennora.sytaren.common.control.request.InvokeAction;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_CONTROL_CAR;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端控制车机端外设的核心类
 */
public final class PhoneControlCarManager {

    private static final String TAG = "PhoneControlCarManager";

    /**
     * Set by onReceiveChannel and, with requestId, read by support().
     */
    public boolean supportPhoneControlCar;
    public @Nullable String requestId;

    @NonNull
    public final Map<String, CarDevice> mCarDeviceList = new HashMap<>();

    /**
     * Used for one request only: it is cleared after delivery, and a second requestDevices call
     * before the reply replaces the first callback.
     */
    @Nullable public RequestDeviceCallback mRequestDeviceCallback;
    @NonNull
    public final List<CarDeviceControlCallback> mCarDeviceControlCallback = new ArrayList<>();


    /**
     * 判断这批功能是否支持
     * （1）supportPhoneControlCar 为 true
     * （2）channel字符串长度大于 0
     * 如果以上两个条件满足，则代表支持车机功能，同时这个 channel 将用于后续命令的发送
     * @return 是否支持获取车机端相关接口
     */
    public boolean support() {
        // For example, a null or empty requestId returns false even when the flag is true.
        return supportPhoneControlCar && requestId != null && requestId.length() > 0;
    }

    /**
     * 接收控制通道及是否支持外设控制车机
     * @param requestId control channel
     * @param supportPhoneControlCar 是否支持外设控制车机
     */
    public void onReceiveChannel(String requestId, boolean supportPhoneControlCar) {
        L.d(TAG, "onReceiveChannel() channel:" + requestId + ", supportPhoneControlCar:" + supportPhoneControlCar);
        this.requestId = requestId;
        this.supportPhoneControlCar = supportPhoneControlCar;
    }

    /**
     * 请求车机端所有设备
     * @param callback dids 集合回调
     */
    public boolean requestDevices(RequestDeviceCallback callback) {
        if (support()) {
            // Stored before the request is sent so the reply handler can find it.
            mRequestDeviceCallback = callback;
            request(new GetDevices(requestId));
            return true;
        } else {
            L.e(TAG, "requestDevices() not support requestId:" + this.requestId + ", supportPhoneControlCar" + supportPhoneControlCar);
            return false;
        }
    }

    /**
     * 通过设备的did获取设备
     * @param did did
     */
    @Nullable
    public CarDevice getDevice(String did) {
        return mCarDeviceList.get(did);
    }

    /**
     * 注册车机端外设回调的监听接口
     * 对与 CarDevice 的 onInvokeActionResp, onInvokeActionNotify 在此回调
     */
    public void registerCarDeviceControlCallback(@NonNull CarDeviceControlCallback callback) {
        if (!mCarDeviceControlCallback.contains(callback)) {
            mCarDeviceControlCallback.add(callback);
            L.d(TAG, "registerCarDeviceControlCallback() callback: " + callback);
        }
    }

    /**
     * 注销车机端外设回调的监听接口
     */
    public void unRegisterCarDeviceControlCallback(@NonNull CarDeviceControlCallback callback) {
        boolean ret = mCarDeviceControlCallback.remove(callback);
        L.d(TAG, "unRegisterCarDeviceControlCallback() callback: " + callback + " ret: " + ret);
    }

    /**
     * No support check happens here, since callers such as requestDevices and invokeAction check
     * support first.
     */
    public void request(ControlRequest request) {
        Application application = MainApplication.getInstance();
        PXCBasePair pxc = PXCService.getInstance(application).getPXCForCar();
        ECP_P2C_PHONE_CONTROL_CAR control = new ECP_P2C_PHONE_CONTROL_CAR(application);
        control.setControlCarJson(request.toJson());
        pxc.addSendCmdIfConnected(control);
    }

    /**
     * 向车机端发送指令控制
     */
    public void invokeAction(Action action) {
        if (support()) {
            InvokeAction invokeAction = new InvokeAction(requestId);
            invokeAction.setAction(action);
            request(invokeAction);
        } else {
            L.w(TAG, "invokeAction() not support requestId:" + this.requestId + ", supportPhoneControlCar" + supportPhoneControlCar);
        }
    }

    /**
     * 收到车机端回来的数据，有可能是拉取指令的设备集合返回，也有可能是控制车机端外设的结果返回 /
     * 车机端状态改变，回调监听接口 {@link CarDeviceControlCallback}
     *
     * @param resp json data
     */
    public void onReceiveResp(String resp) {
        // While unsupported, every reply is ignored, including device lists.
        if (!support()) {
            return;
        }
        try {
            if (resp == null || resp.length() <= 0) {
                L.e(TAG, "onReceiveResp() resp: " + resp);
                return;
            }
            JSONObject jsonObject = new JSONObject(resp);
            String requestId = jsonObject.optString("requestId");
            // optString returns an empty string when the key is missing, and support() guarantees
            // this.requestId is non-empty, so replies without a requestId never match.
            if (TextUtils.equals(this.requestId, requestId)) {
                String intent = jsonObject.optString("intent");
                // An unknown or missing intent matches no case and is silently ignored.
                switch (intent) {
                    case "get-devices":
                        onGetDevices(jsonObject.optJSONArray("devices"));
                        break;
                    case "invoke-action":
                        onInvokeAction(jsonObject);
                        break;
                }
            } else {
                L.e(TAG, String.format("onResp() requestId:%s receiveRequestId:%s different", this.requestId, requestId));
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    public void onGetDevices(@Nullable JSONArray devices) {
        // Cleared first, so an empty or missing array leaves no devices and the pending callback
        // is not called.
        mCarDeviceList.clear();
        if (devices != null && devices.length() > 0) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device != null) {
                    String did = device.optString("did");
                    String name = device.optString("name");
                    JSONArray propertyArray = device.optJSONArray("properties");
                    List<Property> properties = new ArrayList<>();
                    if (propertyArray != null && propertyArray.length() > 0) {
                        for (int j = 0; j < propertyArray.length(); j++) {
                            JSONObject propertyJson = propertyArray.optJSONObject(j);
                            if (propertyJson != null) {
                                // Properties that fail to parse are skipped, and the device is
                                // still added.
                                Property property = Property.parseJson(propertyJson);
                                if (property != null) {
                                    properties.add(property);
                                }
                            }
                        }
                    }
                    mCarDeviceList.put(did, new CarDevice(did, name, properties, this));
                }
            }
            // The callback runs on the main thread with a copy of the map, then is cleared so it
            // fires only once.
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mRequestDeviceCallback != null) {
                    mRequestDeviceCallback.onRequestDeviceList(new HashMap<>(mCarDeviceList));
                    mRequestDeviceCallback = null;
                }
            });
        } else {
            L.e(TAG, "onGetDevicesResp() deviceArray null");
        }
    }

    public void onInvokeAction(@NonNull JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        JSONObject action = json.optJSONObject("action");

        // When both keys are present, the result wins and the action is ignored.
        if (result != null) {
            callbackInvokeResult(Result.parseJson(result));
        } else if (action != null) {
            callbackInvokeAction(Action.parseJson(action));
        } else {
            L.e(TAG, "onInvokeAction() error json:" + json);
        }
    }

    /**
     * 对与指令控制的返回回调
     * @param result result
     */
    public void callbackInvokeResult(@Nullable Result result) {
        if (result == null) {
            L.e(TAG, "onInvokeResult() return because result null");
            return;
        }
        // Only replies to set or control commands (0x1001) are passed on, so replies to reads
        // (0x1000) stop here.
        if (result.getAiid() != 0x1001) {
            L.e(TAG, "onInvokeResult() aiid must == 0x1001" + GsonUtils.toJson(result));
            return;
        }
        int status = result.getStatus();
        String description = result.getDescription();
        // Results for dids that are not in the map, for example before devices were fetched, are
        // dropped.
        CarDevice device = mCarDeviceList.get(result.getDid());
        if (device == null) {
            return;
        }
        // Unlike notifications, results do not change the stored property data and only pass on
        // status and description.
        Property property = device.getProperty(result.getSiid());
        if (property != null) {
            dispatchCallback(mCarDeviceControlCallback, callback ->
                    callback.onInvokeActionResp(device, property, new RespMessage(status, description)));
        }
    }

    /**
     * 对与硬件异步返回的回调
     * @param action action
     */
    public void callbackInvokeAction(@Nullable Action action) {
        if (action == null) {
            L.e(TAG, "onInvokeAction() return because action null");
            return;
        }
        // 0x2000 marks state changes pushed by the car, and any other id is rejected.
        if (action.getAiid() != 0x2000) {
            L.e(TAG, "onInvokeAction() aiid must == 0x2000");
            return;
        }
        List<Object> values = action.getIn();
        CarDevice device = mCarDeviceList.get(action.getDid());
        if (device == null) {
            return;
        }
        // The property data is updated before dispatch, so listeners that read the device see the
        // new values.
        Property property = device.onInvokeAction(action.getSiid(), values);
        if (property != null) {
            dispatchCallback(mCarDeviceControlCallback, callback -> callback.onInvokeActionNotify(device, property, values));
        }
    }

    public static <T> void dispatchCallback(@NonNull List<T> callbackContainer, @NonNull Dispatcher<T> dispatcher) {
        // The loop walks a snapshot of the list taken when the task runs on the main thread, so
        // callbacks can register or unregister during dispatch without a
        // ConcurrentModificationException.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (callbackContainer.size() > 0) {
                for (T callback : new ArrayList<>(callbackContainer)) {
                    dispatcher.callback(callback);
                }
            }
        });
    }

    public interface Dispatcher<T> {
        void callback(T t);
    }
}
