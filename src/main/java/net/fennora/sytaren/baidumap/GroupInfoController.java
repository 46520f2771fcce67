package net.fennora.sytaren.baidumap;

import net.sytaren.baidumap.utils.GroupInfoManager;
import net.fennora.sytaren.bridge.TRTCRoomBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The group the user rides in, as the car's map pages and the talkie pages use it: the room kept
 * in the settings (the intercom enters the stored room), the members' preview on the car's map,
 * and leaving the room.
 */
public class GroupInfoController {
    public static final String TAG = "GroupInfoController";
    public static final String KEY_ROOM_ID = "GROUP_ROOM_ID";
    public static final String KEY_ROOM_NAME = "GROUP_ROOM_NAME";
    private static final GroupInfoController INSTANCE = new GroupInfoController();

    public static GroupInfoController get() {
        return INSTANCE;
    }

    public void setRoomId(long roomId) {
        SpUtil.put(MainApplication.getInstance(), KEY_ROOM_ID, roomId);
        GroupInfoManager.get().setRoomId(roomId);
    }

    public void setRoomName(String roomName) {
        SpUtil.put(MainApplication.getInstance(), KEY_ROOM_NAME, roomName);
    }

    /** The room number the join page offers again: the room last entered, "0" when none. */
    public String getJoinRoomInputNum() {
        return String.valueOf(SpUtil.getLong(MainApplication.getInstance(), KEY_ROOM_ID, 0L));
    }

    /** Who the user is in the room's audio: the account's user id. */
    public String getNickName() {
        return Accounts.getUserId(MainApplication.getInstance());
    }

    public void seeAll() {
        GroupInfoManager.get().seeAll(false);
    }

    public void exitSeeAll() {
        GroupInfoManager.get().exitSeeAll(false);
    }

    public void startOnMirrorLooper() {
        GroupInfoManager.get().setRoomId(SpUtil.getLong(MainApplication.getInstance(), KEY_ROOM_ID, 0L));
        GroupInfoManager.get().startOnMirrorLooper();
    }

    public void stopOnMirrorLooper() {
        GroupInfoManager.get().stopOnMirrorLooper();
    }

    public void setValueExitBySelf(boolean exitBySelf) {
        GroupInfoManager.isExitBySelf = exitBySelf;
    }

    /** Leaves the group and its audio room; the stored room is forgotten. */
    public void onExitRoom() {
        L.d(TAG, "onExitRoom exitBySelf: " + GroupInfoManager.isExitBySelf);
        GroupInfoManager.get().exitSeeAll(false);
        GroupInfoManager.get().exitSeeAll(true);
        GroupManagerBridge.getInstance().groupDisconnect();
        TRTCRoomBridge.getImpl().onExitGroup();
        SpUtil.put(MainApplication.getInstance(), KEY_ROOM_ID, 0L);
    }
}
