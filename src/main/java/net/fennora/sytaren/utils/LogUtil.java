/*
 * Gates debug logging: messages reach L only while logging has been turned on through enableLog,
 * or while the auto-test connection reports connecting. LOG_FORMAT_JSON pretty-prints a JSONObject
 * with an indent of 2. It splits output of 3200 characters or more into consecutive pieces of at
 * most 3200, logged after the title.
 */
package net.fennora.sytaren.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.PXCForAutoTest;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装统一打印日志的接口，方便管理
 *
 */

public class LogUtil {

    public static final String TAG = LogUtil.class.getSimpleName();
    /**
     * Off by default; enableLog is the only method here that changes it.
     */
    public static boolean sEnableLog = false;
    /**
     * Resolved once, when the class loads, from the application instance. The application must
     * therefore exist before LogUtil is first touched.
     */
    public static PXCForAutoTest sPxcForAutoTest = PXCService.getInstance(MainApplication.getInstance()).getPXCForAutoTest();

    public static void LOG(String TAG, @Nullable String info) {
        // Either condition is enough. A null or empty message is dropped without logging.
        if (sEnableLog || sPxcForAutoTest.isConnecting()) {
            if (null != info && info.length() > 0) {
                L.d(TAG, info);
            }
        }
    }

    public static void enableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void LOG(int priority, @NonNull String TAG, @NonNull String info) {
        if (sEnableLog || sPxcForAutoTest.isConnecting()) {
            L.log(priority, TAG, info);
        }
    }

    public static void LOG_FORMAT_JSON(int priority, @NonNull String TAG, @NonNull String title, @Nullable final JSONObject jsonObject) {
        if (sEnableLog || sPxcForAutoTest.isConnecting()) {
            String jsonString = getFormatJson(jsonObject);
            // The string is empty when jsonObject is null or serialization failed; then only the
            // title is logged.
            if (TextUtils.isEmpty(jsonString)) {
                L.log(priority, TAG, title);
            } else {
                int jsonLen = jsonString.length();
                // Example: a 7000-character string logs the title, then pieces [0,3200) and
                // [3200,6400), then the tail [6400,7000), because 7000 <= 6400 + 3200.
                if (jsonLen < 3200) {
                    L.log(priority, TAG, title + "\n" + jsonString);
                } else {
                    L.log(priority, TAG, title);
                    int count = 0; //设置每次打印的位置
                    while (count < jsonLen) {
                        // The last piece takes whatever remains, so substring never runs past the
                        // end.
                        if (jsonLen <= (count + 3200)) {
                            L.log(priority, TAG, jsonString.substring(count));
                        } else {
                            L.log(priority, TAG, jsonString.substring(count, count + 3200));
                        }
                        count += 3200;
                    }
                }
            }
        }
    }


    public static String getFormatJson(@Nullable final JSONObject jsonObject) {
        String jsonString = "";
        if (null != jsonObject) {
            try {
                // The argument 2 is the indent per nesting level. A JSONException leaves the
                // string empty after logging.
                jsonString = jsonObject.toString(2);
            } catch (JSONException e) {
                L.e(TAG, e);
            }
        }
        return jsonString;
    }
}
