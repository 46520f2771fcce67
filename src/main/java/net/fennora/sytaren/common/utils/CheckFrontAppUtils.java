package net.fennora.sytaren.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.SendService;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

import java.util.List;

/**
 * Whether the app is in front, and moving it to the front or the back.
 */
public class CheckFrontAppUtils {
    private static final String TAG = "CheckFrontAppUtils";

    /** The resumed activity of the app, or null while the app is in the background. */
    @Nullable
    public static Activity getCurrentActivity() {
        return ActivityStackManager.getInstance().getTopActivity();
    }

    public static boolean isAppRunningOnTop() {
        return getCurrentActivity() != null;
    }

    /** The app's launcher activity. */
    @Nullable
    public static ComponentName getHomeActivityComponent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }

    public static boolean isHomeActivityRunningOnTop(Context context) {
        Activity activity = getCurrentActivity();
        ComponentName home = getHomeActivityComponent(context);
        return activity != null && home != null && home.equals(activity.getComponentName());
    }

    @Nullable
    private static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** Without the accessibility service the window in front cannot be read, so this is false. */
    public static boolean isLauncherOnTop(Context context) {
        return isLauncherOnTop(context, null);
    }

    /** Whether the phone's launcher is the window in front, read through the accessibility service. */
    public static boolean isLauncherOnTop(Context context, @Nullable SendService service) {
        if (service == null) {
            return false;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        String launcher = getLauncherPackage(context);
        return root != null && launcher != null && root.getPackageName() != null
                && launcher.contentEquals(root.getPackageName());
    }

    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Brings the app's task to the front. */
    public static void moveToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                tasks.get(0).moveToFront();
                return;
            }
        }
        ComponentName home = getHomeActivityComponent(context);
        if (home != null) {
            Intent intent = new Intent().setComponent(home)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    public static void moveToFrontNew(String reason) {
        L.d(TAG, "moveToFrontNew: " + reason);
        moveToFront(MainApplication.getInstance());
    }

    public static void switchForegroundIfOnBackground() {
        if (!isAppRunningOnTop()) {
            moveToFront(MainApplication.getInstance());
        }
    }

    /** Sends the app's task behind the others. */
    public static void moveToBackGround(String reason) {
        L.d(TAG, "moveToBackGround: " + reason);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }
}
