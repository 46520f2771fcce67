package net.fennora.sytaren.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One shared Gson. Reading empty or broken text gives null (a list: an empty list), never an
 * exception, since callers read stored preferences that may be unset.
 */
public class GsonUtils {

    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                list.add(GSON.fromJson(element, clazz));
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return list;
    }

    public static <T> List<T> parseArray(String json, Type listType) {
        List<T> list = fromJson(json, listType);
        return list == null ? new ArrayList<>() : list;
    }

    public static Map<String, String> parseMap(String json) {
        return fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
