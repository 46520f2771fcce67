package net.fennora.sytaren.common;

import android.text.TextUtils;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the connected head unit offers the projection VIP purchase, as the app server's
 * "pay-function" answer says for that hardware id; without an answer nothing is offered.
 */
public class TrueMirrorPayManager {
    private static final String TAG = "TrueMirrorPayManager";
    private static final TrueMirrorPayManager sInstance = new TrueMirrorPayManager();
    private volatile String channel;
    private volatile String hardwareId;
    private volatile boolean showVip;

    public static TrueMirrorPayManager get() {
        return sInstance;
    }

    public boolean showTrueMirrorVip() {
        return showVip;
    }

    public String getPayHardwareId() {
        return hardwareId;
    }

    public void updateUserPayFunction() {
        if (!TextUtils.isEmpty(hardwareId)) {
            requestUserPayFunction(channel, hardwareId);
        }
    }

    public void requestUserPayFunction(String channel, String huid) {
        this.channel = channel;
        this.hardwareId = huid;
        HttpApiBase<Object, Object> http = new HttpApiBase<Object, Object>() {
            @Override
            public String getApiName() {
                return "pay-function";
            }

            @Override
            public Class<Object> getClazz() {
                return null;
            }
        };
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel);
            body.put("huid", huid);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        http.setBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String context) {
                try {
                    showVip = new JSONObject(context).optInt("show_vip") == 1;
                } catch (JSONException e) {
                    showVip = false;
                }
            }

            @Override
            public void onFailure(Throwable error, String body) {
                showVip = false;
            }
        });
        http.post();
    }
}
