package net.fennora.sytaren.common.utils;

import android.content.Context;
import android.text.TextUtils;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's car on the server: after a login, the brand the connected head unit reported
 * is saved as the profile's "my_car".
 */
public class CarUtil {
    private static final String TAG = "CarUtil";

    public static void refreshCarBrand(Context context) {
        ECP_C2P_CLIENT_INFO info = PXCService.getInstance(context).getPXCForCar().getClientInfo();
        String brand = info == null ? null : info.getCarBrand();
        if (TextUtils.isEmpty(brand)) {
            return;
        }
        HttpApiBase<Object, Object> http = new HttpApiBase<Object, Object>() {
            @Override
            public String getApiName() {
                return "edit-user-info";
            }

            @Override
            public Class<Object> getClazz() {
                return null;
            }
        };
        JSONObject body = new JSONObject();
        try {
            body.put("my_car", brand);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        http.setBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String result) {
                L.d(TAG, "car brand saved: " + brand);
            }

            @Override
            public void onFailure(Throwable error, String body) {
                L.e(TAG, "car brand not saved: " + error);
            }
        });
        http.post();
    }
}
