package net.fennora.sytaren.common.base;

import android.location.Location;

import androidx.annotation.Nullable;

import com.mideto.group.GroupManager;
import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.bean.http.GroupInviteResponse;
import com.mideto.group.callback.ResponseCallback;

import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.im.IStore;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_TALKIE_STATUS;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Talkie hub of the screens: their IM callbacks, the room the user talks in and the local talkie
 * settings. Speaking, location and logout go to the group SDK's intercom, and each step is told
 * to the registered callbacks.
 */
public class ImDispatcher {

    private static final String TAG = "ImDispatcher";
    private static final IResult OK = new IResult(0);
    private static final IResult FAILED = new IResult(-1);

    private static volatile ImDispatcher sInstance;

    public final CopyOnWriteArrayList<SafeImCallback> mCallbacks = new CopyOnWriteArrayList<>();
    public final Store mStore = new Store();
    @Nullable
    public volatile IRoom mCurrentRoom;
    @Nullable
    public volatile String mUserInfo;
    public volatile boolean mSpeaking;

    public static ImDispatcher get() {
        if (sInstance == null) {
            synchronized (ImDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new ImDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void registeImCallback(@Nullable SafeImCallback callback) {
        if (callback != null) {
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void unRegisteImCallback(@Nullable SafeImCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The room set here, else the riding group's room that the create/join pages stored; null when none. */
    @Nullable
    public IRoom getCurrentRoom() {
        IRoom room = mCurrentRoom;
        if (room != null) {
            return room;
        }
        long groupRoomId = SpUtil.getLong(MainApplication.getInstance(), GroupInfoController.KEY_ROOM_ID, 0L);
        return groupRoomId == 0L ? null : new GroupRoom(String.valueOf(groupRoomId),
                SpUtil.getString(MainApplication.getInstance(), GroupInfoController.KEY_ROOM_NAME, ""));
    }

    public IStore getStore() {
        return mStore;
    }

    public boolean isTalkieEnabled() {
        return KeyConfig.get().supportTalkie();
    }

    /** Online while the group link is up and a room is entered. */
    public boolean isSelfOnline() {
        return getCurrentRoom() != null && GroupManagerBridge.getInstance().isGroupConnected();
    }

    /**
     * Asks to speak: the callbacks hear of the request, then of its result; the microphone opens
     * only when the user is online.
     */
    public void reqSpeak(int priority) {
        L.d(TAG, "reqSpeak priority:" + priority + " online:" + isSelfOnline());
        for (SafeImCallback callback : mCallbacks) {
            callback.onPreReqSpeak(priority, 0);
        }
        boolean online = isSelfOnline();
        if (online) {
            GroupManager.INSTANCE.closeMute(false);
            mSpeaking = true;
        }
        IRoom room = getCurrentRoom();
        String roomId = room != null ? room.getId() : null;
        for (SafeImCallback callback : mCallbacks) {
            callback.onReqSpeakResp(online ? OK : FAILED, 0, false, null, roomId, 0, priority, 0);
        }
    }

    /** Stops speaking; type 2 means the countdown was cut short. */
    public void stopSpeak(int type, boolean notify) {
        L.d(TAG, "stopSpeak type:" + type + " notify:" + notify + " speaking:" + mSpeaking);
        if (!mSpeaking) {
            return;
        }
        mSpeaking = false;
        GroupManager.INSTANCE.closeMute(true);
        if (notify) {
            for (SafeImCallback callback : mCallbacks) {
                callback.onPreStopSpeak();
            }
        }
    }

    /** Tells the car that the phone's talkie is silent again. */
    public void sendStopVoice2Car() {
        ECP_P2C_TALKIE_STATUS status = new ECP_P2C_TALKIE_STATUS(MainApplication.getInstance());
        status.setIsMute(true);
        status.setLogin(isSelfOnline());
        PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().addSendCmdIfConnected(status);
    }

    /** Shares the user's position with the room while online. */
    public void location(double lat, double lon, String geoHash, int angle, int speed) {
        if (!isSelfOnline()) {
            return;
        }
        Location location = new Location(geoHash);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setBearing(angle);
        location.setSpeed(speed);
        GroupManager.INSTANCE.reportLocation(location);
    }

    /** The H5 page hands over its user's profile for the room it shows. */
    public void userInfo(String data, String roomId) {
        L.d(TAG, "userInfo room:" + roomId);
        mUserInfo = data;
    }

    /** The account logged out: the user leaves the room and goes offline. */
    public void onLogout() {
        L.d(TAG, "onLogout");
        stopSpeak(0, true);
        GroupManagerBridge.getInstance().groupDisconnect();
        GroupManager.INSTANCE.exitRoom();
        mCurrentRoom = null;
        mUserInfo = null;
        for (SafeImCallback callback : mCallbacks) {
            callback.onSelfOffline(OK, true);
        }
    }

    /** Brings a user into a riding group's room; the callbacks hear whether the group server took it. */
    public void inviteUsers(String roomId, String userId) {
        long groupId;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            L.e(TAG, "inviteUsers: no group room " + roomId);
            notifyInvite(FAILED);
            return;
        }
        GroupManager.INSTANCE.groupInvite(groupId, userId, new ResponseCallback<GroupInviteResponse>() {
            @Override
            public void onResponse(@Nullable GroupInviteResponse data) {
                notifyInvite(OK);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                notifyInvite(new IResult(error.getCode()));
            }
        });
    }

    private void notifyInvite(IResult result) {
        for (SafeImCallback callback : mCallbacks) {
            callback.onInviteUsers(result);
        }
    }

    /** A riding group's room: private, as the rooms of a group are. */
    public static class GroupRoom implements IRoom {
        private final String id;
        private final String name;

        public GroupRoom(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isPrivateType() {
            return true;
        }

        @Override
        public boolean isPrivateRoom() {
            return true;
        }
    }

    /** Local talkie settings: the position is shared with the room, recording at the normal rate. */
    public static class Store implements IStore {
        public volatile boolean reportLocation = true;
        public volatile boolean highFrequencyRecord;

        @Override
        public boolean isReportLocation() {
            return reportLocation;
        }

        @Override
        public boolean isHighFrequencyRecord() {
            return highFrequencyRecord;
        }
    }
}
