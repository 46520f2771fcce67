package net.fennora.sytaren.music.speech.dispatcher;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Music commands while no source is chosen: the player carries them out on whatever it holds.
 */
public class DefaultMusicDispatcher extends BaseMusicDispatcher {

    public DefaultMusicDispatcher(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        return false;
    }

    @Override
    public boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        return false;
    }

    @NonNull
    @Override
    public String getMusicType() {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        return playing == null || playing.getCurrentMusicType() == null ? "" : playing.getCurrentMusicType();
    }

    @Override
    public void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
        pauseCarResumeIfNeed(model);
    }

    @Override
    public boolean dispatchMvwException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    @Override
    public boolean dispatchMvwPlayMusicException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    @Override
    public void play(@NonNull MusicSpeechModel model) {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing != null) {
            playing.playResume("ASR");
        }
    }
}
