package net.fennora.sytaren.bridge;

import net.fennora.sytaren.group.intercom.GenerateAudioManager;
import net.sytaren.baidumap.utils.GroupInfoManager;

/**
 * The group talk's audio room, loaded by TRTCRoomBridge: leaving the group leaves the room, and the
 * phone is in a room while GroupInfoManager holds the room entered (TrtcInfoManager keeps it from the
 * room's enter and exit).
 */
public class TRTCRoomBridgeImpl implements TRTCRoomBridgeInterface {

    @Override
    public void onExitGroup() {
        GenerateAudioManager.getInstance().exitRoom();
    }

    @Override
    public boolean isInTRTCRoom() {
        return GroupInfoManager.get().isEnterRoom();
    }
}
