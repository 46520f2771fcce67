/*
 * Decides whether a head unit may connect. It uses in-memory refuse lists, the expected name and
 * UUID set through setCarHUName and setCarUUID, and a JSON array of accepted units saved in
 * preferences under WIFI_CONNECTED_INFOS. checkHUID reads all three; agree appends to the saved
 * array and refuse fills the lists. The static fields are shared by every caller. Writes to the
 * refuse lists lock on the lists themselves, while isRefuse and refuseListIsEmpty read them
 * without a lock.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.sdk_communication.PXCForCar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientVerify {
    public static final String SP_KEY_WIFI_CONNECTED_INFOS = "WIFI_CONNECTED_INFOS";
    public static final String SP_KEY_WIFI_DIRECT_MAC = "wifi_direct_mac_address";
    public static final String SP_KEY_HUID = "SP_KEY_HUID";
    public static final String SP_KEY_BLE_HUID = "SP_KEY_BLE_HUID";
    public static String mUUName;
    public static String mUUID;
    /**
     * Address that refuse copies into mRefuseWlans and saveWifiDirectAddress stores in
     * preferences; nothing in this class assigns it.
     */
    public static String mConnectedAddress;

    /**
     * Holds exact, case-sensitive HUID strings; addRefuseList keeps duplicates out.
     */
    public static final List<String> mRefuseConnectHUIDs = new ArrayList<>();
    @NonNull
    public static final List<String> mRefuseWlans = new ArrayList<>();

    // 检查是不是要拒绝连接huid
    public static int checkHUID(Context context, @Nullable String huid, String uuid, String huName) {
        int info = -1;
        if(BuildConfigBridge.getImpl().isLHU()) return 1;
        if(isRefuse(huid)) {
            L.d("ClientVerify", "refuse " + huid);
            return info;
        }
        if (huName != null && huName.length() > 0 && huName.equals(mUUName)) {
            L.v("ClientVerify", "checkHUID agree mUUName:" + mUUName);
            info = 1;
            agree(context, uuid, huid);
        } else {
            info = 0;
            if (huid == null || huid.isEmpty()) return -1;
            String strConnectedInfos = SpUtil.getString(context, SP_KEY_WIFI_CONNECTED_INFOS, "");
            if (!strConnectedInfos.isEmpty()) {
                try {
                    JSONArray connectedInfos = new JSONArray(strConnectedInfos);
                    for (int i = 0; i < connectedInfos.length(); i++) {
                        JSONObject connectedInfo = connectedInfos.getJSONObject(i);
                        L.d("ClientVerify", "connectedInfo " + huid + "   info=" + connectedInfo.toString());
                        if (huid.equalsIgnoreCase(connectedInfo.optString("HUID"))) {
                            return 1;
                        }
                    }
                } catch (Throwable error) {
                    L.e("ClientVerify", error);
                }
                L.d("ClientVerify", "connectedInfo not find!");
            }
            if (mUUID != null && mUUID.length() > 0 && mUUID.equalsIgnoreCase(uuid)) {
                L.v("ClientVerify", "checkHUID agree mUUID:" + mUUID);
                info = 1;
                mUUID = null;
                agree(context, uuid, huid);
            }
        }
        return info;
    }

    // 检查HUID是否在拒绝连接记录中
    public static boolean isRefuse(String huid) {
        return mRefuseConnectHUIDs.contains(huid);
    }

    /**
     * Compares the argument, ignoring case, with the MD5 of each stored HUID, for callers that
     * hold only the hashed form.
     */
    public static boolean isInRefuseList(String md5huid) {
        synchronized (mRefuseConnectHUIDs) {
            for (String huid : mRefuseConnectHUIDs) {
                if(md5huid.equalsIgnoreCase(MD5Utils.Md5(huid))) return true;
            }
        }
        return false;
    }

    // 添加拒绝连接的HUID
    public static void addRefuseList(String HUID) {
        L.d("ClientVerify", "addRefuseList: " + HUID);
        synchronized (mRefuseConnectHUIDs) {
            if(!mRefuseConnectHUIDs.contains(HUID)) {
                mRefuseConnectHUIDs.add(HUID);
            }
        }
    }

    // 移除拒绝连接的HUID
    public static void removeRefuseList(String HUID) {
        L.d("ClientVerify", "removeRefuseList: " + HUID);
        synchronized (mRefuseConnectHUIDs) {
            mRefuseConnectHUIDs.remove(HUID);
        }
    }

    // 判断是否拒绝列表是否为空
    public static boolean refuseListIsEmpty() {
        // True only when both the HUID list and the address list are empty; read without either
        // lock.
        return mRefuseConnectHUIDs.isEmpty() && mRefuseWlans.isEmpty();
    }

    // 清空拒绝列表
    public static void clearRefuseList() {
        L.d("ClientVerify", "clear Refuse List");
        synchronized (mRefuseConnectHUIDs) {
            mRefuseConnectHUIDs.clear();
        }
        synchronized (mRefuseWlans) {
            mRefuseWlans.clear();
        }
    }

    // 保存PXC版本
    public static void savePXCVersion(@NonNull Context context, String versionCode) {
        SpUtil.put(context, "PXC_VERSION", versionCode);
    }

    public static void saveHUID(@NonNull Context context, String mHUID) {
        SpUtil.put(context, SP_KEY_HUID, mHUID);
    }

    // 拒绝HUID连接
    public static void refuse(@NonNull Context context, String huname, String huid) {
        // Besides the HUID, the current mConnectedAddress, when non-empty, is added to
        // mRefuseWlans, so isInRefuseWlanList can refuse by address too.
        L.ps("ClientVerify", "refuse() huname:" + huname + ", huid:" + huid);
        addRefuseList(huid);
        if(!TextUtils.isEmpty(mConnectedAddress)) {
            synchronized (mRefuseWlans) {
                if(!mRefuseWlans.contains(mConnectedAddress)) {
                    mRefuseWlans.add(mConnectedAddress);
                }
            }
        }
    }

    public static boolean isInRefuseWlanList(String address) {
        if(TextUtils.isEmpty(address)) return false;
        synchronized (mRefuseWlans) {
            L.d("ClientVerify", "mRefuseWlans is: " + mRefuseWlans + ", check: " + address);
            return mRefuseWlans.contains(address);
        }
    }

    // 同意连接
    public static void agree(@NonNull Context context, String huname, String huid) {
        L.ps("ClientVerify", "agree() huname:" + huname + ", huid:" + huid);
        try {
            // Read-modify-write of the saved array. If an entry with the same HUID exists,
            // ignoring case, the call ends with nothing written. Otherwise {HUID, HUName} is
            // appended and the whole array is rewritten.
            String strConnectedInfos = SpUtil.getString(context, SP_KEY_WIFI_CONNECTED_INFOS, "");
            List<JSONObject> connectedInfos = null;
            if (!strConnectedInfos.isEmpty()) {
                connectedInfos = new ArrayList<>();
                JSONArray infos = new JSONArray(strConnectedInfos);
                for (int i = 0; i < infos.length(); i++) {
                    connectedInfos.add(infos.getJSONObject(i));
                }
            }
            if (connectedInfos == null) {
                connectedInfos = new ArrayList<>();
            } else {
                for (JSONObject connectedInfo : connectedInfos) {
                    if(connectedInfo.optString("HUID").equalsIgnoreCase(huid)) {
                        return;
                    }
                }
            }
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("HUID", huid);
            jsonInfo.put("HUName", huname);
            connectedInfos.add(jsonInfo);
            SpUtil.put(context, SP_KEY_WIFI_CONNECTED_INFOS, connectedInfos.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setCarUUID(String uuid) {
        ClientVerify.mUUID = uuid;
    }

    public static void setCarHUName(String huName) {
        ClientVerify.mUUName = huName;
    }

    /**
     * Clears the saved accepted units and the Wi-Fi Direct address; the in-memory refuse lists and
     * cached name and UUID are kept.
     */
    public static void removeAllHUIDsFromSP(@NonNull Context context) {
        SpUtil.remove(context, SP_KEY_WIFI_CONNECTED_INFOS);
        SpUtil.remove(context, SP_KEY_WIFI_DIRECT_MAC);
    }

    /**
     * Forgets only the expected name and UUID; the refuse lists and mConnectedAddress stay intact.
     */
    public static void clearCache() {
        mUUName = null;
        mUUID = null;
    }

    public static void saveWifiDirectAddress(Context context) {
        int type = PXCForCar.getTransportType();
        // only the transport types 2 and 6 store the connected address
        if(type == 2 || type == 6) {
            if(!TextUtils.isEmpty(mConnectedAddress)) {
                L.d("ClientVerify", "save connected wifi direct mac address:" + mConnectedAddress);
                SpUtil.put(context, SP_KEY_WIFI_DIRECT_MAC, mConnectedAddress);
            } else {
                L.w("ClientVerify", "connected wifi direct mac address is null");
            }
        }
    }
}
