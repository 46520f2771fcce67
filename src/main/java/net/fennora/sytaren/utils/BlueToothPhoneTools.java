package net.fennora.sytaren.utils;

/**
 * The phone's Bluetooth as the car pairing flow asks about it (see BluetoothUtil).
 */
public class BlueToothPhoneTools {

    public static boolean isBlueToothOpen() {
        return BluetoothUtil.isBlueToothOpen();
    }

    /** A Bluetooth audio device (the car's hands-free or media) is connected to the phone. */
    public static boolean isClientConnected() {
        return BluetoothUtil.isBlueToothA2DPConnectedOrHeadsetConnected();
    }
}
