package net.fennora.sytaren.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

/**
 * Showing notifications: a runtime permission from Android 13, else the app's notification switch.
 */
public class CheckingPostNotificationPermission extends CheckingPermission {

    public CheckingPostNotificationPermission(@NonNull Context context, int type, String contentOnPhone) {
        super(context, type, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0], contentOnPhone);
    }

    @Override
    public PermissionState checkPermission() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
                ? PermissionState.STATE_GRANT : PermissionState.STATE_DENY;
    }

    private static volatile boolean requestedForAndroid13;

    /** Whether the Android 13 notification permission was already asked for in this run. */
    public static boolean isIsRequestedForAndroid13() {
        return requestedForAndroid13;
    }

    /** Read when the permission is asked for (PermissionRequestActivity). */
    @Override
    public String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestedForAndroid13 = true;
        }
        return super.getPermissions();
    }
}
