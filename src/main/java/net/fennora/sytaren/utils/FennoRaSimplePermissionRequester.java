package net.fennora.sytaren.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the float mirror needs before the phone's screen can be cast to the car.
 */
public class FennoRaSimplePermissionRequester {

    /** The screen-cast permission while it is not granted; empty once it is. */
    @NonNull
    public static List<CheckingPermission> getFennoraMirrorPermissions() {
        Context context = MainApplication.getInstance();
        List<CheckingPermission> list = new ArrayList<>();
        CheckingPermission cast = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, CheckingPermissionEntityUtils.TYPE_CAST_SCREEN);
        if (cast.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
            list.add(cast);
        }
        return list;
    }
}
