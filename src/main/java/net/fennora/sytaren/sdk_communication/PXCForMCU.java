package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.M2P.MI_M2P_CLIENT_INFO;

/**
 * MCU channel (control 0x01060000, reverse 0x01070000): the MCU's client info, and its connect
 * state reported to the callback.
 */
public class PXCForMCU extends PXCBasePair {
    public static final String TAG = "PXCForMCU";

    public PXCForMCU(Context context, @NonNull IPxcCallback pxcCallback) {
        super(context, TAG, pxcCallback);
        registerReceiveCommand(new MI_M2P_CLIENT_INFO(pxcCallback));
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mPxcCallback.onPxcForMCUConnectChanged(true);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        mPxcCallback.onPxcForMCUConnectChanged(false);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
