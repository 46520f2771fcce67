package net.sytaren.baidumap.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.sytaren.baidumap.model.StoragePoiInfo;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The map's destination history, newest first, kept in the app's preferences: a place routed to
 * again moves to the top, and only the last MAX_HISTORY stay.
 */
public class StoragePoiManager {
    private static final String TAG = "StoragePoiManager";
    public static final String SP_KEY_HISTORY = "BMAP_HISTORY_POIS";
    public static final int MAX_HISTORY = 20;
    private static final StoragePoiManager instance = new StoragePoiManager();
    private final Gson gson = new Gson();

    public static StoragePoiManager get() {
        return instance;
    }

    public synchronized List<StoragePoiInfo> getHistoryPois(Context context) {
        String json = SpUtil.getString(context, SP_KEY_HISTORY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<StoragePoiInfo> list = gson.fromJson(json, new TypeToken<List<StoragePoiInfo>>() { }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            L.e(TAG, "getHistoryPois " + e);
            return new ArrayList<>();
        }
    }

    public synchronized void addHistoryPoi(Context context, StoragePoiInfo poi) {
        if (poi == null || TextUtils.isEmpty(poi.getName())) {
            return;
        }
        List<StoragePoiInfo> list = getHistoryPois(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            StoragePoiInfo old = list.get(i);
            if (TextUtils.equals(old.getName(), poi.getName()) && old.getLatitude() == poi.getLatitude()
                    && old.getLongitude() == poi.getLongitude()) {
                list.remove(i);
            }
        }
        list.add(0, poi);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        SpUtil.put(context, SP_KEY_HISTORY, gson.toJson(list));
    }
}
