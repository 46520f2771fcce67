package net.fennora.sytaren.ble.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A BLE command packet: its bytes, read and written in the byte order all packets share.
 */
public abstract class Packet {
    private static boolean sBigEndian = true;

    protected final byte[] data;

    protected Packet(byte[] data) {
        this.data = data;
    }

    public static void setBigEndian(boolean bigEndian) {
        sBigEndian = bigEndian;
    }

    protected static ByteBuffer buffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(sBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    public byte[] getData() {
        return data;
    }
}
