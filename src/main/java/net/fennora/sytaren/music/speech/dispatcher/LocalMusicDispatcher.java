package net.fennora.sytaren.music.speech.dispatcher;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.SpeechMusicUtils;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.PermissionCheck;

/**
 * Music commands for the phone's own audio files (type "local").
 */
public class LocalMusicDispatcher extends BaseMusicDispatcher {
    private static LocalMusicDispatcher sInstance;

    public static synchronized LocalMusicDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new LocalMusicDispatcher(MainApplication.getInstance());
        }
        return sInstance;
    }

    private LocalMusicDispatcher(@NonNull Context context) {
        super(context);
    }

    /** The local tracks whose title or artist holds the spoken name or singer become the query. */
    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        List<AudioInfo> found = new ArrayList<>();
        for (AudioInfo info : LocalMusicController.get().getAudioInfoList(LocalMusicController.PLAY_ALL)) {
            boolean byName = !TextUtils.isEmpty(songName) && info.getTitle() != null && info.getTitle().contains(songName);
            boolean bySinger = !TextUtils.isEmpty(titile) && info.getArtist() != null && info.getArtist().contains(titile);
            if (byName || bySinger) {
                found.add(info);
            }
        }
        if (found.isEmpty()) {
            return false;
        }
        AudioAlbum album = new AudioAlbum();
        album.setName(LocalMusicController.PLAY_ALL);
        album.setSource("local");
        model.setAudioAlbum(album);
        model.setAudioInfoList(found);
        model.setPlayingPosition(0);
        model.setSourceAction(0);
        // 11: the query plays as local music (55 is QQ Music's)
        model.setType(11);
        model.setMusicaction(MusicSpeechModel.MUSICACTION.QUERY);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
        return true;
    }

    @Override
    public boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (disPatchPermissionException(result, model)) {
            return true;
        }
        if (!SpeechMusicUtils.isHaveLocalMusic()) {
            result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
            result.ttsString = mContext.getString(R.string.speech_music_no_local);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
            return true;
        }
        return false;
    }

    /** Without the storage permission the local files can't be read: ask for it instead. */
    public boolean disPatchPermissionException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull MusicSpeechModel model) {
        if (PermissionCheck.checkPermissionGrant(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = mContext.getString(R.string.speech_music_open_sdcard_permission);
        model.setMusicaction(MusicSpeechModel.MUSICACTION.SDCARD_PERMISSION);
        return true;
    }

    @NonNull
    @Override
    public String getMusicType() {
        return "local";
    }

    @Override
    public void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (dispatchPlayException(result, srData, model)) {
            return;
        }
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        model.setSourceAction(0);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
        pauseCarResumeIfNeed(model);
    }

    @Override
    public boolean dispatchMvwException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return disPatchPermissionException(result, model);
    }

    @Override
    public boolean dispatchMvwPlayMusicException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return disPatchPermissionException(result, model);
    }

    @Override
    public void play(@NonNull MusicSpeechModel model) {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing == null) {
            return;
        }
        playing.checkAndSetMusicType("local");
        if (playing.getAudioInfoList().isEmpty()) {
            playing.setAudioInfoList(LocalMusicController.get().getAudioInfoList(LocalMusicController.PLAY_ALL), 0, true, "local");
        } else {
            playing.playResume("ASR");
        }
    }
}
