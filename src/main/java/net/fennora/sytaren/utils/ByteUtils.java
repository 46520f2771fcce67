package net.fennora.sytaren.utils;

/**
 * Little-endian numbers in byte arrays, as the car protocols frame them, and hex for the logs.
 */
public class ByteUtils {

    /** Reads up to four bytes from the start of bytes as a little-endian int. */
    public static int getInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(4, bytes.length) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** Writes value little-endian into the first four bytes of buffer and returns buffer. */
    public static byte[] getIntBytes(byte[] buffer, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (value >> (8 * i));
        }
        return buffer;
    }

    public static byte[] getDoubleBytes(double value) {
        long bits = Double.doubleToLongBits(value);
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (bits >> (8 * i));
        }
        return out;
    }

    public static String toHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String toHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(toHexString(b));
        }
        return sb.toString();
    }

    public static String join(String separator, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(bytes[i]);
        }
        return sb.toString();
    }

    /** Writes value little-endian into the first two bytes of buffer and returns buffer. */
    public static byte[] getIntBytes_2(byte[] buffer, int value) {
        buffer[0] = (byte) value;
        buffer[1] = (byte) (value >> 8);
        return buffer;
    }

    /** The first length samples of pcm as 16-bit little-endian bytes. */
    public static byte[] getShortsBytes(short[] pcm, int length) {
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return bytes;
    }
}
