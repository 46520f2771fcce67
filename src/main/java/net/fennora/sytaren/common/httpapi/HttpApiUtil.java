package net.fennora.sytaren.common.httpapi;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every app-server request says about the phone and the app: the X-DEVICE and X-CLIENT
 * headers (Base64 of a JSON object) and the X-PROJECT name.
 */
public class HttpApiUtil {
    private static final String TAG = "HttpApiUtil";

    @NonNull
    public static JSONObject getXDeviceJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("imei", AppUtil.getImei(MainApplication.getInstance()));
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("os", AppUtil.getFormatOsName());
            object.put("os_version", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        return object;
    }

    @NonNull
    public static JSONObject getXClientJson() {
        Context context = MainApplication.getInstance();
        JSONObject object = new JSONObject();
        try {
            object.put("package_name", AppUtil.getPackageName());
            object.put("version_name", AppUtil.getAppVersionName());
            object.put("version_code", AppUtil.getAppVersionCode());
            object.put("channel", ChannelUtil.getLinkChannel(context));
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        return object;
    }

    @NonNull
    public static String getEncodeXDeviceStr() {
        return Base64Encoder.encode(getXDeviceJson().toString());
    }

    @NonNull
    public static String getEncodeXClientStr() {
        return Base64Encoder.encode(getXClientJson().toString());
    }

    /**
     * The project is the package and the link channel, as the H5 pages are told it.
     */
    public String getXProject() {
        Context context = MainApplication.getInstance();
        return context.getPackageName() + "-" + ChannelUtil.getLinkChannel(context);
    }
}
