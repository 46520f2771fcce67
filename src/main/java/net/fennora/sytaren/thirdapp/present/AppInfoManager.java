package net.fennora.sytaren.thirdapp.present;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone apps the user added to the car, in their order, ending with the "blank" entry (the
 * add button). The list is kept in preferences; each change is told to the registered
 * AppNotifyAction listeners. The local list holds the phone's launchable apps not added yet.
 */
public class AppInfoManager {
    private static final String TAG = "AppInfoManager";
    public static final String BLANK = "blank";
    /**
     * At most this many apps can be added.
     */
    public static final int MAX_APP_COUNT = 50;
    private static final String FILE = "third_app_list";
    private static final String KEY_ADDED = "added_apps";
    private static volatile AppInfoManager sInstance;

    private final List<AppInfo> allAppInfos = new CopyOnWriteArrayList<>();
    private final List<AppNotifyAction> appActions = new CopyOnWriteArrayList<>();
    @Nullable
    private ECP_C2P_CLIENT_INFO clientInfo;

    public static AppInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (AppInfoManager.class) {
                if (sInstance == null) {
                    AppInfoManager instance = new AppInfoManager();
                    instance.load();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private void load() {
        allAppInfos.clear();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_ADDED, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AppInfo appInfo = new AppInfo(item.getString("package"), item.optString("name"));
                appInfo.setIs_landscape_srceen(item.optInt("landscape", 1));
                allAppInfos.add(appInfo);
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        allAppInfos.add(new AppInfo(BLANK, ""));
        resetPosition();
    }

    /**
     * Stores the added apps (the blank entry is not stored).
     */
    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (AppInfo appInfo : allAppInfos) {
                if (!BLANK.equals(appInfo.getPackage_name())) {
                    array.put(new JSONObject().put("package", appInfo.getPackage_name())
                            .put("name", appInfo.getName()).put("landscape", appInfo.getIs_landscape_srceen()));
                }
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        prefs().edit().putString(KEY_ADDED, array.toString()).apply();
    }

    private void resetPosition() {
        for (int i = 0; i < allAppInfos.size(); i++) {
            allAppInfos.get(i).setPosition(i);
        }
    }

    public void addAppActions(AppNotifyAction action) {
        if (!appActions.contains(action)) {
            appActions.add(action);
        }
    }

    public void removeAppActions(AppNotifyAction action) {
        appActions.remove(action);
    }

    public List<AppNotifyAction> getAppActions() {
        return appActions;
    }

    @NonNull
    public List<AppInfo> getAllAppInfos() {
        return new ArrayList<>(allAppInfos);
    }

    public int getAllAppInfoSize() {
        return allAppInfos.size();
    }

    /**
     * The phone's launchable apps (this app left out) that are not added yet, by label.
     */
    @NonNull
    public List<AppInfo> getLocalList() {
        Context context = MainApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> local = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            AppInfo appInfo = new AppInfo(packageName, String.valueOf(info.loadLabel(pm)));
            if (!packageName.equals(context.getPackageName()) && getAppInfo(packageName) == null
                    && !local.contains(appInfo)) {
                local.add(appInfo);
            }
        }
        Collections.sort(local, (a, b) -> a.getName().compareTo(b.getName()));
        return local;
    }

    public int findLocalPosition(String packageName) {
        List<AppInfo> local = getLocalList();
        for (int i = 0; i < local.size(); i++) {
            if (local.get(i).getPackage_name().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the package in the added list, -1 when not added.
     */
    public int getPosition(String packageName) {
        for (int i = 0; i < allAppInfos.size(); i++) {
            if (allAppInfos.get(i).getPackage_name().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public AppInfo getAppInfo(String packageName) {
        int position = getPosition(packageName);
        return position == -1 ? null : allAppInfos.get(position);
    }

    @Nullable
    public AppInfo getAppInfo(int position) {
        return position >= 0 && position < allAppInfos.size() ? allAppInfos.get(position) : null;
    }

    public boolean pageIsFull() {
        return allAppInfos.size() - 1 >= MAX_APP_COUNT;
    }

    public void saveClientInfo(ECP_C2P_CLIENT_INFO info) {
        clientInfo = info;
    }

    /**
     * Whether the connected car shows phone apps.
     */
    public boolean isSupportApp() {
        return clientInfo != null && clientInfo.isSupportThirdPartyApp();
    }

    /**
     * Whether the connected car can show an app in landscape.
     */
    public boolean showLandScape() {
        return clientInfo != null && clientInfo.isSupportLandscapeAdaptive();
    }

    /**
     * Inserts the apps not added yet at the position (before the blank entry at most), unless the
     * list is full, then runs the callback.
     */
    public synchronized void onInsertAction(int position, List<AppInfo> appInfos, @Nullable Runnable callback) {
        int target = Math.max(0, Math.min(position, allAppInfos.size() - 1));
        List<AppInfo> inserted = new ArrayList<>();
        for (AppInfo appInfo : appInfos) {
            if (pageIsFull()) {
                L.w(TAG, "onInsertAction() list full, dropped " + appInfo.getPackage_name());
                break;
            }
            if (getAppInfo(appInfo.getPackage_name()) == null && !BLANK.equals(appInfo.getPackage_name())) {
                allAppInfos.add(target + inserted.size(), appInfo);
                inserted.add(appInfo);
            }
        }
        resetPosition();
        save();
        if (!inserted.isEmpty()) {
            for (AppNotifyAction action : appActions) {
                if (inserted.size() == 1) {
                    action.onInsertAction(target, inserted.get(0).getPackage_name());
                } else {
                    action.onInsertAction(target, inserted);
                }
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void onInsertAction(int position, AppInfo appInfo, @Nullable Runnable callback) {
        onInsertAction(position, Collections.singletonList(appInfo), callback);
    }

    /**
     * Removes the added apps among those given (never the blank entry), then runs the callback.
     */
    public synchronized void onDeleteAction(int position, List<AppInfo> appInfos, @Nullable Runnable callback) {
        List<AppInfo> removed = new ArrayList<>();
        for (AppInfo appInfo : appInfos) {
            AppInfo added = getAppInfo(appInfo.getPackage_name());
            if (added != null && !BLANK.equals(added.getPackage_name())) {
                allAppInfos.remove(added);
                removed.add(added);
            }
        }
        resetPosition();
        save();
        if (!removed.isEmpty()) {
            for (AppNotifyAction action : appActions) {
                if (removed.size() == 1) {
                    action.onDeleteAction(position, removed.get(0).getPackage_name());
                } else {
                    action.onDeleteAction(position, removed);
                }
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void onDeleteAction(int position, AppInfo appInfo, @Nullable Runnable callback) {
        onDeleteAction(position, Collections.singletonList(appInfo), callback);
    }
}
