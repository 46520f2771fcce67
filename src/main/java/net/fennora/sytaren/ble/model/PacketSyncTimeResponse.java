package net.fennora.sytaren.ble.model;

/**
 * The phone's answer to a time sync: the local wall time in milliseconds, eight bytes in the
 * packets' byte order.
 */
public class PacketSyncTimeResponse extends Packet {

    public PacketSyncTimeResponse(long localTimeMillis) {
        super(buffer(new byte[8]).putLong(localTimeMillis).array());
    }
}
