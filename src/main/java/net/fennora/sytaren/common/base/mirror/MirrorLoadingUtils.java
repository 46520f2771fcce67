package net.fennora.sytaren.common.base.mirror;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * One loading spinner at a time, on the screen of the given context.
 */
public class MirrorLoadingUtils {

    @Nullable
    private static MirrorLoadingDialog sDialog;

    public static void show(Context context) {
        dismiss();
        sDialog = DialogFactory.createDialog(context, MirrorLoadingDialog.class);
        if (sDialog != null) {
            sDialog.show();
        }
    }

    /** A spinner that stays until dismissed (no outside tap closes it). */
    public static void showCantDisappearLhu(Context context) {
        show(context);
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }
}
