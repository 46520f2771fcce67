package net.fennora.sytaren.utils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorCheckedDialog;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.view.MirrorSafeDriveDialog;
import net.fennora.sytaren.common.view.SafeDriverDialogInterface;

/**
 * The safe-driving reminder before the phone is used from the car: enter accepts it (and with the
 * box ticked it is not shown again), closing it in any way tells the listener whether the box was
 * ticked and whether the Bluetooth pair cover is up meanwhile.
 */
public class SafeDriverDialogShower {

    private static final String TAG = "SafeDriverDialogShower";

    public static void showSafeDriver(int openSource, boolean switchFront, @NonNull SafeDriverDialogInterface.OnDialogActionListener listener) {
        L.d(TAG, "showSafeDriver openSource = " + openSource + ", switchFront = " + switchFront);
        if (switchFront) {
            ActivityBridge.getImpl().showOwnActivityIfHidden();
        }
        MirrorCheckedDialog dialog = DialogFactory.createDialog(MirrorSafeDriveDialog.class);
        if (dialog == null) {
            L.e(TAG, "no screen to show the safe-driving reminder on");
            return;
        }
        final boolean[] checked = new boolean[1];
        dialog.setTitle(R.string.safe_drive_title);
        dialog.setContent(R.string.safe_drive_content);
        dialog.setCancelText(R.string.easy_conn_dialog_cancel);
        dialog.setEnterText(R.string.safe_drive_sure);
        dialog.setActionListener(new MirrorCheckedDialog.OnActionListener() {
            @Override
            public void onEnterClick(boolean isChecked) {
                checked[0] = isChecked;
                OpenAndSafeDriveAppState.getInstance().setSafeDriveShowed(isChecked);
                listener.onSure();
            }

            @Override
            public void onCancelClick(boolean isChecked) {
                checked[0] = isChecked;
            }
        });
        dialog.setOnDismissListener(which -> listener.onDismiss(checked[0], BluetoothAutoLinkHelper.getInstance().isBluetoothCoverShowing()));
        dialog.show();
    }
}
