package net.fennora.sytaren.music.view;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;

/**
 * What the music player tells the views and presenters that follow it.
 */
public interface PlayingCallBack {
    void requestAlbum(String albumId);

    void onlyRefreshList(List<AudioInfo> audioInfoList);

    void clearAllPlayingStatus();

    void playingModel(MusicPlaying.MusicPlayModel model, String from);

    void playingBegin(AudioAlbum album, AudioInfo audioInfo);

    void playingLength(long length);

    void playingLastLength(long lastLength);

    void playingPause(boolean isUser);

    void playingPosition(int position);

    void playingProgress(long progress, int position);

    void playingLastProgress(long lastProgress, int position);

    void playingBufferProgress(int bufferProgress);

    void playingResume();

    void onHlsException();

    /**
     * Asked to report what plays now (e.g. to the car); most followers have nothing to add.
     */
    default void playingInfo() {
    }

    /**
     * The list reached its last item while playing in order.
     */
    default void playMaxDeep(String title, String singer) {
    }
}
