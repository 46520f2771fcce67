/*
 * Decides whether a VM-mode background notice reaches the user as a dialog or as a car toast, or
 * is suppressed. It is suppressed while mirroring, a permission request, a lock screen or a
 * missing car link is in the way. Callers enter through showBackgroundDialogOrToast on the shared
 * instance from get(). A VmBaseLayer on top selects the dialog path, and any other layer the
 * delayed toast path. The skip flags, the current dialog reference and the last toast time are
 * shared state that the setters, hideBackgroundLayer and isToastShowingByTime read or change.
 */
package net.fennora.sytaren.mirror.vm;

import android.app.Application;

import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.layer.VmBaseLayer;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MirrorUtils;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.cover.LockScreenLayer;

public class VmBackgroundPresenter {
    private static volatile VmBackgroundPresenter instance;
    public static final String SP_HIDE_VM_BACKGROUND_DIALOG = "sp_show_vm_background";

    /**
     * One-shot flag: when true, the next toast attempt is swallowed and the flag is reset to
     * false, so only a single toast is skipped.
     */
    private boolean skipToast = false;
    /**
     * Unlike skipToast this stays set; once a dialog has been shown it blocks further dialogs
     * until setSkipDialog(false) is called.
     */
    private boolean skipDialog = false;
    /**
     * Non-null from creation until the dismiss listener clears it, and doubles as the guard
     * against opening a second dialog.
     */
    @Nullable
    private VmBackgroundDialog dialog;

    /**
     * Wall-clock time of the last toast actually shown; 0 means none yet, which
     * isToastShowingByTime treats as not showing.
     */
    private long toastShowTime;
    /**
     * A single shared runnable keeps the message in its own field, so setting a new message before
     * it runs replaces the text any pending run will show.
     */
    private final RunnableWithParameter<String> toastRunnable = new RunnableWithParameter<String>() {

        private String text;
        @Override
        public void setParameter(String parameter) {
            this.text = parameter;
        }

        @Override
        public String getParameter() {
            return this.text;
        }

        // Runs on the main thread and checks these conditions in order; a skipped toast leaves
        // toastShowTime unchanged.
        private void showToast() {
            if (skipToast) {
                skipToast = false;
                return;
            }
            if (OpenMirrorAppBridge.getImpl().isFloatMirror()) {
                L.d("VmBackgroundPresenter", "isFloatMirror not show toast");
                return;
            }
            if (LayerManager.get().getTop() instanceof LockScreenLayer) {
                L.e("VmBackgroundPresenter", "ready show toast but topLayer is LockScreenLayer");
                return;
            }
            if (SplitMirrorManager.getInstance().onMirroring()) {
                L.e("VmBackgroundPresenter", "ready show toast but SplitMirrorManager onMirroring");
                return;
            }

            MToast.showCar(text);
            toastShowTime = System.currentTimeMillis();
        }
        @Override
        public void run() {
            // The pool thread only hops to the main thread here, so every check is made at display
            // time, not when the toast was requested.
            CBThreadPoolExecutor.runOnMainThread(this::showToast);
        }
    };


    /**
     * Double-checked lazy creation; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static VmBackgroundPresenter get() {
        if (VmBackgroundPresenter.instance == null) {
            synchronized (VmBackgroundPresenter.class) {
                if (VmBackgroundPresenter.instance == null) {
                    VmBackgroundPresenter.instance = new VmBackgroundPresenter();
                }
            }
        }

        return VmBackgroundPresenter.instance;
    }

    /**
     * Dismiss listener target; the int argument is ignored and the field is cleared so a later
     * dialog can be created.
     */
    private void clearDialog(int __) {
        dialog = null;
    }

    public void showBackgroundDialogOrToast(String from, String msg) {
        L.d("VmBackgroundPresenter", "showBackgroundDialogOrToast: "
                + "from=" + from
                + " ,content=" + msg);

        if (MirrorUtils.isMirroring( )) {
            L.d("VmBackgroundPresenter", "MediaProjectService or Split Mirror is already open");
            return;
        }

        if (ActivityStackManager.getInstance( ).getTopActivity( ) instanceof PermissionRequestActivity) {
            L.d("VmBackgroundPresenter", "PermissionRequestActivity is already open");
            return;
        }

        Application app = MainApplication.getInstance();
        PXCBasePair pxc = PXCService.getInstance(app).getPXCForCar();
        // The browse alternative only counts here; showBackgroundDialog itself still requires VM
        // support.
        if (!pxc.isConnecting()
                || (!VMBridge.getImpl().supportVM() && !CustomMadeManager.config().supportBrowse())) {
            return;
        }

        Layer top = LayerManager.get().getTop();
        if (top instanceof VmBaseLayer) {
            showBackgroundDialog(from, msg);
        } else {
            L.ps("VmBackgroundPresenter", "toastContent " + " content = " + msg);
            toastRunnable.setParameter(msg);
            // Debounce: a pending toast is cancelled and rescheduled 500 ms out, so three calls
            // 100 ms apart give one toast with the last message, 500 ms after the third call.
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(toastRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(toastRunnable, 500);
        }

    }

    private void showBackgroundDialog(String from, final String content) {
        Application app = MainApplication.getInstance();
        PXCBasePair pxc = PXCService.getInstance(app).getPXCForCar();
        // isScreenOff and isBackground are only logged; the decision below uses the connection, VM
        // support and the stored preference.
        boolean isScreenOff = ScreenBrightnessUtils.isScreenOffOrLocked();
        boolean isBackground = ActivityStackManager.getInstance().isAppStarted();
        // The preference reads as false when never written; a stored true blocks the dialog.
        boolean spShowDialog = SpUtil.getBoolean(app, SP_HIDE_VM_BACKGROUND_DIALOG, false);

        L.d("VmBackgroundPresenter", "showBackgroundDialog"
                + " from = " + from
                + ", content = " + content
                + ", isScreenOff = " + isScreenOff
                + ", isBackground = " + isBackground
                + ", spShowDialog = " + spShowDialog);

        if (pxc.isConnecting()
                && VMBridge.getImpl().supportVM()
                && !spShowDialog) {
            Layer top = LayerManager.get().getTop();
            if (dialog != null) {
                L.d("VmBackgroundPresenter", "VmBackgroundDialog is already show");
                return;
            }

            if (top instanceof LockScreenLayer) {
                L.d("VmBackgroundPresenter", "LockScreenLayer is already show");
                return;
            }

            VmFlowManager mgr = VmFlowManager.getInstance();
            if (!mgr.isBootCompleted()) {
                return;
            }

            if (skipDialog) {
                L.w("VmBackgroundPresenter", "showBackgroundDialog: skipDialog is true, return!");
                return;
            }

            // The factory may return null, in which case nothing is shown and skipDialog keeps its
            // value.
            dialog = DialogFactory.createDialog(VmBackgroundDialog.class);
            if (dialog != null) {
                dialog.show();

                dialog.setOnDismissListener(this::clearDialog);
                // Setting the skip flag right after showing means later background events cannot
                // reopen a dialog until a caller resets it.
                setSkipDialog(true);
            }
        }
    }

    public void hideBackgroundLayer(String from) {
        // Dismisses only when isAppStarted reports true and the screen is on and unlocked; the
        // field is cleared by the listener set in showBackgroundDialog, not here.
        if (ActivityStackManager.getInstance().isAppStarted()
                && !ScreenBrightnessUtils.isScreenOffOrLocked()
                && dialog != null) {
            L.d("VmBackgroundPresenter", "from = " + from);
            dialog.dismiss();
        }
    }

    public boolean isToastShowingByTime() {
        if (toastShowTime == 0) {
            return false;
        }

        // A toast counts as visible for 3000 ms: shown at 10000, a check at 12500 gives 2500,
        // true; at 13000 gives 3000, false.
        return System.currentTimeMillis() - toastShowTime < 3_000;
    }

    /**
     * 设置跳过展示浮窗...
     */
    public void setSkipDialog(boolean isRead) {
        skipDialog = isRead;
        L.d("VmBackgroundPresenter", "setSkipDialog: " + isRead);
    }

    public void setSkipToast(boolean isRead) {
        skipToast = isRead;
        L.d("VmBackgroundPresenter", "setSkipToast: " + isRead);
    }

    /**
     * 让调用这个toast消息的程序去决定此时此刻，是否需要toast起来。
     *
     * @return true-app在后台或者屏幕关闭/锁屏 ，or false
     */
    public boolean shouldShow() {
        boolean isScreenOff = ScreenBrightnessUtils.isScreenOffOrLocked();
        boolean isBackground = !ActivityStackManager.getInstance().isAppStarted();
        return isBackground || isScreenOff;
    }


    /**
     * 弹出toast概念{@link net.fennora.sytaren.common.base.mirror.MToast}
     * 这里直接 弹出 忽略延时时间
     * <p>
     * 使用此函数必须严谨判断 当前状态是否應該彈出
     *
     * @param toastMsg toast消息
     */
    public void toastContentRightNow(String toastMsg) {
        L.ps("VmBackgroundPresenter", "toastContentRightNow  content = " + toastMsg);
        toastRunnable.setParameter(toastMsg);
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(toastRunnable);
        // Cancels any debounced run and queues the runnable at once; showToast still applies the
        // skipToast, floating, lock screen and split checks on the main thread.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(toastRunnable);
    }

}//~ VmBackgroundPresenter
