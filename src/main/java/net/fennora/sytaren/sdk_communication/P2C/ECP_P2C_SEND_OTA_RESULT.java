/*
 * Reports OTA update findings to the peer. The setters load the code and the local and remote
 * OtaUpdateData lists, and preRequest turns them into one JSON object stored as the request bytes.
 * The object always has code, cnt and data, while remote appears only when a remote list was set.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.sdk_communication.OtaUpdateData;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给智能屏发送OTA升级结果
 */
public class ECP_P2C_SEND_OTA_RESULT extends SendCmdProcessor {
    /**
     * Values for code, whose meanings are listed in setCode's note; code starts at 1 unless it is
     * set.
     */
    public static final int ECP_P2C_SEND_OTA_RESULT_DEFAULT = 0;
    public static final int ECP_P2C_SEND_OTA_RESULT_NETWORK_UNAVAILABLE = -3;
    public static final int ECP_P2C_SEND_OTA_RESULT_SUCCESS = 1;
    public static final int ECP_P2C_SEND_OTA_RESULT_AUTH_CANCEL = -5;

    public List<OtaUpdateData> dataList;
    public List<OtaUpdateData> remoteDataList;
    public int code = 1;

    public ECP_P2C_SEND_OTA_RESULT(@NonNull Context context) {
        super(context);
    }

    /**
     * @param dataList 本地的数据对象
     */
    public void setDataList(List<OtaUpdateData> dataList) {
        this.dataList = dataList;
    }

    /**
     * @param remoteDataList 远程请求到的数据对象
     */
    public void setRemoteDataList(List<OtaUpdateData> remoteDataList) {
        this.remoteDataList = remoteDataList;
    }

    /**
     * @param code 0默认值, 1检测到升级, -3本地无网络,-5鉴权失败
     */
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            // A null or empty local list still produces cnt 0 and an empty data array, so the
            // receiver always finds both keys.
            if (dataList == null || dataList.size() == 0) {
                obj.put("cnt", 0);
                obj.put("data", new JSONArray());
            } else {
                // cnt counts every list entry, but entries whose convertJson returns null are left
                // out of data, so cnt can be larger than the length of data.
                obj.put("cnt", dataList.size());
                JSONArray array = new JSONArray();
                for (int i = 0; i < dataList.size(); i++) {
                    JSONObject object = dataList.get(i).convertJson();
                    if (object != null) {
                        array.put(object);
                    }
                }
                obj.put("data", array);
            }
            // An empty remote list still adds remote with cnt 0, whereas a null one leaves remote
            // out.
            if (remoteDataList != null) {
                JSONObject remoteObject = new JSONObject();
                remoteObject.put("cnt", remoteDataList.size());
                JSONArray array1 = new JSONArray();
                for (int i = 0; i < remoteDataList.size(); i++) {
                    JSONObject object = remoteDataList.get(i).convertJson();
                    if (object != null) {
                        array1.put(object);
                    }
                }
                remoteObject.put("data", array1);
                obj.put("remote", remoteObject);
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        // toString(2) pretty-prints for the log only; the bytes that are sent use the compact
        // form.
        L.d(TAG, "ECP_P2C_SEND_OTA_RESULT send pxc: " + obj.toString(2));
        mCmdBaseReq.setByteData(obj.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return 131728;
    }
}
