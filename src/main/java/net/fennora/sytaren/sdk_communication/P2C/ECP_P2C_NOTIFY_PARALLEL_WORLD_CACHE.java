/*
 * Sends a storage notice as a JSON payload of noticeType, parallelWorldUsedCache and
 * phoneLeftSpace under command 132192. The notice type is fixed when the object is built. The two
 * sizes are set afterwards through their setters and are sent as 0 if never set.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_NOTIFY_PARALLEL_WORLD_CACHE extends SendCmdProcessor {
    /**
     * Values for noticeType; the constructor stores any int without checking it against them.
     */
    public static final int ECP_SPACE_NOTICE_DEFAULT = 0;
    public static final int ECP_SPACE_NOTICE_PARALLEL_WORLD_APP_CACHE_TOO_LARGE = 1;
    public static final int ECP_SPACE_NOTICE_PHONE_STORAGE_NO_ENOUGH = 2;

    public final int noticeType;
    public int parallelWorldUsedCache;
    public int phoneLeftSpace;

    /**
     * 构造函数
     * @param context Context
     * @param noticeType 提醒类型
     *                   0 默认
     *                   1 外卡第三方App Cache过大
     *                   2 手机存储空间不足
     */
    public ECP_P2C_NOTIFY_PARALLEL_WORLD_CACHE(@NonNull Context context, int noticeType) {
        super(context);
        this.noticeType = noticeType;
    }

    @Override
    public int getCMD() {
        return 132192;
    }

    public void setParallelWorldUsedCache(int parallelWorldUsedCache){
        this.parallelWorldUsedCache = parallelWorldUsedCache;
    }

    public void setPhoneLeftSpace(int phoneLeftSpace){
        this.phoneLeftSpace = phoneLeftSpace;
    }

    @Override
    public int preRequest() {
        // A put failure is only logged, and the payload then holds only the keys written before
        // it.
        JSONObject body = new JSONObject();
        try {
            body.put("noticeType", noticeType);
            body.put("parallelWorldUsedCache", parallelWorldUsedCache);
            body.put("phoneLeftSpace", phoneLeftSpace);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(body.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike the other senders, this does not start with super.toString(), so it shows only
        // the three fields.
        return "ECP_P2C_NOTIFY_PARALLEL_WORLD_CACHE{" +
                "noticeType=" + noticeType +
                ", parallelWorldUsedCache=" + parallelWorldUsedCache +
                ", phoneLeftSpace=" + phoneLeftSpace +
                '}';
    }
}
