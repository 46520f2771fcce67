package net.fennora.sytaren.common.inter;

/**
 * Actions from the floating mirror window: skip the Bluetooth pairing step.
 */
public interface FloatMirrorActionListener {
    void onJumpBluetooth();
}
