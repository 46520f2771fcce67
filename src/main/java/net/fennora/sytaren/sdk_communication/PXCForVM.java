package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Channel of the app twin space (virtual machine), reached over the unix socket of
 * PXCService.startVMListener (reverse 0x01040000, control 0x01050000).
 */
public class PXCForVM extends PXCBasePair {
    public static final String TAG = "PXCForVM";

    public PXCForVM(Context context, @NonNull IPxcCallback pxcCallback) {
        super(context, TAG, pxcCallback);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
