package net.fennora.sytaren.hud.protocol.utils;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the HUD frames. Integers are little endian, as the devices send them (a one-byte
 * value v reads as {v, 0, 0, 0}).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The first four bytes (fewer are taken as zero-padded), little endian. */
    public static int getInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /** UTF-8 bytes of the text, cut at a character boundary to at most maxLength bytes; null gives none. */
    public static byte[] string2Bytes(@Nullable String text, int maxLength) {
        if (text == null) {
            return new byte[0];
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxLength) {
            return bytes;
        }
        int end = maxLength;
        while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
            end--;
        }
        byte[] cut = new byte[end];
        System.arraycopy(bytes, 0, cut, 0, end);
        return cut;
    }

    public static String toHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String toHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String toHexString(@Nullable byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static String bytesToHexString(@Nullable byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(toHexString(b));
        }
        return hex.toString();
    }

    public static String join(String separator, @Nullable byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(bytes[i]);
        }
        return joined.toString();
    }
}
