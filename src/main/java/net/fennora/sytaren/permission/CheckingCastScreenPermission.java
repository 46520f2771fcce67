package net.fennora.sytaren.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MediaProjectionKeeper;

/**
 * Casting the screen to the car: the MediaProjection grant the system asks for each session.
 */
public class CheckingCastScreenPermission extends CheckingPermission {

    public CheckingCastScreenPermission(@NonNull Context context, int type, String contentOnPhone) {
        super(context, type, new String[0], contentOnPhone);
    }

    /** A MediaProjection is held now. */
    public boolean hasProjectionPermission() {
        return MediaProjectionKeeper.get().getMediaProjection() != null;
    }

    @Override
    public PermissionState checkPermission() {
        return hasProjectionPermission() ? PermissionState.STATE_GRANT : PermissionState.STATE_DENY;
    }
}
