package net.fennora.sytaren.ec.twinspace;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The twin-space apps opened on the car, the latest first, one entry per package, kept in the
 * preferences as JSON.
 */
public class TwinSpaceAppHistoryUtil {

    private static final String TAG = "TwinSpaceAppHistoryUtil";
    private static final String KEY_RECENT_OPENED = "twin_space_recent_opened_history";
    /** How many apps the history keeps. */
    public static final int MAX_HISTORY = 10;

    private static final Gson GSON = new Gson();

    @NonNull
    public static synchronized List<VMBridge.InstallAppInfo> getRecentOpenedHistory(@NonNull Context context) {
        String json = SpUtil.getString(context, KEY_RECENT_OPENED, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<VMBridge.InstallAppInfo> list = GSON.fromJson(json, new TypeToken<List<VMBridge.InstallAppInfo>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            L.e(TAG, e);
            return new ArrayList<>();
        }
    }

    /** The app goes to the front of the history. */
    public static synchronized void addRecentOpenedHistory(@NonNull Context context, @NonNull VMBridge.InstallAppInfo appInfo) {
        List<VMBridge.InstallAppInfo> list = getRecentOpenedHistory(context);
        int index = indexOf(list, appInfo.packageName);
        if (index >= 0) {
            list.remove(index);
        }
        list.add(0, appInfo);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        SpUtil.put(context, KEY_RECENT_OPENED, GSON.toJson(list));
    }

    /** Drops the package from the history; its former index, or -1 when it was not there. */
    public static synchronized int removeRecentOpenedHistory(@NonNull Context context, @Nullable String packageName) {
        List<VMBridge.InstallAppInfo> list = getRecentOpenedHistory(context);
        int index = indexOf(list, packageName);
        if (index >= 0) {
            list.remove(index);
            SpUtil.put(context, KEY_RECENT_OPENED, GSON.toJson(list));
        }
        return index;
    }

    private static int indexOf(@NonNull List<VMBridge.InstallAppInfo> list, @Nullable String packageName) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).packageName, packageName)) {
                return i;
            }
        }
        return -1;
    }
}
