package net.fennora.sytaren.ec.music;

import androidx.annotation.NonNull;

/**
 * Play state of the current music, as MusicControlManager reports it.
 */
public interface MusicInfoStatusCallback {

    void onPlay(@NonNull MusicInfo musicInfo);

    void onPause(@NonNull MusicInfo musicInfo);

    void onPlayListEmpty();
}
