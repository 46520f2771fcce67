package net.sytaren.baidumap.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.mideto.group.GroupManager;
import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.bean.GroupUser;
import com.mideto.group.bean.socket.OnlineMembersResponse;
import com.mideto.group.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sytaren.baidumap.inter.TrtcInfoCallback;

/**
 * The group-riding state the Baidu map pages share: the intercom's mute, microphone and room
 * state, and the pages that listen to it; whether a page previews all members, and the members
 * online, fetched again every ONLINE_LOOP_MS while a phone or car page shows the group.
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

    public boolean isMute() {
        return mute;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    public void setEnterRoom(boolean enterRoom) {
        this.enterRoom = enterRoom;
    }

    public boolean isEnterRoom() {
        return enterRoom;
    }

    public static final long ONLINE_LOOP_MS = 5_000L;
    /** The user left the group himself (not dropped by the server). */
    public static volatile boolean isExitBySelf;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean phoneSeeAll;
    private volatile boolean mirrorSeeAll;
    private volatile boolean phoneLooping;
    private volatile boolean mirrorLooping;
    private volatile long roomId;
    private volatile List<GroupUser> onlineMembers = new ArrayList<>();

    /** Previews all members on the phone's map (onPhone) or the car's. */
    public void seeAll(boolean onPhone) {
        if (onPhone) {
            phoneSeeAll = true;
        } else {
            mirrorSeeAll = true;
        }
    }

    public void exitSeeAll(boolean onPhone) {
        if (onPhone) {
            phoneSeeAll = false;
        } else {
            mirrorSeeAll = false;
        }
    }

    public boolean isSeeAll(boolean onPhone) {
        return onPhone ? phoneSeeAll : mirrorSeeAll;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void startOnphoneLooper() {
        phoneLooping = true;
        restartLoop();
    }

    public void stopOnPhoneLooper() {
        phoneLooping = false;
        restartLoop();
    }

    public void startOnMirrorLooper() {
        mirrorLooping = true;
        restartLoop();
    }

    public void stopOnMirrorLooper() {
        mirrorLooping = false;
        restartLoop();
    }

    public List<GroupUser> getOnlineMembers() {
        return onlineMembers;
    }

    private void restartLoop() {
        handler.removeCallbacks(onlineLoop);
        if (phoneLooping || mirrorLooping) {
            handler.post(onlineLoop);
        }
    }

    private final Runnable onlineLoop = new Runnable() {
        @Override
        public void run() {
            if (roomId != 0 && GroupManager.INSTANCE.isGroupConnected()) {
                GroupManager.INSTANCE.getOnlineMembers(roomId, new ResponseCallback<OnlineMembersResponse>() {
                    @Override
                    public void onResponse(@Nullable OnlineMembersResponse data) {
                        List<GroupUser> list = data == null ? null : data.getOnlineList();
                        onlineMembers = list == null ? new ArrayList<>() : list;
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {
                    }
                });
            }
            handler.postDelayed(this, ONLINE_LOOP_MS);
        }
    };
}
