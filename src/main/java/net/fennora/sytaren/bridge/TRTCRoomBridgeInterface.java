package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the group-talk audio room.
 */
public interface TRTCRoomBridgeInterface {

    void onExitGroup();

    boolean isInTRTCRoom();
}
