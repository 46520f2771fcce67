package net.fennora.sytaren.music.data.source.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.utils.L;

/**
 * Whether the QQ Music app is on the phone, and getting it from the phone's app store.
 */
public class QPlayController {
    private static final String TAG = "QPlayController";

    public static boolean isQQMusicInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQConstant.QQ_PCK, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the phone's app store on QQ Music.
     */
    public static void downloadQQMusic(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + QQConstant.QQ_PCK));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "no app store for " + QQConstant.QQ_PCK);
            MToast.show("No app store found");
        }
    }
}
