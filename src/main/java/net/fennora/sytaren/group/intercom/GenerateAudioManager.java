package net.fennora.sytaren.group.intercom;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 车队对讲：进出语音频道、麦克风与静音，状态通知给所有回调
 */
public class GenerateAudioManager {
    private static final String TAG = "GenerateAudioManager";

    private static volatile GenerateAudioManager sInstance;

    private final List<TrtcCallbackInterface> mTrtcCallbacks = new CopyOnWriteArrayList<>();
    private final List<GroupTrTcCallbackInterface> mGroupCallbacks = new CopyOnWriteArrayList<>();

    private Application mContext;
    private TRTCCloud mTrtcCloud;
    private int mAppId;
    private String mSecretKey;
    private String mProject = "";

    public static GenerateAudioManager getInstance() {
        if (sInstance == null) {
            synchronized (GenerateAudioManager.class) {
                if (sInstance == null) {
                    sInstance = new GenerateAudioManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Application context, int appId, String secretKey) {
        mContext = context;
        mAppId = appId;
        mSecretKey = secretKey;
        mTrtcCloud = TRTCCloud.sharedInstance(context);
        mTrtcCloud.setListener(mListener);
    }

    public void setProject(String project) {
        mProject = project == null ? "" : project;
    }

    /**
     * The mic is opened unless TRTC_MIC_STATUS was stored false (record permission denied).
     */
    public void enterRoom(String roomId, String userId) {
        if (mTrtcCloud == null) {
            L.w(TAG, "enterRoom before init");
            return;
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mAppId;
        params.userId = userId;
        params.userSig = genUserSig(userId);
        params.strRoomId = mProject.isEmpty() ? roomId : mProject + "_" + roomId;
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTrtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
        boolean micOn = SpUtil.getBoolean(mContext, "TRTC_MIC_STATUS", true);
        closeMute(!micOn);
    }

    public void exitRoom() {
        if (mTrtcCloud != null) {
            mTrtcCloud.stopLocalAudio();
            mTrtcCloud.exitRoom();
        }
    }

    //静音
    public void muteAudio(boolean isMute) {
        if (mTrtcCloud != null) {
            mTrtcCloud.muteLocalAudio(isMute);
        }
        for (TrtcCallbackInterface callback : callbacks()) {
            callback.isMute(isMute);
        }
    }

    //关闭麦克风
    public void closeMute(boolean isClose) {
        if (mTrtcCloud == null) {
            return;
        }
        if (isClose) {
            mTrtcCloud.stopLocalAudio();
        } else {
            mTrtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        }
        for (TrtcCallbackInterface callback : callbacks()) {
            callback.isOpenMic(!isClose);
        }
    }

    public void setUserRemoteAudioVolume(String userId, boolean isPlay) {
        if (mTrtcCloud != null) {
            mTrtcCloud.muteRemoteAudio(userId, !isPlay);
        }
    }

    public void muteAllUserAudio(boolean isMute) {
        if (mTrtcCloud != null) {
            mTrtcCloud.muteAllRemoteAudio(isMute);
        }
    }

    public void addTrtcCallbackInterface(TrtcCallbackInterface callback) {
        if (callback != null && !mTrtcCallbacks.contains(callback)) {
            mTrtcCallbacks.add(callback);
        }
    }

    public void removeTrtcCallbackInterface(TrtcCallbackInterface callback) {
        mTrtcCallbacks.remove(callback);
    }

    public void addGroupTrTcCallbackInterface(GroupTrTcCallbackInterface callback) {
        if (callback != null && !mGroupCallbacks.contains(callback)) {
            mGroupCallbacks.add(callback);
        }
    }

    public void removeGroupTrTcCallbackInterface(GroupTrTcCallbackInterface callback) {
        mGroupCallbacks.remove(callback);
    }

    public void clearGroupTrTcCallbackInterface() {
        mGroupCallbacks.clear();
    }

    private List<TrtcCallbackInterface> callbacks() {
        List<TrtcCallbackInterface> all = new CopyOnWriteArrayList<>(mTrtcCallbacks);
        all.addAll(mGroupCallbacks);
        return all;
    }

    /**
     * Signature of the user for the app id, made with the secret key (HMAC-SHA256).
     */
    private String genUserSig(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String content = userId + ":" + mAppId + ":" + System.currentTimeMillis() / 1000;
            return Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(TAG, e);
            return "";
        }
    }

    private final TRTCCloudListener mListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            L.d(TAG, "onEnterRoom " + result);
            for (TrtcCallbackInterface callback : callbacks()) {
                callback.isEnterRoom(result > 0);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            L.d(TAG, "onExitRoom " + reason);
            for (TrtcCallbackInterface callback : callbacks()) {
                callback.isEnterRoom(false);
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            L.e(TAG, "onError " + errCode + " " + errMsg);
        }
    };
}
