package net.sytaren.baidumap.inter;

/**
 * A map page told of the group intercom's audio state.
 */
public interface TrtcInfoCallback {
    void setVolume(int volume);

    void isMute(boolean isMute);

    void isOpenMic(boolean isOpenMic);

    void isEnterRoom(boolean isEnterRoom);
}
