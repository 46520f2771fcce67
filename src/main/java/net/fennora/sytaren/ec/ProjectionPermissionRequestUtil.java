package net.fennora.sytaren.ec;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * The screen-capture request from any of the program's activities.
 */
public class ProjectionPermissionRequestUtil {

    public static void requestMediaProjectionPermission(@NonNull Activity activity,
                                                        @NonNull ProjectionPermission.MediaProjectionRequestCallback callback) {
        if (activity instanceof FragmentActivity) {
            new ProjectionPermission((FragmentActivity) activity).requestMediaProjectionPermission(callback);
        } else {
            callback.onError("not a FragmentActivity: " + activity);
        }
    }
}
