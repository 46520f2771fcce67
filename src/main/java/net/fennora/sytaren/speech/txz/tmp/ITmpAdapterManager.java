package net.fennora.sytaren.speech.txz.tmp;

import java.util.ArrayList;

/**
 * Where the program registers its adapters with the speech engine.
 */
public interface ITmpAdapterManager {
    void setPlayerBuilder(ITmpTxzPlayer.Builder builder);

    void addMediaPlayer(ITmpIMediaPlayer player);

    void setRecorder(ITmpTXZRecorder recorder);

    void setSysStatus(ITmpISystemStatus status);

    void setWechatImpl(ITmpIWechat wechatImpl);

    void setNavImpl(ITmpINav navImpl);

    void setLightImpl(ITmpILight lightImpl);

    void setVolumeImpl(ITmpIVolume volume);

    void setWindowManager(ITmpIWindow window);

    void setACManager(ITmpIAC ac);

    void setCallImpl(ITmpICall callImpl);

    void setPoiSearchImpl(ITmpIPoiSearch poiSearchImpl);

    void setCallSearchImpl(ITmpICallSearch callSearchImpl);

    void setLocationImpl(ITmpILocation locationImpl);

    void updateConnectStatus(boolean connect);

    void setGUI(ITmpIVoiceGUI gui);

    void setAppManager(ITmpIAppManager appManager);

    void syncAppInfoList(ArrayList<ITmpDataAppItemInfo> list);

    void setAudioFocusAdapter(ITmpIUE4AudioFocus audioFocusAdapter);

    void setFileConfig(String fileConfig);

    void setLogManager(ITmpILog logManager);
}
