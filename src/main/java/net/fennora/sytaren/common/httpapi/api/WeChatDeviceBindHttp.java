package net.fennora.sytaren.common.httpapi.api;

import android.content.Context;
import android.text.TextUtils;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.DeviceTokenRequest;
import net.fennora.sytaren.utils.L;

/**
 * Binds the push registration id to the logged-in user, so WeChat messages reach this phone.
 */
public class WeChatDeviceBindHttp extends HttpApiBase<DeviceTokenRequest, Object> {
    @Override
    public String getApiName() {
        return "wechat-device-bind";
    }

    @Override
    public Class<Object> getClazz() {
        return Object.class;
    }

    public static void updataDeviceToken(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DeviceTokenRequest request = new DeviceTokenRequest();
        request.setDevice_token(deviceId);
        request.setDevice_type("android");
        WeChatDeviceBindHttp http = new WeChatDeviceBindHttp();
        http.setBody(request);
        http.setOnJsonHttpResponseListener(new JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String body) {
                L.d(TAG, "updataDeviceToken done");
            }

            @Override
            public void onFailure(Throwable error, String body) {
                L.e(TAG, "updataDeviceToken " + error);
            }
        });
        http.post();
    }
}
