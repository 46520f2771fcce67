package net.fennora.sytaren.common.dialog;

import androidx.annotation.NonNull;

/**
 * Asks the user to grant a permission on the phone. easyWear tells the listener the dialog is on
 * the car screen, so the user must turn to the phone.
 */
public class RequestPermissionDialog extends StandardDialog {

    public static abstract class OnActionListener {
        public abstract void onEnterClick(boolean easyWear);

        public void onCancelClick() {
        }
    }

    private OnActionListener permissionListener;

    public RequestPermissionDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    public void setPermissionActionListener(OnActionListener listener) {
        this.permissionListener = listener;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        if (permissionListener != null) {
            permissionListener.onEnterClick(VirtualDialogFactory.isOnCar());
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (permissionListener != null) {
            permissionListener.onCancelClick();
        }
    }
}
