package net.fennora.sytaren.group.intercom;

/**
 * 对讲音频状态回调
 */
public interface TrtcCallbackInterface {
    void setVolume(int volume);

    void isMute(boolean isMute);

    void isOpenMic(boolean isOpenMic);

    void isEnterRoom(boolean isEnterRoom);
}
