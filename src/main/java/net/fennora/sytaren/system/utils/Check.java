/*
 * Sends and receives 32-bit integers as four big-endian bytes over buffered streams: sendInt
 * writes and flushes the bytes from intToByteArray, and receiveInt reads exactly four bytes and
 * rebuilds the value with byteArrayToInt.
 */
package net.fennora.sytaren.system.utils;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class Check {
    public final static String HOST = "127.0.0.1";

    public static int receiveInt(@NonNull BufferedInputStream inputStream) throws IOException {
        final byte[] locBuf = receiveByteArray(inputStream, 4);
        return byteArrayToInt(locBuf);
    }

    public static @NonNull
    byte[] receiveByteArray(@NonNull BufferedInputStream inputStream, int length) throws IOException {
        byte[] buf = new byte[length];
        // Loops until exactly length bytes arrive, asking for at most 4096 per read; a read
        // returning 0 or -1 throws IOException instead of returning a short array.
        for (int n = 0; n < length; ) {
            int count = length - n;
            if (count > 4096) {
                count = 4096;
            }
            int readN = inputStream.read(buf, n, count);
            if (readN > 0) {
                n += readN;
            } else {
                throw new IOException("Unable to read socket!");
            }
        }
        return buf;
    }

    public static int byteArrayToInt(byte[] bytes) {
        // Big-endian: {0, 0, 1, 2} gives 258; the first byte needs no mask because shifting by 24
        // drops its sign-extended bits.
        return (bytes[0] << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
    }

    public static final void sendInt(@NonNull BufferedOutputStream outputStream, int i) throws IOException {
        outputStream.write(intToByteArray(i));
        outputStream.flush();
    }

    public static final @NonNull
    byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

}
