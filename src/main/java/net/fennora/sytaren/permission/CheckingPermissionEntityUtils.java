package net.fennora.sytaren.permission;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import net.fennora.sytaren.R;
import net.fennora.sytaren.utils.DialogTips;
import net.fennora.sytaren.utils.PermissionCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's permissions by type number (PermissionCheck.getRequestPermissions gives the
 * Android permissions of each).
 */
public class CheckingPermissionEntityUtils {

    public static final int TYPE_RECORD_AUDIO = 2;
    public static final int TYPE_READ_PHONE_STATE = 14;
    public static final int TYPE_POST_NOTIFICATION = 18;
    public static final int TYPE_READ_NOTIFICATION = 19;
    public static final int TYPE_CAST_SCREEN = 20;

    @NonNull
    public static CheckingPermission getCheckingPermissionFromType(@NonNull Context context, int type) {
        String content = context.getString(R.string.permission_content_default);
        switch (type) {
            case TYPE_POST_NOTIFICATION:
                return new CheckingPostNotificationPermission(context, type, context.getString(R.string.permission_content_post_notification));
            case TYPE_READ_NOTIFICATION:
                return new CheckingReadNotificationPermission(context, type, context.getString(R.string.permission_content_read_notification));
            case TYPE_CAST_SCREEN:
                return new CheckingCastScreenPermission(context, type, context.getString(R.string.permission_content_cast_screen));
            case TYPE_RECORD_AUDIO:
                content = context.getString(R.string.permission_content_record_audio);
                break;
            case TYPE_READ_PHONE_STATE:
                content = context.getString(R.string.permission_content_phone_state);
                break;
            default:
                break;
        }
        return new CheckingPermission(context, type, PermissionCheck.getRequestPermissions(type), content);
    }

    /**
     * The permissions the open-on-car flow still needs, from what dialogTips asks to show;
     * with includeGranted, the granted ones too.
     */
    @NonNull
    public static List<CheckingPermission> getFennoRaCheckingPermission(@NonNull Context context, @NonNull DialogTips dialogTips, boolean includeGranted) {
        List<Integer> types = new ArrayList<>();
        if (dialogTips.isShowPostNotificationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            types.add(TYPE_POST_NOTIFICATION);
        }
        if (dialogTips.isShowReadNotification()) {
            types.add(TYPE_READ_NOTIFICATION);
        }
        if (dialogTips.isShowToMirror()) {
            types.add(TYPE_CAST_SCREEN);
        }
        List<CheckingPermission> list = new ArrayList<>();
        for (int type : types) {
            CheckingPermission permission = getCheckingPermissionFromType(context, type);
            if (includeGranted || permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                list.add(permission);
            }
        }
        return list;
    }
}
