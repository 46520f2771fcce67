package net.fennora.sytaren.bridge;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MusicControlEventCallback;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;

/**
 * The car's key and voice events (ECP), handed to the module that acts on them: music keys, volume,
 * talkie, voice, navigation and back.
 */
public interface EcpEventBridgeInterface {

    void setMusicControlEventCallback(@Nullable MusicControlEventCallback callback);

    void onVrSpeakEnd(ECP_AUDIO_TYPE type);

    void onBackEvent();

    void onModeEvent();

    void onNavigationEvent();

    void onPlayingEvent();

    void onSpeechEvent();

    void onMusicNextEvent(String from);

    void onMusicPrevEvent(String from);

    void onMusicPlayPauseEvent(String from);

    void onMusicPauseEvent();

    void onVolumeUpEvent();

    void onVolumeDownEvent();

    void onTakieEvent();

    void onTakieMuteEvent();

    void onTakieCancelMuteEvent();

    void onTakieSwitchMuteEvent();
}
