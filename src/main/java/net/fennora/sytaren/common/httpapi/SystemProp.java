package net.fennora.sytaren.common.httpapi;

import android.app.Application;
import android.content.Context;

import net.fennora.sytaren.common.debug.AppUtil;

/**
 * Facts about the running process.
 */
public class SystemProp {

    /** Whether this is the app's main process (named after the package). */
    public static boolean isMainProcess(Context context) {
        Application application = (Application) context.getApplicationContext();
        return context.getPackageName().equals(AppUtil.getCurrentProcessName(application));
    }
}
