package net.fennora.sytaren.common.view;

/**
 * The safe-driving dialog's answers.
 */
public interface SafeDriverDialogInterface {

    interface OnDialogActionListener {
        void onSure();

        default void onDismiss(boolean check, boolean isBluetoothDlgShowing) {
        }
    }
}
