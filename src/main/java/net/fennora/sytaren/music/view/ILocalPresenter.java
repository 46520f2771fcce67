package net.fennora.sytaren.music.view;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * Presenter of the local music page: scans the device and plays what the page picks.
 */
public interface ILocalPresenter {
    void init(Context context, @NonNull ILocal iLocal);

    void getLocalAudioAlbum();

    void againGetLocalAudioAlbum(Context context);

    List<AudioInfo> getAudioInfos(String albumName);

    void playAudio(@NonNull AudioAlbum audioAlbum, List<AudioInfo> audioInfoList, int index);

    void playAlbum(@NonNull AudioAlbum audioAlbum);

    void playAllAlbum();

    void updateMusicPlayingFragment();

    void destroy();
}
