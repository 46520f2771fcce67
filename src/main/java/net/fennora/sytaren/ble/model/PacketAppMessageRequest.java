package net.fennora.sytaren.ble.model;

/**
 * The device's request for app notifications: one code per byte, the apps it shows.
 */
public class PacketAppMessageRequest extends Packet {

    public PacketAppMessageRequest(byte[] data) {
        super(data);
    }

    public int[] getAppCodes() {
        int[] codes = new int[data == null ? 0 : data.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = data[i] & 0xFF;
        }
        return codes;
    }
}
