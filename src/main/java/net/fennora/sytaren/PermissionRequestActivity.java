package net.fennora.sytaren;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.ec.ProjectionPermission;
import net.fennora.sytaren.ec.ProjectionPermissionRequestUtil;
import net.fennora.sytaren.permission.CheckingCastScreenPermission;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionRequestManager;

/**
 * Asks on the phone for the permissions PermissionRequestManager holds, one after the other: a
 * runtime permission in the system dialog, a setting-type one on its settings page (checked again
 * when the user comes back), the cast-screen grant through the system's capture prompt. All granted
 * tells the listener true; the first refusal tells it false. Either way the activity closes.
 */
public class PermissionRequestActivity extends BaseActivity {

    private static final String TAG = "PermissionRequestActivity";
    private static final int REQUEST_CODE = 10100;

    private TextView vContent;
    private boolean settingResume;
    private boolean pausedForSetting;
    private int resumeTimes;
    @Nullable
    private CheckingPermission asking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vContent = new TextView(this);
        setContentView(vContent);
        askNext();
    }

    private void askNext() {
        PermissionRequestManager manager = PermissionRequestManager.getManager();
        manager.preRequestPermission();
        asking = manager.getCheckingPermission();
        if (asking == null || manager.getCheckingPermissionList().isEmpty()) {
            finishWith(true);
            return;
        }
        vContent.setText(manager.getContent());
        if (asking.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT) {
            onGranted();
        } else if (asking instanceof CheckingCastScreenPermission) {
            ProjectionPermissionRequestUtil.requestMediaProjectionPermission(this, new ProjectionPermission.MediaProjectionRequestCallback() {
                @Override
                public void onError(String message) {
                    L.e(TAG, "cast screen: " + message);
                    finishWith(false);
                }

                @Override
                public void onResult(int resultCode, @Nullable Intent data) {
                    keepProjection(resultCode, data);
                    if (asking != null && asking.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT) {
                        onGranted();
                    } else {
                        finishWith(false);
                    }
                }
            });
        } else if (asking.isEasyConnectingSettingPermission()) {
            settingResume = true;
            try {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (ActivityNotFoundException e) {
                L.e(TAG, e);
                finishWith(false);
            }
        } else {
            requestPermissions(asking.getPermissions(), REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimes++;
        if (settingResume && pausedForSetting && resumeTimes > 1 && asking != null) {
            settingResume = false;
            pausedForSetting = false;
            if (asking.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT) {
                onGranted();
            } else {
                finishWith(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (settingResume) {
            pausedForSetting = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || asking == null) {
            return;
        }
        if (asking.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT) {
            onGranted();
        } else {
            finishWith(false);
        }
    }

    /** The user allowed the capture: the projection is kept for the car link. */
    private void keepProjection(int resultCode, @Nullable Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        if (resultCode != RESULT_OK || data == null || manager == null) {
            return;
        }
        try {
            MediaProjectionKeeper.get().setMediaProjection(manager.getMediaProjection(resultCode, data));
        } catch (RuntimeException e) {
            L.e(TAG, e);
        }
    }

    private void onGranted() {
        PermissionRequestManager.getManager().moveToNextPermission();
        if (PermissionRequestManager.getManager().getCheckingPermissionList().isEmpty()) {
            finishWith(true);
        } else {
            askNext();
        }
    }

    private void finishWith(boolean granted) {
        PermissionRequestManager manager = PermissionRequestManager.getManager();
        manager.onPermissionResult(granted);
        manager.endRequestPermission();
        finish();
    }

    /** True while the user was sent to a settings page and has not yet come back. */
    public boolean getSettingResume() {
        return settingResume;
    }

    public void setResumeTimes(int times) {
        resumeTimes = times;
    }
}
