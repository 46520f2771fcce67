package net.sytaren.baidumap.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sytaren.baidumap.inter.TrtcInfoCallback;

/**
 * The group-riding state the Baidu map pages share: the intercom's mute, microphone and room
 * state, and the pages that listen to it.
 */
public class GroupInfoManager {
    private static final GroupInfoManager instance = new GroupInfoManager();
    private final List<TrtcInfoCallback> trtcCallbackList = new CopyOnWriteArrayList<>();
    private volatile boolean mute;
    private volatile boolean openMic;
    private volatile boolean enterRoom;

    public static GroupInfoManager get() {
        return instance;
    }

    public List<TrtcInfoCallback> getTrtcCallbackList() {
        return trtcCallbackList;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    public void setEnterRoom(boolean enterRoom) {
        this.enterRoom = enterRoom;
    }
}
