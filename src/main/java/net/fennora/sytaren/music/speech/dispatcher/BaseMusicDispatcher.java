package net.fennora.sytaren.music.speech.dispatcher;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * One music source (local, QQ, Ximalaya, radio) as SlaverNewMusic routes voice commands to it: the
 * dispatcher fills the shared model (action, source bits) and the result (code, TTS); the slaver's
 * doAction then plays from the model.
 */
public abstract class BaseMusicDispatcher {
    @NonNull
    public final Context mContext;

    public BaseMusicDispatcher(@NonNull Context context) {
        mContext = context;
    }

    public abstract boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result);

    public abstract boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model);

    /** The MusicPlaying type this source plays as ("local", "qplay", "xmly", "radio"). */
    @NonNull
    public abstract String getMusicType();

    public abstract void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model);

    public abstract boolean dispatchMvwException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model);

    public abstract boolean dispatchMvwPlayMusicException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model);

    /** Plays what the model asks for, after the voice session ends. */
    public abstract void play(@NonNull MusicSpeechModel model);

    /** What is said before a command is carried out. */
    public String getExecutableString() {
        return mContext.getString(R.string.speech_music_executable);
    }

    /** True when this source is the one the player holds now. */
    public boolean matchFocus() {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        return playing != null && getMusicType().equalsIgnoreCase(playing.getCurrentMusicType());
    }

    /**
     * A play command takes the sound from the music the car (or the QQ Music app) was playing, so
     * that music is not resumed when the voice session ends.
     */
    public void pauseCarResumeIfNeed(@NonNull MusicSpeechModel model) {
        if (model.getMusicaction() == MusicSpeechModel.MUSICACTION.PLAY && MusicPlayerStatusManager.isOriginalPlaying()) {
            MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
        }
    }

    /** A wake-free "play" word: play this source. */
    public void dispatchPlayByMvW(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String command, @NonNull MusicSpeechModel model) {
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = "";
        pauseCarResumeIfNeed(model);
    }

    /** A wake-free "go on playing" word: resume this source. */
    public void dispatchPlayContinueByMvW(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String command, @NonNull MusicSpeechModel model) {
        dispatchPlayByMvW(result, command, model);
    }

    /** @param isNext 1 previous, 2 next */
    public void dispatchPlayNextOrPreByMvW(@NonNull SlaverNewMusic.SlaverMusicResult result, int isNext, @NonNull MusicSpeechModel model) {
        model.setMusicaction(isNext == 2 ? MusicSpeechModel.MUSICACTION.NEXT : MusicSpeechModel.MUSICACTION.PREV);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = "";
    }

    /** "Close the music": this source stops. */
    public void close() {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing != null && matchFocus()) {
            playing.playPause("ASR");
        }
    }

    /** "Add this song to my favourites": said now, carried out by the slaver's doAction. */
    public void dispatchFavorMusic(@NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
    }

    public void dispatchUnFavorMusic(@NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        dispatchFavorMusic(model, result);
    }
}
