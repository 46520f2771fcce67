package net.fennora.sytaren.common.dialog;

/**
 * Told when a dialog goes away, with the dialog's reason code.
 */
public interface OnDismissListener {
    void onDismiss(int dismissType);
}
