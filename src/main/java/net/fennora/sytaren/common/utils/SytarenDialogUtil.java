package net.fennora.sytaren.common.utils;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.dialog.LoadingDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;

/**
 * The one loading dialog of the app: show it with a message, dismiss it when the work is done.
 */
public class SytarenDialogUtil {
    private static LoadingDialog sLoading;

    public static void show() {
        show(null);
    }

    public static synchronized void show(String message) {
        if (sLoading == null || !sLoading.isShowing()) {
            sLoading = VirtualDialogFactory.create(LoadingDialog.class);
            if (sLoading == null) {
                return;
            }
            sLoading.show();
        }
        if (sLoading.isShowing()) {
            sLoading.setCustomMessage(message == null ? sLoading.getContext().getString(R.string.core_loading) : message);
        }
    }

    public static synchronized void dismiss() {
        if (sLoading != null) {
            sLoading.dismiss();
            sLoading = null;
        }
    }
}
