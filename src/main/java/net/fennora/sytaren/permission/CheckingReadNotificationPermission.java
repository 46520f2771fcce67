package net.fennora.sytaren.permission;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

/**
 * Reading the phone's notifications (to forward them to the car): the notification-listener
 * access, granted on its settings page.
 */
public class CheckingReadNotificationPermission extends CheckingPermission {

    public CheckingReadNotificationPermission(@NonNull Context context, int type, String contentOnPhone) {
        super(context, type, new String[0], contentOnPhone);
    }

    @Override
    public PermissionState checkPermission() {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())
                ? PermissionState.STATE_GRANT : PermissionState.STATE_DENY;
    }

    @Override
    public boolean isEasyConnectingSettingPermission() {
        return true;
    }

    /** Whether granting the access goes on to WeChat (to have its messages forwarded); off by default. */
    public boolean jumpWeChat;

    public void setJumpWeChat(boolean jumpWeChat) {
        this.jumpWeChat = jumpWeChat;
    }
}
