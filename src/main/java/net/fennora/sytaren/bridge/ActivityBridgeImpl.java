package net.fennora.sytaren.bridge;

import android.content.Context;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.carmanlib.BuildConfig;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityBridge on the program's own activities: the top one from ActivityStackManager, its
 * fragment stack, and the stored projection type.
 */
public class ActivityBridgeImpl implements ActivityBridgeInterface {

    private static final String TAG = "ActivityBridgeImpl";
    @Nullable
    private static MirrorBasePresentation sPresentation;
    private ProjectionType projectionType;

    /** The car window now shown, set by whoever shows it. */
    public static void setPresentation(@Nullable MirrorBasePresentation presentation) {
        sPresentation = presentation;
    }

    @Nullable
    private BaseActivity top() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    @Override
    public void addFragment(BaseFragment fragment) {
        addFragment(fragment, null);
    }

    @Override
    public void addFragment(BaseFragment fragment, @Nullable Bundle bundle) {
        BaseActivity activity = top();
        if (activity != null) {
            activity.addFragment(fragment, bundle);
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragment) {
        replaceFragment(fragment, null);
    }

    @Override
    public void replaceFragment(BaseFragment fragment, @Nullable Bundle bundle) {
        BaseActivity activity = top();
        if (activity != null) {
            activity.replaceFragment(fragment, bundle);
        }
    }

    @Override
    public void popTopFragment() {
        BaseActivity activity = top();
        if (activity != null) {
            activity.popTopFragment();
        }
    }

    @Override
    public void popAllFragment() {
        BaseActivity activity = top();
        if (activity != null) {
            activity.popAllFragment();
        }
    }

    @Override
    public void popAllSpeechFragment() {
        List<Fragment> fragments = getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment && fragment.getClass().getSimpleName().startsWith("Speech")) {
                ((BaseFragment) fragment).finish();
            }
        }
    }

    @Nullable
    @Override
    public BaseFragment getTopFragment() {
        BaseActivity activity = top();
        return activity == null ? null : activity.getTopFragment();
    }

    @Nullable
    @Override
    public List<Fragment> getFragments() {
        BaseActivity activity = top();
        return activity == null ? null : new ArrayList<>(activity.getSupportFragmentManager().getFragments());
    }

    @Override
    public boolean isTopDangerFragment() {
        BaseFragment top = getTopFragment();
        return top != null && "DangerousPermissionFragment".equals(top.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public MirrorBasePresentation getPresentation() {
        return sPresentation;
    }

    @Override
    public void toEasyHelpFragment(int flag, String title) {
        L.d(TAG, "toEasyHelpFragment " + flag + " " + title);
    }

    @Override
    public void toLoginFragment(String fromTag) {
        L.d(TAG, "toLoginFragment from " + fromTag);
    }

    @Override
    public void showOwnActivityIfHidden() {
        Activity activity = ActivityStackManager.getInstance().getLastRemainActivity();
        if (activity != null && !ActivityStackManager.getInstance().isAppStarted()) {
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void moveTaskToBack(String from, boolean nonRoot) {
        L.d(TAG, "moveTaskToBack from " + from);
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            activity.moveTaskToBack(nonRoot);
        }
    }

    @Override
    public void finish() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public ProjectionType getProjectionType() {
        if (projectionType == null) {
            projectionType = ProjectionType.convertType(BuildConfigBridge.getImpl().getProjectionType());
        }
        return projectionType;
    }

    @Override
    public void onProjectionTypeChanged(ProjectionType projectionType) {
        this.projectionType = projectionType;
    }

    @Override
    public void onPermissionResult(int permissionType, boolean granted) {
        L.d(TAG, "onPermissionResult type " + permissionType + " granted " + granted);
    }

    @Override
    public String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void enforceLandscape() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void enforceLandscapeCancel() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** On key-down the phone turns to the given orientation; on key-up it is let go. */
    @Override
    public void enforceLandscapeOrPortrait(boolean landscape, int keyAction) {
        if (keyAction == android.view.KeyEvent.ACTION_DOWN) {
            setOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void setOrientation(int orientation) {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    public void toQrFragment(String fromTag, OnQrScanExecuteListener listener) {
        L.d(TAG, "toQrFragment from " + fromTag);
    }

    @Override
    public void toCommonInfoLayer(@Nullable Bundle bundle, Context context) {
        L.d(TAG, "toCommonInfoLayer from " + context);
    }
}
