/*
 * Keeps the VM app whitelist, blacklist, the "app config open" flag and the ordered pre-install
 * package list, and refreshes them from WhiteAppListHttp. init fills the fields from strings
 * stored through SpUtil. A successful response goes down one path: it is pushed into VMBridge as
 * white and black limit lists, written back to storage as JSON, and parsed into InstallAppInfo
 * lists through convert. Callers take the shared instance from getInstance and call init with a
 * context before reading the cached fields. They then request the list through a getWhiteAppList
 * overload; the two overloads differ in whether a channel change or a missing config forces a
 * network fetch. whiteAppListSuccess records that a config has been loaded from storage or the
 * network.
 */
package net.fennora.sytaren.mirror.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.WhiteAppListHttp;
import net.fennora.sytaren.common.httpapi.response.WhiteAndBlackAppListResponse;
import net.fennora.sytaren.common.utils.CheckAppTypeUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are written from HTTP listener callbacks as well as from callers. Only
 * whiteAppListSuccess and the instance reference get atomic or volatile handling.
 */
public class VmWhiteAppListHelper {

    private static final String TAG = "VmWhiteAppListHelper";

    /**
     * True only when the stored or received app_config_open value is exactly "1".
     * getCacheAppListOnlyFromWhiteList uses it to decide whether the VM whitelist is cleared.
     */
    public boolean appConfigOpen;
    /**
     * Set to true when init finds a non-empty stored config or when any network refresh succeeds;
     * this class never sets it back to false. While it is false, a forced request fetches even if
     * the channel has not changed.
     */
    public final AtomicBoolean whiteAppListSuccess = new AtomicBoolean(false);

    /**
     * Double-checked locking in getInstance relies on this being volatile, so a thread that sees a
     * non-null value also sees a fully constructed helper.
     */
    public volatile static VmWhiteAppListHelper instance;
    /**
     * Taken from ChannelUtil.getCachedLinkChannel in init and again after a forced fetch succeeds.
     * requestWhiteAppList compares the requested channel against it to decide whether to refetch.
     */
    @Nullable
    public String cacheChannel;
    /**
     * Stays null until init reads a non-empty stored list or a fetch succeeds. The non-forced
     * request path treats null as "no cache" and fetches before calling back.
     */
    @Nullable
    public List<VMBridge.InstallAppInfo> whiteAppList;
    /**
     * Starts as an empty list and is replaced by convert output in init and after a fetch. The
     * setter can also make it null.
     */
    @Nullable
    public List<VMBridge.InstallAppInfo> blackAppList = new ArrayList<>();
    /**
     * Filled lazily by getPreInstallAppList. removePreInstallApp does nothing while this is still
     * null.
     */
    @Nullable
    public CopyOnWriteArrayList<String> preInstallApps = null;
    /**
     * Supplies the default pre-install JSON that is used when no pre-install list has been stored.
     */
    @NonNull
    public VmWhiteListConfig whiteListConfig;

    public VmWhiteAppListHelper() {
        this.whiteListConfig = createDefaultConfig();
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot run an override
     * against a half-built object.
     */
    @NonNull
    public final VmWhiteListConfig createDefaultConfig() {
        CommonVmWhiteListConfig config = new CommonVmWhiteListConfig();
        L.d(TAG, "getDefaultVmWhiteListConfig: " + config.getTag());
        return config;
    }

    public static VmWhiteAppListHelper getInstance() {
        if (instance == null) {
            synchronized (VmWhiteAppListHelper.class) {
                if (instance == null) {
                    instance = new VmWhiteAppListHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each stored string is parsed only when it is non-empty; an empty string leaves the matching
     * field unchanged. Only a non-empty stored config marks whiteAppListSuccess, so a stored list
     * without a stored config still lets a forced request fetch.
     */
    public void init(Context context) {
        cacheChannel = ChannelUtil.getCachedLinkChannel();
        String cacheJson = SpUtil.getString(context, "sp_key_white_list_2", null);
        String cacheBlackJson = SpUtil.getString(context, "sp_key_black_list_1", null);
        String cacheConfig = SpUtil.getString(context, "sp_key_white_list_config_2", null);
        // Asks CheckAppTypeUtil for the "music" and "map" app types on every init, before the
        // cached lists are parsed.
        CheckAppTypeUtil.requestAppType("music");
        CheckAppTypeUtil.requestAppType("map");
        L.d(TAG, "init() mCacheChannel: " + cacheChannel + ", cacheJson: " + cacheJson+
                " , cacheConfig:"+cacheConfig+
                " , cacheBlackJson:"+cacheBlackJson);
        if (cacheJson.length() > 0) {
            whiteAppList = convert(cacheJson);
        }
        if (cacheConfig.length()>0){
            appConfigOpen = parseAppConfigOpen(cacheConfig);
            whiteAppListSuccess.set(true);
        }
        if (cacheBlackJson.length()>0){
            blackAppList = convert(cacheBlackJson);
        }
    }

    /**
     * When the flag is off, the VM whitelist is cleared: a null response leaves applyVmLimitList
     * with a null list, and it passes null to setVmLimitWhiteList. When the flag is on, the VM
     * lists are left untouched.
     */
    public boolean getCacheAppListOnlyFromWhiteList() {
        if (!appConfigOpen){
            applyVmLimitList(null,true);
        }
        return appConfigOpen;
    }

    /**
     * 首装列表（按顺序排序）。
     *
     * @return 要自动安装的APP包名
     */
    @NonNull
    public List<String> getPreInstallAppList() {
        // A cached non-empty list is returned as is. A null or empty list is rebuilt on every
        // call, so a list emptied by removals is read again from storage.
        if ((preInstallApps == null) || preInstallApps.isEmpty()) {
            preInstallApps = new CopyOnWriteArrayList<>();
        } else {
            return preInstallApps;
        }

        // A stored list takes precedence over the defaults even when it is empty. For example, a
        // stored "[]" yields an empty result, and the next call rebuilds it again.
        if (SpUtil.contains(MainApplication.getInstance(), "sp_key_pre_install_list_2")) {
            final String json = SpUtil.getString(MainApplication.getInstance(), "sp_key_pre_install_list_2", null);
            try {
                if (json.length() > 0) {
                    final JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        final String s = array.optString(i);
                        if (s != null) {
                            preInstallApps.add(s);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The defaults go through convert, so entries with a repeated package_name are dropped
            // and the first occurrence keeps its position.
            final List<VMBridge.InstallAppInfo> appInfoList = convert(whiteListConfig.getDefaultPreInstallAppJson());
            for (VMBridge.InstallAppInfo info : appInfoList) {
                preInstallApps.add(info.packageName);
            }
        }
        return preInstallApps;
    }

    /**
     * Forced variant. It fetches only when channel differs from cacheChannel or no config has
     * loaded yet; otherwise it returns without invoking the callback.
     */
    public void getWhiteAppList(@Nullable String channel, final OnGetWhiteAppListCallback callback) {
        requestWhiteAppList(channel, true, callback);
    }

    /**
     * Non-forced variant. The link channel is only logged, because the non-forced path ignores the
     * channel when deciding whether to fetch.
     */
    public void getWhiteAppList(final OnGetWhiteAppListCallback callback) {
        final String linkChannel = ChannelUtil.getLinkChannel(MainApplication.getInstance());
        requestWhiteAppList(linkChannel, false, callback);
    }

    /** 是否获取过白名单 */
    public boolean isWhiteAppListSuccess() {
        // When this is false, a non-forced fetch starts with no callback. The value returned is
        // the one read before that request, so the first call before any load returns false.
        boolean isSuccess = whiteAppListSuccess.get();
        if (!isSuccess){
           getInstance().getWhiteAppList(null);
        }
        L.d(TAG, "isWhiteAppListSuccess() isSuccess:" + isSuccess);
        return isSuccess;
    }

    /** 获取缓存的黑名单 */
    @Nullable
    public List<VMBridge.InstallAppInfo> getmCacheBlackAppList() {
        return blackAppList;
    }

    public void setmCacheBlackAppList(@Nullable List<VMBridge.InstallAppInfo> blackAppList) {
        this.blackAppList = blackAppList;
    }

    /** 从首装列表移除指定包名并保存。 */
    public void removePreInstallApp(String packageName) {
        // Only the first matching entry is removed, and storage is rewritten only when something
        // was removed. Writing sp_key_pre_install_list_2 makes later rebuilds read this stored
        // list instead of the config defaults.
        if (preInstallApps != null) {
            final boolean removed = preInstallApps.remove(packageName);
            if (removed){
                List<String> beforeList = new ArrayList<>(preInstallApps);
                final JSONArray array = new JSONArray();
                for (String s : beforeList) {
                    array.put(s);
                }
                try {
                    L.d(TAG, "removePreInstallApp() packageName:" + packageName + " json:" + array.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SpUtil.put(MainApplication.getInstance(), "sp_key_pre_install_list_2", array.toString());
            }
        }
    }

    /**
     * Returns null when the response or its app list is null or empty. The keys written here are
     * the same ones convert reads back. An entry whose put throws is skipped, and the others are
     * still kept.
     */
    public static String toWhiteAppJson(WhiteAndBlackAppListResponse response) {
        String json = null;
        if (response != null) {
            List<WhiteAndBlackAppListResponse.AppListBean> responseAppList = response.getAppList();
            if (responseAppList != null && responseAppList.size() > 0) {
                final JSONArray array = new JSONArray();

                for (WhiteAndBlackAppListResponse.AppListBean appListBean : responseAppList) {
                    try {
                        final JSONObject object = new JSONObject();
                        object.put("app_name", appListBean.getAppName());
                        object.put("package_name", appListBean.getPackageName());
                        object.put("category", appListBean.getCategory());
                        object.put("official_web", appListBean.getOfficialWeb());
                        object.put("icon_path", appListBean.getIconPath());
                        object.put("app_download_path", appListBean.getAppDownloadPath());
                        object.put("software_category", appListBean.getSoftwareCategory());
                        object.put("sort_index", appListBean.getSortIndex());
                        object.put("import_from", appListBean.getImportFrom());
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                json = array.toString();
            }
        }
        return json;
    }

    /**
     * Mirrors toWhiteAppJson for the black app list, with the same keys and the same null result
     * for a missing or empty list.
     */
    public static String toBlackAppJson(WhiteAndBlackAppListResponse response) {
        String json = null;
        if (response != null) {
            List<WhiteAndBlackAppListResponse.AppListBean> blackAppListBeans = response.getBlackAppList();
            if (blackAppListBeans != null && blackAppListBeans.size() > 0) {
                final JSONArray array = new JSONArray();

                for (WhiteAndBlackAppListResponse.AppListBean blackAppListBean : blackAppListBeans) {
                    try {
                        final JSONObject object = new JSONObject();
                        object.put("app_name", blackAppListBean.getAppName());
                        object.put("package_name", blackAppListBean.getPackageName());
                        object.put("category", blackAppListBean.getCategory());
                        object.put("official_web", blackAppListBean.getOfficialWeb());
                        object.put("icon_path", blackAppListBean.getIconPath());
                        object.put("app_download_path", blackAppListBean.getAppDownloadPath());
                        object.put("software_category", blackAppListBean.getSoftwareCategory());
                        object.put("sort_index", blackAppListBean.getSortIndex());
                        object.put("import_from", blackAppListBean.getImportFrom());
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                json = array.toString();
            }
        }
        return json;
    }

    /**
     * Wraps the flag as an object such as {"app_config_open":"1"}. It returns null when the flag
     * is empty, so parseAppConfigOpen reads false for that response.
     */
    public static String toAppConfigJson(WhiteAndBlackAppListResponse response) {
        String json = null;
        if (response != null) {
            final String appConfigOpen = readAppConfigOpen(response);
            if (!TextUtils.isEmpty(appConfigOpen)) {
                final JSONObject object = new JSONObject();
                try {
                    object.put("app_config_open", appConfigOpen);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
                json = object.toString();
            }
        }
        return json;
    }

    /**
     * True only for the exact string "1". For example, "true", "0", a missing key, null, empty or
     * malformed JSON all give false.
     */
    public static boolean parseAppConfigOpen(@Nullable String json) {
        try {
            if (json != null && json.length() > 0) {
                final JSONObject object = new JSONObject(json);
                String app_config_open = object.optString("app_config_open");
                if (!TextUtils.isEmpty(app_config_open)){
                return app_config_open.equals("1");
                }
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
            return false;
        }
        return false;
    }

    /**
     * 根据json convert出APP列表。
     *
     * @param json 外部传入的json
     */
    @NonNull
    public static List<VMBridge.InstallAppInfo> convert(@Nullable String json) {
        // Builds InstallAppInfo objects in array order. Non-object entries are skipped, and a
        // repeated package_name keeps only its first occurrence. Only the JSONArray constructor
        // can throw here, so malformed JSON yields an empty list, and null input does too.
        final ArrayList<VMBridge.InstallAppInfo> list = new ArrayList<>();
        if (json != null) {
            try {
                if (json.length() > 0) {
                    final JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            // Breaking out of this labelled block skips the add for a duplicate
                            // package and moves on to the next array index.
                            checkRepeatApp:{
                                String packageName = object.optString("package_name");
                                for (VMBridge.InstallAppInfo info:list){
                                    if (TextUtils.equals(info.packageName,packageName)){
                                        L.e(TAG, "convert: alreadyIn, continue: package_name=" + packageName);
                                        break checkRepeatApp;
                                    }
                                }
                                final String appName = object.optString("app_name");
                                final String category = object.optString("category");
                                final String officialWeb = object.optString("official_web");
                                final String iconPath = object.optString("icon_path");
                                final String appDownloadPath = object.optString("app_download_path");
                                final String softwareCategory = object.optString("software_category");
                                final String importFrom = object.optString("import_from");
                                final int sortIndex = object.optInt("sort_index");
                                // Only software_category affects the result. See convertType for
                                // the codes it produces.
                                int categoryInt = convertType(category, softwareCategory, importFrom);

                                // Fields that the JSON does not carry get fixed values: version 0,
                                // empty version name, source 5 and size 0.
                                final int versionCode = 0;
                                final String versionName = "";
                                int source = 5;
                                long appSize = 0;

                                list.add(new VMBridge.InstallAppInfo(appName, packageName, versionCode, versionName, source, iconPath, appDownloadPath, officialWeb, categoryInt, appSize, sortIndex));
                                L.d(TAG, "convert->" + packageName + ", category: " + category + ", import_from: " + importFrom);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the package_name of each object entry in array order. Null or malformed JSON gives
     * an empty list.
     */
    @NonNull
    public static List<String> converList(@Nullable String json) {
        final ArrayList<VMBridge.InstallAppInfo> appInfoList = new ArrayList<>();
        final ArrayList<String> list = new ArrayList<>();
        if (json != null) {
            try {
                if (json.length() > 0) {
                    final JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            checkRepeatApp:{
                                String packageName = object.optString("package_name");
                                for (VMBridge.InstallAppInfo info:appInfoList){
                                    if (TextUtils.equals(info.packageName,packageName)){
                                        L.e(TAG, "convert: alreadyIn, continue: package_name=" + packageName);
                                        break checkRepeatApp;
                                    }
                                }
                                list.add(packageName);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The code starts at 16512 and is replaced when softwareCategory matches one of six names; bit
     * 0x400 is then set on every result. For example, "tools" gives 16516 | 0x400 = 17540, and an
     * unmatched or null category gives 16512 | 0x400 = 17536.
     */
    public static int convertType(String category, String softwareCategory, String importFrom) {
        int type = 16512;
        if ("tools".equals(softwareCategory)) {
            type = 16516;
        } else if ("map".equals(softwareCategory)) {
            type = 16520;
        } else if ("music".equals(softwareCategory)) {
            type = 16513;
        } else if ("news".equals(softwareCategory)) {
            type = 16528;
        } else if ("video".equals(softwareCategory)) {
            type = 16514;
        } else if ("game".equals(softwareCategory)) {
            type = 16544;
        }
        type |= 0x400;
        return type;
    }

    /**
     * A null response gives "", so callers can compare the result against "1" without a null check
     * for that case.
     */
    public static String readAppConfigOpen(@Nullable WhiteAndBlackAppListResponse response) {
        String app_config_open = (response != null) ? response.getApp_config_open() : "";
        L.d(TAG, "getAppConfigOpen: " + app_config_open);
        return app_config_open;
    }

    /**
     * isWhiteAppList picks the response's app list or its black list, and the result goes to the
     * matching VM list. A null response, a null list or an empty list all pass null to VMBridge
     * instead of an empty list. Otherwise name/package pairs are sent and the bridge's boolean
     * result is logged.
     */
    public static void applyVmLimitList(WhiteAndBlackAppListResponse response, boolean isWhiteAppList) {
        List<WhiteAndBlackAppListResponse.AppListBean> list;
        if (response != null) {
            list = isWhiteAppList ? response.getAppList() : response.getBlackAppList();
        } else {
            list = null;
        }
        final String s;
        if (list != null) {
            final ArrayList<VMBridge.VmAppLimitInfo> limitInfoList = new ArrayList<>();
            for (WhiteAndBlackAppListResponse.AppListBean bean : list) {
                limitInfoList.add(new VMBridge.VmAppLimitInfo(bean.getAppName(), bean.getPackageName()));
            }
            if (limitInfoList.size() == 0){
                final VMBridge impl = VMBridge.getImpl();
                if (isWhiteAppList) {
                    impl.setVmLimitWhiteList(null);
                }else {
                    impl.setVmLimitBlackList(null);
                }
                return;
            }
            final VMBridge impl = VMBridge.getImpl();
            final boolean setVmLimitResponse;
            if (isWhiteAppList) {
                setVmLimitResponse = impl.setVmLimitWhiteList(limitInfoList);
            }else {
                setVmLimitResponse = impl.setVmLimitBlackList(limitInfoList);
            }
            s = "writeVmWhiteApp2TwinSpace" + " setVmLimitWhiteList size:" + limitInfoList.size() + " ,isSetVmLimitResponse:" + setVmLimitResponse+
                    "   isWhiteAppList:"+isWhiteAppList;
        } else {
            final VMBridge impl = VMBridge.getImpl();
            if (isWhiteAppList) {
                impl.setVmLimitWhiteList(null);
            }else {
                impl.setVmLimitBlackList(null);
            }
            s = "writeVmWhiteApp2TwinSpace" + ":"+isWhiteAppList;
        }
        L.d(TAG, s);
    }

    /**
     * There are three paths: forced, non-forced with no in-memory list, and non-forced with a
     * cached list. When the VM is not enabled, it returns before any of them and the callback is
     * never invoked.
     */
    public final void requestWhiteAppList(@Nullable String channel, boolean forceUpdate, final OnGetWhiteAppListCallback callback) {
        L.d(TAG, "getWhiteAppList() withEcChannel:" + forceUpdate + ", channel: " + channel + ", mCacheChannel: " + cacheChannel+" , isSuccessWhiteAppList:"+whiteAppListSuccess.get());

        // 不支持VM时直接跳过
        if (!VMBridge.getImpl().enableVm()) {
            L.e(TAG, "getWhiteAppList skip when not support vm ");
            return;
        }
        if (forceUpdate) {
            if (!TextUtils.equals(channel, cacheChannel) || !whiteAppListSuccess.get()) {
                // 如果需要通道变化时重新请求或者配置没有初始化的需要同步最新的车机白名单
                final HttpApiBase<Object, WhiteAndBlackAppListResponse> api = new WhiteAppListHttp();
                // This is always true in the forced path, so a success refreshes cacheChannel from
                // ChannelUtil rather than from the channel argument.
                final boolean finalForceUpdate = forceUpdate;
                api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<WhiteAndBlackAppListResponse>() {
                    @Override
                    public void onFailure(Throwable throwable, String description) {
                        // On failure the callback receives the current in-memory list, which may
                        // still be null.
                        super.onFailure(throwable, description);
                        if (callback != null) {
                            callback.onGetWhiteAppList(whiteAppList);
                        }
                    }

                    @Override
                    public void onSuccess(WhiteAndBlackAppListResponse jsonExpectSuccess, String content) {
                        if (finalForceUpdate) {
                            cacheChannel = ChannelUtil.getCachedLinkChannel();
                        }
                        // The black list is applied first. The whitelist is then sent only when
                        // the flag is "1", and otherwise it is cleared.
                        applyVmLimitList(jsonExpectSuccess,false);
                        if (readAppConfigOpen(jsonExpectSuccess).equals("1")){
                            applyVmLimitList(jsonExpectSuccess,true);
                        } else {
                            applyVmLimitList(null,true);
                        }
                        final String json = toWhiteAppJson(jsonExpectSuccess);
                        L.d(TAG, "json:" + json);

                        final String jsonBlack = toBlackAppJson(jsonExpectSuccess);

                        // The same JSON is stored and then parsed, so memory matches storage. A
                        // null JSON for an empty server list parses to an empty list, so
                        // whiteAppList is non-null after any success.
                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_2", json);
                        SpUtil.put(MainApplication.getInstance(), "sp_key_black_list_1", jsonBlack);
                        whiteAppList = convert(json);
                        blackAppList = convert(jsonBlack);

                        String appConfigJson = toAppConfigJson(jsonExpectSuccess);
                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_config_2", appConfigJson);
                        // The flag is derived from the config JSON that was just stored, which
                        // keeps it consistent with what init would read later.
                        appConfigOpen = parseAppConfigOpen(appConfigJson);

                        // Success is marked before the callback runs, so a callback that checks
                        // isWhiteAppListSuccess sees true and does not start another fetch.
                        whiteAppListSuccess.set(true);
                        if (callback != null) {
                            callback.onGetWhiteAppList(whiteAppList);
                        }
                    }

                });
                api.post();
            }
        } else {
            if (whiteAppList == null) {
                // 没有缓存时请求白名单
                final HttpApiBase<Object, WhiteAndBlackAppListResponse> api = new WhiteAppListHttp();
                // This is always false here, so this path leaves cacheChannel unchanged.
                final boolean finalForceUpdate = forceUpdate;
                api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<WhiteAndBlackAppListResponse>() {

                    @Override
                    public void onFailure(Throwable throwable, String description) {
                        super.onFailure(throwable, description);
                        if (callback != null) {
                            callback.onGetWhiteAppList(whiteAppList);
                        }
                    }

                    @Override
                    public void onSuccess(WhiteAndBlackAppListResponse jsonExpectSuccess, String content) {
                        if (finalForceUpdate) {
                            cacheChannel = ChannelUtil.getCachedLinkChannel();
                        }
                        // Same sequence as the forced path: push to the VM, store, parse, mark
                        // success, then call back.
                        applyVmLimitList(jsonExpectSuccess,false);
                        if (readAppConfigOpen(jsonExpectSuccess).equals("1")){
                            applyVmLimitList(jsonExpectSuccess,true);
                        } else {
                            applyVmLimitList(null,true);
                        }
                        final String json = toWhiteAppJson(jsonExpectSuccess);
                        L.d(TAG, "json:" + json);

                        final String jsonBlack = toBlackAppJson(jsonExpectSuccess);

                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_2", json);
                        SpUtil.put(MainApplication.getInstance(), "sp_key_black_list_1", jsonBlack);
                        whiteAppList = convert(json);
                        blackAppList = convert(jsonBlack);

                        String appConfigJson = toAppConfigJson(jsonExpectSuccess);
                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_config_2", appConfigJson);
                        appConfigOpen = parseAppConfigOpen(appConfigJson);

                        whiteAppListSuccess.set(true);
                        if (callback != null) {
                            callback.onGetWhiteAppList(whiteAppList);
                        }
                    }

                });
                api.post();
            } else {
                // The cached list is delivered immediately, and the network refresh below follows
                // without a callback.
                if (callback != null) {
                    callback.onGetWhiteAppList(whiteAppList);
                }

                L.d(TAG, "updateCache()");

                // 更新缓存
                final HttpApiBase<Object, WhiteAndBlackAppListResponse> api = new WhiteAppListHttp();
                api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<WhiteAndBlackAppListResponse>() {

                    @Override
                    public void onFailure(Throwable throwable, String description) {
                        // A failure is ignored here because the caller has already received the
                        // cached list.
                        super.onFailure(throwable, description);
                    }

                    @Override
                    public void onSuccess(WhiteAndBlackAppListResponse jsonExpectSuccess, String content) {
                        // This refresh runs after the callback already got the cached list. It
                        // rewrites the stored lists and the VM limits but never reassigns
                        // whiteAppList or blackAppList, so the new lists reach memory only through
                        // a later init.
                        String appConfigJson = toAppConfigJson(jsonExpectSuccess);

                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_2", toWhiteAppJson(jsonExpectSuccess));
                        SpUtil.put(MainApplication.getInstance(), "sp_key_white_list_config_2", appConfigJson);
                        SpUtil.put(MainApplication.getInstance(), "sp_key_black_list_1", toBlackAppJson(jsonExpectSuccess));

                        // Here the whitelist is applied before the black list; the two calls write
                        // separate VM lists.
                        if (readAppConfigOpen(jsonExpectSuccess).equals("1")){
                            applyVmLimitList(jsonExpectSuccess,true);
                        } else {
                            applyVmLimitList(null,true);
                        }
                        applyVmLimitList(jsonExpectSuccess,false);

                        // The flag is updated only when the response carried a non-empty
                        // app_config_open; otherwise the previous value is kept.
                        if (!TextUtils.isEmpty(appConfigJson)) {
                            appConfigOpen = parseAppConfigOpen(appConfigJson);
                        }
                        whiteAppListSuccess.set(true);
                    }

                });
                api.post();
            }
        }
    }

    /**
     * Receives whiteAppList. The list can be null when a fetch fails before any list has been
     * loaded.
     */
    public interface OnGetWhiteAppListCallback {
        void onGetWhiteAppList(@Nullable List<VMBridge.InstallAppInfo> whiteAppList);
    }

}
