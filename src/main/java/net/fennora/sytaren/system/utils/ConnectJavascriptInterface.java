/*
 * Lets a WebView page store and read the 0/1 states of keep-alive features through
 * setFuncationState and getFuncationState. getFuncationState reads live system state for overlay,
 * background location and notifications, and stored preferences for anti-delete and auto launch.
 * For battery optimisation it reads either the system or the stored value, depending on phone
 * brand. isConnectAllIntensify and getProgress combine these 0/1 values, per build mode and brand,
 * into an all-done flag and a completed/total text.
 */
package net.fennora.sytaren.system.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.layer.FeedBackSystemLayer;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PhoneBrandUtil;
import net.fennora.sytaren.utils.SpUtil;

public class ConnectJavascriptInterface {
    public static final String TAG = "ConnectJavascriptInterface";
    public Context context;
    public static final int enable = 1;
    public static final int disable = 0;

    public ConnectJavascriptInterface(Context context) {
        this.context = context;
    }


    /**
     * 保存功能状态
     *
     * @param type key
     * @param code value 0 代表关闭 1 代表开启
     */
    @JavascriptInterface
    public void setFuncationState(String type, int code) {
        Context context = this.context;
        L.d(TAG, "setFuncationState: " + type + ", " + code);
        // Only these three keys are stored, with code saved as given and not checked to be 0 or 1;
        // other types are ignored, and a null type throws NullPointerException from the string
        // switch.
        switch (type) {
            case "power_consumption":
                SpUtil.put(context, "power_consumption", code);
                break;
            case "ant_delete":
                SpUtil.put(context, "ant_delete", code);
                break;
            case "auto_launch":
                SpUtil.put(context, "auto_launch", code);
                break;
        }
    }

    /**
     * 打开意见反馈页面
     */
    @JavascriptInterface
    public void goToFeedBack() {
        LayerManager.get().getPhoneImpl().add(new FeedBackSystemLayer());
    }


    /**
     * 获取功能状态
     *
     * @param type 类型
     * @return //0 代表关闭 1 代表开启
     */
    @JavascriptInterface
    public int getFuncationState(String type) {
        // Unknown types fall through and report 0, the disabled value.
        int tag = 0;
        Context context = this.context;
        switch (type) {
            case "power_consumption":
                // For some brands this returns what setFuncationState stored rather than a system
                // reading; see isIgnoringBatteryOptimizations.
                tag = isIgnoringBatteryOptimizations() ? 1 : 0;
                break;
            case "float_window":

                tag = Settings.canDrawOverlays(context) ? 1 : 0;
                break;
            case "back_location":
                tag = isLocationInBack();
                break;
            case "state_in_notification":
                tag = isNotificationEnabled(context) ? 1 : 0;
                break;
            case "ant_delete":
                tag = SpUtil.getInt(context, "ant_delete", disable);
                break;
            case "auto_launch":
                tag = SpUtil.getInt(context, "auto_launch", disable);
                break;
        }
        return tag;
    }

    public final int isLocationInBack() {
        // Background location became a separate permission in Android 10 (API 29), so on API 28
        // and below it counts as granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return 1;
        }
        return PermissionCheck.checkPermissionGrant("android.permission.ACCESS_BACKGROUND_LOCATION") ? 1 : 0;
    }


    /**
     * 判断是否设置电池优化白名单
     *
     * @return 是否忽略电池优化
     */
    public final boolean isIgnoringBatteryOptimizations() {
        Context context = this.context;
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            String manufacturer = PhoneBrandUtil.getPhoneBrand();
            // On honor the result is just that power-save mode is off; on huawei, oppo, oneplus
            // and vivo it is the value the page saved; other brands ask the system whether the
            // package is exempt from battery optimisation.
            if ("honor".equals(manufacturer))
                isIgnoring = !powerManager.isPowerSaveMode();
            else if ("huawei".equals(manufacturer) || "oppo".equals(manufacturer) || "oneplus".equals(manufacturer) || "vivo".equals(manufacturer))
                isIgnoring = SpUtil.getInt(context, "power_consumption", 0) == 1;
            else
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        Context context = this.context;
        // Failures such as no activity handling the intent are printed and swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断通知权限是否打开
     */
    public final boolean isNotificationEnabled(Context context) {
        boolean canNotifyMsg = false;
        try {
            // Any exception while querying is treated as notifications being off.
            canNotifyMsg = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canNotifyMsg;
    }

    public void setNotificationEnabled() {
        // The settings screen opens only while notifications are off.
        if (!isNotificationEnabled(context)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        }
    }

    /**
     * Logs every feature state for debugging and changes nothing.
     */
    public void test() {
        L.d(TAG, "test 手机品牌 : " + PhoneBrandUtil.getPhoneBrand());
        L.d(TAG, "防止应用被系统误删除 -> 悬浮窗 : " + getFuncationState("float_window"));
        L.d(TAG, "允许导航后台运行 -> 定位 : " + getFuncationState("back_location"));
        L.d(TAG, "防止应用被电池管理误关闭 -> 省电策略 : " + getFuncationState("power_consumption"));
        L.d(TAG, "允许消息通知 -> 通知管理 : " + getFuncationState("state_in_notification"));
        L.d(TAG, "允许应用自启动 -> sp应用信息自启动  : " + getFuncationState("auto_launch"));
        L.d(TAG, "防止应用被清理程序清理 -> sp后台任务锁定 : " + getFuncationState("ant_delete"));
    }

    /**
     * 判断是否完成了一键开启
     */
    public boolean isConnectAllIntensify() {
        boolean result = false;
        boolean isSdk = Config.isSdk();
        if (isSdk) {
            String disconnectUrl = KeyConfig.sdkConfig().getAntiDisconnection();
            // disconnectUrl 为空代表没有设置这个activity 默认开启所有
            if (disconnectUrl == null) {
                return true;
            }
            // In SDK mode any URL other than this one reports success without checking; only this
            // URL goes on to the s3 check below.
            if (!TextUtils.equals("/help/motor_abnormal_mix_main",disconnectUrl)) {
                return true;
            }
            L.d(TAG,"isConnectAllIntensify use mideto url");
        }
        // Each state is 0 or 1, so a product is 1 only when every factor is 1; with notifications
        // off, 1*1*0*1 gives 0.
        int s1 = getFuncationState("float_window") * getFuncationState("back_location") * getFuncationState("state_in_notification") * getFuncationState("ant_delete");
        int s2 = getFuncationState("back_location") * getFuncationState("state_in_notification") * getFuncationState("power_consumption") * getFuncationState("ant_delete");
        int s3 = getFuncationState("back_location")  * getFuncationState("power_consumption") * getFuncationState("ant_delete");
        String phoneBrand = PhoneBrandUtil.getPhoneBrand();
        // SDK mode needs only location, power and anti-delete.
        if (isSdk) {
            L.d(TAG, "s3 = " + s3);
            return s3 == 1;
        }
        // Other builds need s1 plus brand-specific extras for moto or easy-ride, otherwise s2,
        // where oppo needs nothing more and other brands also need auto launch.
        if (Config.isMotoOrEasyRide() && s1 == 1) {
            switch (phoneBrand) {
                case "oppo":
                    return getFuncationState("power_consumption") == 1;
                case "huawei":
                case "honor":
                    return getFuncationState("auto_launch") == 1;
                default:
                    return getFuncationState("power_consumption") * getFuncationState("auto_launch") == 1;
            }
        } else if (!Config.isMotoOrEasyRide() && s2 == 1) {
            switch (phoneBrand) {
                case "oppo":
                    return true;
                default:
                    return getFuncationState("auto_launch") == 1;
            }
        }
        // Reached, still false, when the required base set is incomplete.
        return result;
    }

    /**
     * 获取进度
     */
    public String getProgress() {
        int l1 = 0;
        int l2 = 0;
        String phoneBrand = PhoneBrandUtil.getPhoneBrand();
        String progress;
        int b1 = getFuncationState("back_location");
        int b2 = getFuncationState("state_in_notification");
        int b3 = getFuncationState("power_consumption");
        int b4 = getFuncationState("ant_delete");
        int b5 = getFuncationState("auto_launch");
        // Counts 3 items in SDK mode, 4 on oppo and 5 otherwise; on oppo with location,
        // notifications and anti-delete on but power off, l1 = 1+1+0+1 = 3 and the text reads
        // 已完成(3/4).
        if (Config.isSdk()) {
            l1 = b1 + b3 + b4;
            l2 = 3;
        } else if ("oppo".equals(phoneBrand)) {
            l1 = b1 + b2 + b3 + b4;
            l2 = 4;
        } else {
            l1 = b1 + b2 + b3 + b4 + b5;
            l2 = 5;
        }
        progress = String.format("已完成(%s/%s)", String.valueOf(l1), String.valueOf(l2));
        return progress;
    }
}
