package net.fennora.sytaren.bridge;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MusicControlEventCallback;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.group.intercom.GenerateAudioManager;
import net.fennora.sytaren.mirror.MirrorNaviCard;
import net.fennora.sytaren.music.presenter.MirrorPlayBarPresenter;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.sytaren.baidumap.utils.GroupInfoManager;
import net.sytaren.engine.map.TrtcInfoManager;

/**
 * The car's keys, loaded by EcpEventBridge (MultifunctionKeyThread hands them on, on the main
 * thread), each to what the program does for it elsewhere: the voice key as the car screen's, the
 * navigation key as the car's navigation page, the music keys to the music control's callback or,
 * without one, to the player as the play bar's buttons, back on the car's layers, the talkie keys
 * to the talk request and the group room's microphone. The car's end of playing the phone's
 * speech releases the speech players that wait for it. The mode key has nothing to do here.
 */
public class EcpEventBridgeImpl implements EcpEventBridgeInterface {

    @Nullable
    public volatile MusicControlEventCallback musicControlEventCallback;

    @Override
    public void setMusicControlEventCallback(@Nullable MusicControlEventCallback callback) {
        musicControlEventCallback = callback;
    }

    @Override
    public void onVrSpeakEnd(ECP_AUDIO_TYPE type) {
        if (type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS || type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR) {
            EngineManager.getInstance().playerBuilder.onCarVrSpeakEnd();
        }
    }

    @Override
    public void onBackEvent() {
        LayerManager.get().onBackPressed();
    }

    @Override
    public void onModeEvent() {
    }

    @Override
    public void onNavigationEvent() {
        MirrorNaviCard.performTopClick();
    }

    @Override
    public void onPlayingEvent() {
        playBar().playOrResume("ECP_EVENT");
    }

    @Override
    public void onSpeechEvent() {
        VoiceBridge.getImpl().showSpeechDialog(-1, 0, null);
    }

    @Override
    public void onMusicNextEvent(String from) {
        MusicControlEventCallback callback = musicControlEventCallback;
        if (callback != null) {
            callback.onNextEvent();
        } else {
            playBar().next(from);
        }
    }

    @Override
    public void onMusicPrevEvent(String from) {
        MusicControlEventCallback callback = musicControlEventCallback;
        if (callback != null) {
            callback.onPrevEvent();
        } else {
            playBar().prevous(from);
        }
    }

    @Override
    public void onMusicPlayPauseEvent(String from) {
        MusicControlEventCallback callback = musicControlEventCallback;
        if (callback != null) {
            callback.onPlayPauseEvent();
        } else {
            playBar().pauseOrResume(from);
        }
    }

    @Override
    public void onMusicPauseEvent() {
        playBar().pausePlayingMusic("ECP_EVENT");
    }

    @Override
    public void onVolumeUpEvent() {
        musicVolume(AudioManager.ADJUST_RAISE);
    }

    @Override
    public void onVolumeDownEvent() {
        musicVolume(AudioManager.ADJUST_LOWER);
    }

    @Override
    public void onTakieEvent() {
        ImDispatcher.get().reqSpeak(2);
    }

    @Override
    public void onTakieMuteEvent() {
        muteTalkie(true);
    }

    @Override
    public void onTakieCancelMuteEvent() {
        muteTalkie(false);
    }

    @Override
    public void onTakieSwitchMuteEvent() {
        muteTalkie(!GroupInfoManager.get().isMute());
    }

    /** A play bar's presenter without a source of its own: its buttons act on what plays. */
    private static MirrorPlayBarPresenter playBar() {
        return new MirrorPlayBarPresenter(MainApplication.getInstance(), null, false);
    }

    private static void musicVolume(int direction) {
        AudioManager am = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
    }

    /** The group room's microphone; its state is kept where the map pages read it, as their mute button keeps it. */
    private static void muteTalkie(boolean mute) {
        TrtcInfoManager.get().init();
        GenerateAudioManager.getInstance().muteAudio(mute);
    }
}
