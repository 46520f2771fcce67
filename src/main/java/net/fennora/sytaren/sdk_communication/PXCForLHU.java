package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Channel of a local head unit (reverse 0x01010000, control 0x01020000 and 0x01030000).
 */
public class PXCForLHU extends PXCBasePair {
    public static final String TAG = "PXCForLHU";
    public boolean mCarReversing;

    public PXCForLHU(Context context, @NonNull IPxcCallback pxcCallback) {
        super(context, TAG, pxcCallback);
    }

    public boolean isCarReversing() {
        return mCarReversing && isConnecting();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
