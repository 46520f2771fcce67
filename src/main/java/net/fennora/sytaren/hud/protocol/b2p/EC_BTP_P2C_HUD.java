/*
 * Holds bit flags for a supported-function mask and tests the 0x04 flag against a given mask.
 * getCommand returns 0x14 (20), which the byte cast leaves unchanged because it fits in a byte.
 */
package net.fennora.sytaren.hud.protocol.b2p;

public class EC_BTP_P2C_HUD {
    public static final int EC_BTP_HUD_FUNCITON_SUPPORT_LOAD = 0x01;
    public static final int EC_BTP_HUD_FUNCITON_SUPPORT_LINE = 0x02;
    public static final int EC_BTP_HUD_FUNCTION_SUPPORT_DESTINATION = 0x04;


    /**
     * The AND keeps only bit 0x04. A mask of 0x05 gives true, and a mask of 0x03 gives false.
     */
    public static boolean isSupportNaviDestination(int supportFunction) {
        return (supportFunction & EC_BTP_HUD_FUNCTION_SUPPORT_DESTINATION) == EC_BTP_HUD_FUNCTION_SUPPORT_DESTINATION;
    }

    public int getCommand() {
        return (byte) 0x14;
    }


}
