package net.fennora.sytaren.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * One permission the program asks for, by its type number (CheckingPermissionEntityUtils):
 * the Android permissions behind it, the text shown on the phone while it is asked, and whether
 * it is granted on a settings page rather than in the system dialog. Two of the same type are
 * equal, so a request list holds each type once.
 */
public class CheckingPermission {

    public enum PermissionState {
        STATE_GRANT,
        STATE_DENY
    }

    protected final Context context;
    private final int type;
    @NonNull
    private final String[] permissions;
    private final String contentOnPhone;

    public CheckingPermission(@NonNull Context context, int type, @NonNull String[] permissions, String contentOnPhone) {
        this.context = context.getApplicationContext();
        this.type = type;
        this.permissions = permissions;
        this.contentOnPhone = contentOnPhone;
    }

    public int permissionType() {
        return type;
    }

    @NonNull
    public String[] getPermissions() {
        return permissions;
    }

    /** Granted when every Android permission behind it is held (none needed on this OS: granted). */
    public PermissionState checkPermission() {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.STATE_DENY;
            }
        }
        return PermissionState.STATE_GRANT;
    }

    public String getContentOnPhone() {
        return contentOnPhone;
    }

    /** Granted on a system settings page, not in the permission dialog. */
    public boolean isEasyConnectingSettingPermission() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CheckingPermission && ((CheckingPermission) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "CheckingPermission{type=" + type + ", " + Arrays.toString(permissions) + "}";
    }
}
