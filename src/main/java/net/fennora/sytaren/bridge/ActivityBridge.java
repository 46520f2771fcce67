package net.fennora.sytaren.bridge;

import android.content.Context;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.utils.L;

import java.util.List;

/**
 * Forwards to the build's ActivityBridgeImpl, loaded by name. Without one there is no front
 * activity: nothing opens, no page is on top, and the projection type is split screen.
 */
public class ActivityBridge implements ActivityBridgeInterface {

    private static volatile ActivityBridgeInterface sInstance;
    private ActivityBridgeInterface mImpl;

    public static ActivityBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (ActivityBridge.class) {
                if (sInstance == null) {
                    sInstance = new ActivityBridge();
                }
            }
        }
        return sInstance;
    }

    private ActivityBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (ActivityBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("ActivityBridge", "not support " + implName);
        }
    }

    @Override
    public void addFragment(BaseFragment fragment) {
        if (mImpl != null) {
            mImpl.addFragment(fragment);
        }
    }

    @Override
    public void addFragment(BaseFragment fragment, @Nullable Bundle bundle) {
        if (mImpl != null) {
            mImpl.addFragment(fragment, bundle);
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragment) {
        if (mImpl != null) {
            mImpl.replaceFragment(fragment);
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragment, @Nullable Bundle bundle) {
        if (mImpl != null) {
            mImpl.replaceFragment(fragment, bundle);
        }
    }

    @Override
    public void popTopFragment() {
        if (mImpl != null) {
            mImpl.popTopFragment();
        }
    }

    @Override
    public void popAllFragment() {
        if (mImpl != null) {
            mImpl.popAllFragment();
        }
    }

    @Override
    public void popAllSpeechFragment() {
        if (mImpl != null) {
            mImpl.popAllSpeechFragment();
        }
    }

    @Nullable
    @Override
    public BaseFragment getTopFragment() {
        return mImpl != null ? mImpl.getTopFragment() : null;
    }

    @Nullable
    @Override
    public List<Fragment> getFragments() {
        return mImpl != null ? mImpl.getFragments() : null;
    }

    @Override
    public boolean isTopDangerFragment() {
        return mImpl != null ? mImpl.isTopDangerFragment() : false;
    }

    @Nullable
    @Override
    public MirrorBasePresentation getPresentation() {
        return mImpl != null ? mImpl.getPresentation() : null;
    }

    @Override
    public void toEasyHelpFragment(int flag, String title) {
        if (mImpl != null) {
            mImpl.toEasyHelpFragment(flag, title);
        }
    }

    @Override
    public void toLoginFragment(String fromTag) {
        if (mImpl != null) {
            mImpl.toLoginFragment(fromTag);
        }
    }

    @Override
    public void showOwnActivityIfHidden() {
        if (mImpl != null) {
            mImpl.showOwnActivityIfHidden();
        }
    }

    @Override
    public void moveTaskToBack(String from, boolean nonRoot) {
        if (mImpl != null) {
            mImpl.moveTaskToBack(from, nonRoot);
        }
    }

    @Override
    public void finish() {
        if (mImpl != null) {
            mImpl.finish();
        }
    }

    @Override
    public ProjectionType getProjectionType() {
        return mImpl != null ? mImpl.getProjectionType() : ProjectionType.SPLIT_SCREEN;
    }

    @Override
    public void onProjectionTypeChanged(ProjectionType projectionType) {
        if (mImpl != null) {
            mImpl.onProjectionTypeChanged(projectionType);
        }
    }

    @Override
    public void onPermissionResult(int permissionType, boolean granted) {
        if (mImpl != null) {
            mImpl.onPermissionResult(permissionType, granted);
        }
    }

    @Override
    public String getSdkVersion() {
        return mImpl != null ? mImpl.getSdkVersion() : "";
    }

    @Override
    public void enforceLandscape() {
        if (mImpl != null) {
            mImpl.enforceLandscape();
        }
    }

    @Override
    public void enforceLandscapeCancel() {
        if (mImpl != null) {
            mImpl.enforceLandscapeCancel();
        }
    }

    @Override
    public void enforceLandscapeOrPortrait(boolean landscape, int keyAction) {
        if (mImpl != null) {
            mImpl.enforceLandscapeOrPortrait(landscape, keyAction);
        }
    }

    @Override
    public void toQrFragment(String fromTag, OnQrScanExecuteListener listener) {
        if (mImpl != null) {
            mImpl.toQrFragment(fromTag, listener);
        }
    }

    @Override
    public void toCommonInfoLayer(@Nullable Bundle bundle, Context context) {
        if (mImpl != null) {
            mImpl.toCommonInfoLayer(bundle, context);
        }
    }
}
