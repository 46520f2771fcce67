/*
 * Static hooks forward caught exceptions and upgrade-patch notices to the instance held in
 * mInstance, doing nothing while it is null; mInstance is protected, so subclasses supply it along
 * with both Imp methods.
 */
package net.fennora.sytaren;

import android.content.Context;

public abstract class CrashReport {
    protected static CrashReport mInstance;

    public static void postCatchedException(Throwable throwable) {
        // Reads the field once so the null check and the call use the same instance.
        CrashReport instance = mInstance;
        if (instance != null) {
            instance.postCatchedExceptionImp(throwable);
        }
    }

    public static void onReceiveUpgradePatch(Context mContext, String dir) {
        CrashReport instance = mInstance;
        if (instance != null) {
            instance.onReceiveUpgradePatchImp(mContext, dir);
        }
    }

    public abstract void onReceiveUpgradePatchImp(Context mContext, String dir);

    public abstract void postCatchedExceptionImp(Throwable throwable);
}
