/*
 * Controls the visibility of a lock-screen floating layout based on a stored user preference, the
 * car connection state from PXCForCar and an SDK config flag. The public entry points hand their
 * view work to CBThreadPoolExecutor.runOnMainThread, and the final hideLayout,
 * updateLayoutVisibility and showLockViewNow methods are what run there, touching the view
 * directly. initView must supply the layout before any visibility call has an effect. Every method
 * that touches the view returns quietly while lockFloatLayout is null.
 */
package net.fennora.sytaren;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.NiLockFloatLayout;

public class NiLockFloatManager {

    /**
     * Created lazily by get() under a class lock with a second null check, so concurrent first
     * calls build only one manager.
     */
    public static NiLockFloatManager instance;

    @NonNull
    public static NiLockFloatManager get() {
        if (null == instance) {
            synchronized (NiLockFloatManager.class) {
                if (null == instance) {
                    instance = new NiLockFloatManager();
                }
            }
        }

        return instance;
    }

    /**
     * This flag is only stored and read through its accessors; nothing in this class acts on it.
     */
    public boolean needResetByKeyBoardHide;

    @Nullable
    public NiLockFloatLayout lockFloatLayout;

    /**
     * User setting for the button, loaded in initView (default true) and changed by
     * onShowFloatButtonSettingChanged.
     */
    public boolean showFloatButton;


    public final void hideLayout() {
        if (lockFloatLayout != null) {
            lockFloatLayout.setVisibility(View.GONE);
        }
    }

    public final void hideLayoutOnDisconnect() {
        if (lockFloatLayout != null) {
            lockFloatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All three conditions must hold for VISIBLE; for example, a connected car with the setting
     * off gives GONE.
     */
    public final void updateLayoutVisibility() {
        if (lockFloatLayout != null) {
            final PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            lockFloatLayout.setVisibility(showFloatButton && pxc.isConnecting() && KeyConfig.sdkConfig().supportLockscreenFloating() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the layout whenever the car is connecting, regardless of showFloatButton or the SDK
     * flag, then asks the layout to display the lock view.
     */
    public final void showLockViewNow() {
        if (lockFloatLayout == null) return;
        final PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxc.isConnecting()) {
            lockFloatLayout.setVisibility(View.VISIBLE);
            lockFloatLayout.showLockView();
        }
    }

    public void hideLockView() {
        CBThreadPoolExecutor.runOnMainThread(this::hideLayout);
    }

    /**
     * Passing null detaches the layout, after which the view methods do nothing.
     */
    public void initView(@Nullable NiLockFloatLayout view) {
        lockFloatLayout = view;
        showFloatButton = SpUtil.getBoolean(MainApplication.getInstance(), "KEY_LOCK_FLOAT_BUTTON", true);
        final PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxc.isConnecting()) {
            onRefreshLayoutVisibility();
        }
    }


    public boolean isNeedResetByKeyBoardHide() {
        return needResetByKeyBoardHide;
    }


    public boolean isShowingLockView() {
        return lockFloatLayout != null && lockFloatLayout.isShowingLockView();
    }

    /**
     * Resume is called on the layout even when the car is not connecting; only the visibility
     * refresh depends on the connection.
     */
    public void onActivityResume() {
        final PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxc.isConnecting()) {
            onRefreshLayoutVisibility();
        }
        if (lockFloatLayout != null) {
            lockFloatLayout.Resume();
        }

    }

    public void onPxcDisconnected() {
        CBThreadPoolExecutor.runOnMainThread(this::hideLayoutOnDisconnect);
    }

    public void onRefreshLayoutVisibility() {
        CBThreadPoolExecutor.runOnMainThread(this::updateLayoutVisibility);
    }

    /**
     * The new value is kept in memory only; this method does not write it back through SpUtil.
     */
    public void onShowFloatButtonSettingChanged(boolean show) {
        showFloatButton = show;
        final PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxc.isConnecting()) {
            onRefreshLayoutVisibility();
        }
    }

    public void setNeedResetByKeyBoardHide(boolean needReset) {
        this.needResetByKeyBoardHide = needReset;
    }

    public void showLockView() {
        CBThreadPoolExecutor.runOnMainThread(this::showLockViewNow);
    }

}
