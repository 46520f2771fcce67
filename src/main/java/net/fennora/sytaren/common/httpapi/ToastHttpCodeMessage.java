package net.fennora.sytaren.common.httpapi;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.utils.Accounts;

/**
 * Ends a login the server no longer accepts: the stored account is cleared, with a toast saying so
 * unless the caller clears it silently.
 */
public class ToastHttpCodeMessage {

    public static void clearUserInfo() {
        clearUserInfo(true);
    }

    public static void clearUserInfo(boolean showToast) {
        Accounts.clearUserInfo();
        if (showToast) {
            CToast.show(R.string.login_expired);
        }
    }
}
