/*
 * Reports one page's status as a JSON body of page, status and type. setPageStatus stores the
 * three values and logs them, and preRequest writes them as {page, status, type} onto the request,
 * returning 0 without the base implementation. If preRequest runs before any setter, it still
 * sends page 0, status 0 and type 0.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_PAGE_STATUS extends SendCmdProcessor {

    public static final int CMD = 132096;

    /**
     * Every value other than 0 is a distinct single bit, from 0x01 to 0x4000, so a status that ORs
     * several of them can still be read bit by bit.
     */
    public static final int ECP_APP_PAGE_STATUS_UNKONOW = 0x00;
    public static final int ECP_APP_PAGE_STATUS_OPEN = 0x01;
    public static final int ECP_APP_PAGE_STATUS_CLOSE = 0x02;
    public static final int ECP_APP_PAGE_STATUS_FLOAT_WINDOW_AUTH_PENDING = 0x04;
    public static final int ECP_APP_PAGE_STATUS_APP_INACTIVE = 0x08;
    public static final int ECP_APP_PAGE_STATUS_MIRROR_AUTH_PENDING = 0x10;
    public static final int ECP_APP_PAGE_STATUS_PHONE_SPACE_NOT_ENOUGHT = 0x20;             // 手机空间不足
    public static final int ECP_APP_PAGE_STATUS_PHONE_SPACE_EARLY_WARNING = 0x40;           // 手机空间即将不足
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_LOCATION = 0x80;            // 定位
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_RECODING = 0x100;            // 录音
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_STORAGE = 0x200;           // 存储
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_CAMERA = 0x400;                // 相机
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_POWER_SAVING = 0x800;         // 忽略电池优化
    public static final int ECP_APP_PAGE_STATUS_FLOAT_WINDOW_AUTH_FAIL = 0x2000;
    public static final int ECP_APP_PAGE_STATUS_MIRROR_AUTH_FAIL = 0x4000;
    @Deprecated
    public static final int ECP_APP_PAGE_STATUS_REQUEST_PERMISSION_MEDIA_APPLE_MUSIC = 0x1000;


    public static final String TAG = ECP_P2C_PAGE_STATUS.class.getSimpleName();

    public int page;
    /**
     * The status starts as 0, the unknown code, until setPageStatus sets it.
     */
    public int status = ECP_APP_PAGE_STATUS_UNKONOW;
    public int type = 0x0;

    public ECP_P2C_PAGE_STATUS(@NonNull Context context) {
        super(context);
    }

    public void setPageStatus(int page, int status) {
        // The two-argument form resets type to 0 rather than keeping an earlier type.
        setPageStatus(page, status, 0x0);
    }

    public void setPageStatus(int page, int status, int type) {
        this.page = page;
        this.status = status;
        this.type = type;
        // Logged after all three fields are assigned, so the log line shows the new values.
        L.d(TAG, "setPageStatus: " + this);
    }

    @Override
    public int preRequest() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("page", page);
            requestBody.put("status", status);
            requestBody.put("type", type);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        // The body is set even if a put failed, in which case the fields already put are still
        // sent.
        mCmdBaseReq.setByteData(requestBody.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @NonNull
    @Override
    public String toString() {
        // status is printed in hex so that combined bits are readable. For example,
        // OPEN|REQUEST_PERMISSION_CAMERA shows as status:0x401, while page and type stay decimal.
        return super.toString() + " {page:" + page + ",status:0x" + Integer.toHexString(status) + ",type:" + type + "}";
    }
}
