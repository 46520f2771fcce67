/*
 * Relays intercom audio state from GenerateAudioManager to the map side. init registers one
 * TrtcCallbackInterface, and release removes that same reference, so they are meant to be paired.
 * Mute, mic and room-entry changes are stored on GroupInfoManager and then passed to every
 * TrtcInfoCallback in its list; volume is only passed on.
 */
package net.sytaren.engine.map;

import net.sytaren.baidumap.inter.TrtcInfoCallback;
import net.sytaren.baidumap.utils.GroupInfoManager;
import net.fennora.sytaren.group.intercom.GenerateAudioManager;
import net.fennora.sytaren.group.intercom.TrtcCallbackInterface;

public class TrtcInfoManager {
    /**
     * Volatile for the double-checked locking in get().
     */
    public static volatile TrtcInfoManager mInstance;

    public static TrtcInfoManager get() {
        if (mInstance == null) {
            synchronized (TrtcInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new TrtcInfoManager();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        GenerateAudioManager.getInstance().addTrtcCallbackInterface(trtcCallbackInterface);
    }

    public void release() {
        GenerateAudioManager.getInstance().removeTrtcCallbackInterface(trtcCallbackInterface);
    }

    /**
     * release removes by this reference, so the field must still hold the object that init
     * registered.
     */
    public TrtcCallbackInterface trtcCallbackInterface = new TrtcCallbackInterface() {
        @Override
        public void setVolume(int volume) {
            // Volume is not stored, so a callback added later does not learn the last volume.
            for (TrtcInfoCallback trtcCallback : GroupInfoManager.get().getTrtcCallbackList()) {
                trtcCallback.setVolume(volume);
            }
        }

        @Override
        public void isMute(boolean isMute) {
            // State is stored before notifying, so a callback that reads GroupInfoManager during
            // the loop sees the new value.
            GroupInfoManager.get().setMute(isMute);
            for (TrtcInfoCallback trtcCallback : GroupInfoManager.get().getTrtcCallbackList()) {
                trtcCallback.isMute(isMute);
            }
        }

        @Override
        public void isOpenMic(boolean isOpenMic) {
            GroupInfoManager.get().setOpenMic(isOpenMic);
            for (TrtcInfoCallback trtcCallback : GroupInfoManager.get().getTrtcCallbackList()) {
                trtcCallback.isOpenMic(isOpenMic);
            }
        }

        @Override
        public void isEnterRoom(boolean isEnterRoom) {
            GroupInfoManager.get().setEnterRoom(isEnterRoom);
            for (TrtcInfoCallback trtcCallback : GroupInfoManager.get().getTrtcCallbackList()) {
                trtcCallback.isEnterRoom(isEnterRoom);
            }
        }
    };
}
