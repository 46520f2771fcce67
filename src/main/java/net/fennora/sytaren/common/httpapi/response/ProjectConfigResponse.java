package net.fennora.sytaren.common.httpapi.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import net.fennora.sytaren.common.httpapi.SDKConfigParams;
import net.fennora.sytaren.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The SDK configuration of a key: whether it expired and its keyed parameters. It is stored as a
 * map from key to parameter, with "isValid" and "isExpired" added as Boolean values.
 */
public class ProjectConfigResponse extends BaseResponse {
    private int isExpired;
    private List<SDKConfigParams> parameters;

    public int getIsExpired() {
        return isExpired;
    }

    public List<SDKConfigParams> getParameters() {
        return parameters;
    }

    public static String convert2Json(@Nullable ProjectConfigResponse response, boolean isExpired, boolean isValid) {
        HashMap<String, SDKConfigParams> map = new HashMap<>();
        if (response != null && response.parameters != null) {
            for (SDKConfigParams params : response.parameters) {
                if (params != null && params.getKey() != null) {
                    map.put(params.getKey(), params);
                }
            }
        }
        map.put("isValid", new SDKConfigParams("isValid", isValid));
        map.put("isExpired", new SDKConfigParams("isExpired", isExpired));
        return GsonUtils.toJson(map);
    }

    /** The stored map, or null when nothing is stored. */
    @Nullable
    public static HashMap<String, SDKConfigParams> convert2Object(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, new TypeToken<HashMap<String, SDKConfigParams>>() {
        }.getType());
    }
}
