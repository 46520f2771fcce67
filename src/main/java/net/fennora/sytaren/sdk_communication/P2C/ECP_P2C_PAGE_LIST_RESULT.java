/*
 * Sends the list of page shortcuts. The constructor keeps the caller's list, and preRequest
 * converts each Shortcut to JSON inside a {cnt, list} body and sets its bytes on the request. The
 * class also defines two sets of codes. One is the install-state codes, which formatStatus turns
 * into names for logs. The other is the page-type bits carried in each Shortcut's type field.
 * Shortcut.toString uses formatStatus to print a fixed-width row per shortcut.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_PAGE_LIST_RESULT extends SendCmdProcessor {

    public static final int CMD = 131872;

    public static final String TAG = ECP_P2C_PAGE_LIST_RESULT.class.getSimpleName();
    /**
     * These are numbered codes, not independent flags. The shifts work out to the values 1 to 14
     * (for example INSTALLED is 2|1 = 3 and NO_ENOUGH_SPACE is 8|4|1 = 13). INSTALLED therefore
     * equals UNINSTALLED|INSTALLING, and bit tests on them would mislead; compare with == as
     * formatStatus does.
     */
    public static final int ECP_PAGE_INSTALL_STATE_DEFAULT = 0;
    public static final int ECP_PAGE_INSTALL_STATE_UNINSTALLED = 1;                // 未安装
    public static final int ECP_PAGE_INSTALL_STATE_INSTALLING = 1 << 1;            // 安装中
    public static final int ECP_PAGE_INSTALL_STATE_INSTALLED = 1 << 1 | 1;            // 已安装，可使用
    public static final int ECP_PAGE_INSTALL_STATE_INSTALL_FAIL = 1 << 2;        // 安装失败
    public static final int ECP_PAGE_INSTALL_STATE_CAN_UPDATE = 1 << 2 | 1;
    public static final int ECP_PAGE_INSTALL_STATE_UPDATING = 1 << 2 | 1 << 1;
    public static final int ECP_PAGE_INSTALL_STATE_UPDATE_FAIL = 1 << 2 | 1 << 1 | 1;
    public static final int ECP_PAGE_INSTALL_STATE_UNINSTALLING = 1 << 3;            // 卸载中
    public static final int ECP_PAGE_INSTALL_STATE_UNINSTALLING_FAIL = 1 << 3 | 1;                 // 卸载失败
    public static final int ECP_PAGE_INSTALL_STATE_DOWNLOADING = 1 << 3 | 1 << 1;            // 下载中
    public static final int ECP_PAGE_INSTALL_STATE_LOCAL_UNINSTALLED = 1 << 3 | 1 << 1 | 1;                 // 本地未安装
    public static final int ECP_PAGE_INSTALL_STATE_TO_BE_INSTALLED = 1 << 3 | 1 << 2;                 // 预安装
    public static final int ECP_PAGE_INSTALL_STATE_DOWNLOADED = 1 << 3 | 1 << 2 | 1 << 1;                 // 已下载
    public static final int ECP_PAGE_INSTALL_STATE_PHONE_NO_ENOUGH_SPACE = 1 << 3 | 1 << 2 | 1; // 手机空间不足

    /**
     * These start-state codes sit above the 4-bit install codes, at 4096, 8192 and 16384. They
     * keep clear of the values 0 to 15 used above.
     */
    public static final int ECP_PAGE_INSTALL_STATE_PAGE_NOT_STARTED = 1 << 12;                 // 模块未启动
    public static final int ECP_PAGE_INSTALL_STATE_PAGE_STARTING = 1 << 13;                    // 模块启动中
    public static final int ECP_PAGE_INSTALL_STATE_PAGE_STARTED = 1 << 14;                      // 模块已启动

    /**
     * Each page type after DEFAULT is a distinct single bit from 1 to 16384, so several types can
     * be ORed into one value. Shortcut.toString prints the type in hex for that reason; for
     * example, MUSIC|TOOL prints as 5 and NATIVE_APP as 200.
     */
    public static final int ECP_PAGE_TYPE_DEFAULT = 0;
    public static final int ECP_PAGE_TYPE_MUSIC = 1;
    public static final int ECP_PAGE_TYPE_VIDEO = 1 << 1;
    public static final int ECP_PAGE_TYPE_TOOL = 1 << 2;
    public static final int ECP_PAGE_TYPE_NAVI = 1 << 3;
    public static final int ECP_PAGE_TYPE_NEWS = 1 << 4;
    public static final int ECP_PAGE_TYPE_GAME = 1 << 5;
    public static final int ECP_PAGE_TYPE_EXPERIENCE = 1 << 6;
    public static final int ECP_PAGE_TYPE_RECOMMEND = 1 << 7;
    public static final int ECP_PAGE_TYPE_ROM = 1 << 8;
    public static final int ECP_PAGE_TYPE_NATIVE_APP = 1 << 9;
    public static final int ECP_PAGE_TYPE_PARALLEL_WORLD_APP = 1 << 10;
    public static final int ECP_PAGE_TYPE_MIRROR_THIRD_APP = 1 << 11;
    public static final int ECP_PAGE_TYPE_PRE_INSTALL = 1 << 12;
    public static final int ECP_PAGE_TYPE_360_DOWNLOAD = 1 << 13;
    public static final int ECP_PAGE_TYPE_LOCAL_DOWNLOAD = 1 << 14;

    /**
     * Only the reference is stored, so changes the caller makes to the list before preRequest
     * appear in the body.
     */
    @NonNull
    public final List<Shortcut> shortcuts;

    public ECP_P2C_PAGE_LIST_RESULT(@NonNull Context context, @NonNull List<Shortcut> shortcuts) {
        super(context);
        this.shortcuts = shortcuts;
    }

    @Override
    public int preRequest() {
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray listJson = new JSONArray();
            for (Shortcut shortcut : shortcuts) {
                JSONObject shortcutJson = shortcut.convertJson();
                if (shortcutJson != null) {
                    listJson.put(shortcutJson);
                }
            }
            // cnt is taken after null conversions are dropped, so it always equals the length of
            // list. An empty shortcut list gives cnt 0.
            requestBody.put("cnt", listJson.length());
            requestBody.put("list", listJson);
            L.d_tolong(TAG, "requestBody: " + requestBody);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        // The body is set even if a JSON step failed, and preRequest returns 0 without calling the
        // base implementation.
        mCmdBaseReq.setByteData(requestBody.toString().getBytes());
        return 0;
    }

    /**
     * Matches only exact code values, so any value not listed falls to "DEFAULT". That includes 0
     * and 15, and also a combination such as INSTALLED|PAGE_STARTED = 3|16384 = 16387. The label
     * returned for NO_ENOUGH_SPACE is shorter than its constant's name.
     */
    public static String formatStatus(int status) {
        String statusFormat = "DEFAULT";
        switch (status) {
            case ECP_PAGE_INSTALL_STATE_UNINSTALLED:
                statusFormat = "UNINSTALLED";
                break;
            case ECP_PAGE_INSTALL_STATE_INSTALLING:
                statusFormat = "INSTALLING";
                break;
            case ECP_PAGE_INSTALL_STATE_INSTALLED:
                statusFormat = "INSTALLED";
                break;
            case ECP_PAGE_INSTALL_STATE_INSTALL_FAIL:
                statusFormat = "INSTALL_FAIL";
                break;
            case ECP_PAGE_INSTALL_STATE_CAN_UPDATE:
                statusFormat = "CAN_UPDATE";
                break;
            case ECP_PAGE_INSTALL_STATE_UPDATING:
                statusFormat = "UPDATING";
                break;
            case ECP_PAGE_INSTALL_STATE_UPDATE_FAIL:
                statusFormat = "UPDATE_FAIL";
                break;
            case ECP_PAGE_INSTALL_STATE_UNINSTALLING:
                statusFormat = "UNINSTALLING";
                break;
            case ECP_PAGE_INSTALL_STATE_UNINSTALLING_FAIL:
                statusFormat = "UNINSTALLING_FAIL";
                break;
            case ECP_PAGE_INSTALL_STATE_DOWNLOADING:
                statusFormat = "DOWNLOADING";
                break;
            case ECP_PAGE_INSTALL_STATE_LOCAL_UNINSTALLED:
                statusFormat = "LOCAL_UNINSTALLED";
                break;
            case ECP_PAGE_INSTALL_STATE_TO_BE_INSTALLED:
                statusFormat = "TO_BE_INSTALLED";
                break;
            case ECP_PAGE_INSTALL_STATE_DOWNLOADED:
                statusFormat = "DOWNLOADED";
                break;
            case ECP_PAGE_INSTALL_STATE_PHONE_NO_ENOUGH_SPACE:
                statusFormat = "NO_ENOUGH_SPACE";
                break;
            case ECP_PAGE_INSTALL_STATE_PAGE_NOT_STARTED:
                statusFormat = "NOT_STARTED";
                break;
            case ECP_PAGE_INSTALL_STATE_PAGE_STARTING:
                statusFormat = "STARTING";
                break;
            case ECP_PAGE_INSTALL_STATE_PAGE_STARTED:
                statusFormat = "STARTED";
                break;
            default:
                statusFormat = "DEFAULT";
                break;
        }
        return statusFormat;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    /**
     * One entry of the shortcut list. It is filled through the setters and serialised by
     * convertJson with the same field names as its members.
     */
    public static class Shortcut {

        public int page;
        public int sequence;
        public String name;
        public String icon_md5;
        public int installState;
        public int type;
        public int packageSize;

        /**
         * sequence starts at Integer.MAX_VALUE and installState at the DEFAULT code 0. A shortcut
         * whose sequence is never set sends 2147483647.
         */
        public Shortcut() {
            sequence = Integer.MAX_VALUE;
            installState = 0;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon_md5(String md5) {
            this.icon_md5 = md5;
        }

        public void setInstallState(int installState) {
            this.installState = installState;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setPackageSize(int packageSize) {
            this.packageSize = packageSize;
        }


        @Nullable
        public JSONObject convertJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("page", page);
                json.put("sequence", sequence);
                // org.json drops a key whose value is put as null, so a null name or icon_md5 is
                // left out of the JSON rather than sent as null.
                json.put("name", name);
                json.put("icon_md5", icon_md5);
                json.put("installState", installState);
                json.put("type", type);
                json.put("packageSize", packageSize);
                return json;
            } catch (JSONException e) {
                // On failure null is returned, and preRequest leaves that shortcut out of the
                // list.
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints a padded row: page, md5, the status name with its raw code, type in hex,
            // packageSize with an M suffix, sequence and name. For example, installState 3 shows
            // as INSTALLED(3), right-aligned in the widths given.
            return String.format(Locale.getDefault(), "{%6s, %s, %20s(%6d), %4X, %4sM, %10s, %s}",
                    page, icon_md5, formatStatus(installState),installState, type,packageSize, sequence, name);
        }
    }
}
