/*
 * Decides whether decoding should use the hardware or the software codec on this device. An
 * explicit mode, kept in a static field and in shared preferences, takes precedence; without one,
 * the device's brand and model are looked up in a server JSON device list and then in a local one.
 * init fills both lists and should run before isHardCoded. The server request is asynchronous, and
 * until it answers the list cached from an earlier run is used.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.HttpSoftCode;
import net.fennora.sytaren.common.httpapi.model.SoftCodeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodecTypeUtil {
    private static final String TAG = "CodecTypeUtil";
    public static final int CODEC_MODE_DEFAULT = -1;
    public static final int CODEC_MODE_HARD = 1;
    public static final int CODEC_MODE_SOFT = 2;

    public static final String PHONE_BRAND = Build.BRAND;
    public static final String PHONE_MODEL = Build.MODEL;

    public static int mCodecMode = CODEC_MODE_DEFAULT;

    /**
     * Returns true only for hardware mode. A stored choice wins; otherwise a device found in the
     * server or local list gets software mode and any other device gets hardware. The derived mode
     * is not written back, so the lists are checked again on every call.
     */
    public static boolean isHardCoded(Context context) {
        int mode = getCodecMode(context);
        if (mode == CODEC_MODE_DEFAULT) {
            // 手机既不在服务器列表也不在本地列表中，才是硬解
            if (containsPhone(softCodeJsonText)) {
                L.d(TAG, "soft mode by server");
                mode = CODEC_MODE_SOFT;
            } else if (containsPhone(localSoftCodeJsonText)) {
                L.d(TAG, "soft mode by local");
                mode = CODEC_MODE_SOFT;
            } else {
                mode = CODEC_MODE_HARD;
            }
        }
        return mode == CODEC_MODE_HARD;
    }

    /**
     * Saves the choice in the static field and under "CODED_MODE" in preferences, so it survives
     * restarts and overrides list matching in isHardCoded.
     */
    public static void setHardCoded(Context context, boolean hardCoded) {
        mCodecMode = hardCoded ? CODEC_MODE_HARD : CODEC_MODE_SOFT;
        SpUtil.put(context, "CODED_MODE", mCodecMode);
    }

    /**
     * Preferences are read only while the cached value is still -1. A loaded mode is reused after
     * that, but if nothing was stored the lookup repeats on each call.
     */
    public static int getCodecMode(Context ctx) {
        if (mCodecMode == CODEC_MODE_DEFAULT) {
            mCodecMode = SpUtil.getInt(ctx, "CODED_MODE", CODEC_MODE_DEFAULT);
        }
        return mCodecMode;
    }

    public static boolean useFixBitrate() {
        return containsPhone(Base64Encoder.decode(""));
    }

    /**
     * Expects a JSON array of objects such as {"brand":"X","model":["A","B"]}. Returns true when
     * one object's brand and one of its models equal Build.BRAND and Build.MODEL, ignoring case.
     * Null, empty or malformed text gives false, and entries that are not objects or have no model
     * array are skipped.
     */
    public static boolean containsPhone(@Nullable String json) {
        if (null != json && json.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String brand = object.optString("brand");
                    if (PHONE_BRAND.equalsIgnoreCase(brand)) {
                        JSONArray modelArray = object.optJSONArray("model");
                        if (modelArray != null && modelArray.length() > 0) {
                            for (int j = 0; j < modelArray.length(); j++) {
                                String model = modelArray.optString(j);
                                if (PHONE_MODEL.equalsIgnoreCase(model)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                L.e(TAG, e);
            }
        }
        return false;
    }

    public static String softCodeJsonText;
    public static String localSoftCodeJsonText;
    /**
     * The local list is always loaded. When usingLocalConfig is true the server is not contacted
     * and softCodeJsonText is not assigned here.
     */
    public static void init(final Context context, boolean usingLocalConfig) {
        localSoftCodeJsonText = Base64Encoder.decode("");

        L.e(TAG, "brand: " + PHONE_BRAND + ", model: " + PHONE_MODEL + ", useLocalConfig: " + usingLocalConfig);
        if (usingLocalConfig) {
            return;
        }

        // The list cached from an earlier launch is used until this request succeeds.
        softCodeJsonText = SpUtil.getString(context, "sp_key_soft_code", null);
        HttpApiBase<Object, SoftCodeModel> mySoftCode = new HttpSoftCode();
        mySoftCode.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<SoftCodeModel>() {
            @Override
            public void onSuccess(SoftCodeModel t, String rawJsonData) {
                if (null != rawJsonData) {
                    try {
                        // Only the "device_list" array is kept, in the shape containsPhone parses,
                        // and it is persisted for the next launch.
                        JSONArray jsonArray = new JSONObject(rawJsonData).optJSONArray("device_list");
                        if (jsonArray != null) {
                            softCodeJsonText = jsonArray.toString();
                            SpUtil.put(context, "sp_key_soft_code", softCodeJsonText);
                        } else {
                            L.e(TAG, "get device_list error");
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String rawJsonData) {

            }
        });
        mySoftCode.post();
    }
}
