package net.fennora.sytaren.hud.protocol.utils;

import android.util.Base64;

/**
 * Base64 of frame payloads for devices that want printable payloads (no line breaks).
 */
public final class BleBase64Encoder {

    private BleBase64Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
