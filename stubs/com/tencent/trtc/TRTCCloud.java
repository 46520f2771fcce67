// Stand-in for Tencent's TRTC audio SDK (a vendor SDK with native audio, not run here): it records
// what it is handed (room params, mic and mute state) and answers the listener as the SDK would.
package com.tencent.trtc;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class TRTCCloud {

    private static TRTCCloud sInstance;

    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private boolean localAudio;
    private boolean localMuted;
    private boolean allRemoteMuted;
    private final Set<String> remoteMuted = new HashSet<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * A room needs an app id, a user, a signature and a room id; without them the SDK reports an
     * error instead of entering.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null || params.sdkAppId == 0 || isEmpty(params.userId) || isEmpty(params.userSig)
                || isEmpty(params.strRoomId)) {
            if (listener != null) {
                listener.onError(-3316, "invalid enter room params", null);
            }
            return;
        }
        this.params = params;
        if (listener != null) {
            listener.onEnterRoom(1);
        }
    }

    public void exitRoom() {
        boolean wasIn = params != null;
        params = null;
        localAudio = false;
        remoteMuted.clear();
        if (wasIn && listener != null) {
            listener.onExitRoom(0);
        }
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            remoteMuted.add(userId);
        } else {
            remoteMuted.remove(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteMuted = mute;
    }

    @Override
    public String toString() {
        return "TRTCCloud(room=" + (params == null ? null : params.strRoomId) + ", user="
                + (params == null ? null : params.userId) + ", localAudio=" + localAudio + ", localMuted="
                + localMuted + ", allRemoteMuted=" + allRemoteMuted + ", remoteMuted=" + remoteMuted + ")";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
