package net.fennora.sytaren.hud.protocol.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a payload into pieces of at most the given size, in order.
 */
public final class ByteChange {

    private ByteChange() {
    }

    public static List<byte[]> createProtocolPackets(byte[] data, int size) {
        List<byte[]> packets = new ArrayList<>();
        int step = Math.max(size, 1);
        for (int start = 0; start < data.length; start += step) {
            int length = Math.min(step, data.length - start);
            byte[] packet = new byte[length];
            System.arraycopy(data, start, packet, 0, length);
            packets.add(packet);
        }
        return packets;
    }
}
