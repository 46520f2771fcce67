package net.fennora.sytaren.bridge;

import android.content.Context;

/**
 * Tells when the phone's screen turns.
 */
public interface RotationBridgeInterface {

    interface OnPhoneRotationChangedCallback {
        /** The new rotation, a Surface.ROTATION_* value. */
        void onRotationChanged(int rotation);
    }

    void addPhoneRotationChangedCallback(Context context, OnPhoneRotationChangedCallback callback);

    void removePhoneRotationChangedCallback(OnPhoneRotationChangedCallback callback);
}
