package net.fennora.sytaren.music.view;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * The local music page as its presenter drives it: scan results and what started playing.
 */
public interface ILocal {
    void initSuccess();

    void getLocalInfoError(int code, String message);

    void getLocalInfoSuccess(@NonNull List<AudioAlbum> zipAlbums, @NonNull List<AudioInfo> audioInfos);

    List<AudioInfo> getAlbumInfosByAlbum(String album);

    void playSuccess(int index);
}
