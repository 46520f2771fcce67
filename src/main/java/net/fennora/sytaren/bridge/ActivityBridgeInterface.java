package net.fennora.sytaren.bridge;

import android.content.Context;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;

import java.util.List;

/**
 * What the common code asks of the program's front activity: its fragment pages, its car window,
 * its orientation and its task.
 */
public interface ActivityBridgeInterface {

    void addFragment(BaseFragment fragment);

    void addFragment(BaseFragment fragment, @Nullable Bundle bundle);

    void replaceFragment(BaseFragment fragment);

    void replaceFragment(BaseFragment fragment, @Nullable Bundle bundle);

    void popTopFragment();

    void popAllFragment();

    /** Closes the voice pages among the fragments. */
    void popAllSpeechFragment();

    @Nullable
    BaseFragment getTopFragment();

    @Nullable
    List<Fragment> getFragments();

    /** The top page is the dangerous-permission page. */
    boolean isTopDangerFragment();

    @Nullable
    MirrorBasePresentation getPresentation();

    void toEasyHelpFragment(int flag, String title);

    void toLoginFragment(String fromTag);

    /** Brings the program's activity to the front if it is in the background. */
    void showOwnActivityIfHidden();

    void moveTaskToBack(String from, boolean nonRoot);

    void finish();

    ProjectionType getProjectionType();

    void onProjectionTypeChanged(ProjectionType projectionType);

    void onPermissionResult(int permissionType, boolean granted);

    String getSdkVersion();

    void enforceLandscape();

    void enforceLandscapeCancel();

    void enforceLandscapeOrPortrait(boolean landscape, int keyAction);

    /** Opens the QR scan page; the listener gets the scanned text. */
    void toQrFragment(String fromTag, OnQrScanExecuteListener listener);

    /** Opens the page of the app's common information. */
    void toCommonInfoLayer(@Nullable Bundle bundle, Context context);
}
