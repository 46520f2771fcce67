package net.fennora.sytaren.common.utils;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.MirrorDialog;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.bluetoothpair.MirrorAutoPairDialog;

/**
 * Helps with the standard prompts the car screen shows on its own.
 */
public class StandardHelpUtils {

    private static final StandardHelpUtils INSTANCE = new StandardHelpUtils();

    public static StandardHelpUtils getInstance() {
        return INSTANCE;
    }

    /** Closes the Bluetooth pair prompt the car screen shows, if that is its dialog now. */
    public void dismissMirrorAutoPairDialog() {
        MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
        if (presentation == null) {
            return;
        }
        VirtualScreenRootView root = VirtualScreenRootManager.get().getVirtualScreenRootView(presentation.getDisplayId());
        MirrorDialog dialog = root == null ? null : root.getCurrentDialog();
        if (dialog instanceof MirrorAutoPairDialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
