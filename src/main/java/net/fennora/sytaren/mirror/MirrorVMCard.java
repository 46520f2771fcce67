package net.fennora.sytaren.mirror;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.mirror.vm.VmBackgroundPresenter;
import net.fennora.sytaren.utils.AppInfoUtil;

/**
 * Home card of the twin space (VM): opens the VM page on the car, at a page position or with an
 * app to open first; the VM keeps running behind the other pages.
 */
public final class MirrorVMCard {

    /** Arguments of the VM page: the page position and the app to open at once. */
    public static final String KEY_SELECT_POS = "select_pos";
    public static final String KEY_CLICK_APP = "click_app";

    @Nullable
    private static volatile String sToClickApp;

    private MirrorVMCard() {
    }

    /** The app the next topClick opens in the VM. */
    public static void setToClickApp(@Nullable String packageName) {
        sToClickApp = packageName;
    }

    public static void topClick() {
        topClick(-1);
    }

    public static void topClick(int selectPos) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECT_POS, selectPos);
        bundle.putString(KEY_CLICK_APP, sToClickApp);
        sToClickApp = null;
        LayerManager.get().replaceAll(new VirtualMachineLayer(), bundle);
    }

    /**
     * Tells the driver, while the app is in the background or the phone's screen is off, to keep the
     * app open: the twin space stops with it.
     */
    public static void showVmBackGroundLayer() {
        VmBackgroundPresenter presenter = VmBackgroundPresenter.get();
        if (presenter.shouldShow()) {
            Context context = MainApplication.getInstance();
            presenter.showBackgroundDialogOrToast("MirrorVMCard",
                    context.getString(R.string.please_keep_app_open, AppInfoUtil.getSelfAppName(context)));
        }
    }
}
