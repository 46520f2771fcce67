package net.fennora.sytaren.music.view;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;

/**
 * A player follower that ignores every event by default; users override only the events they
 * follow.
 */
public abstract class SafePlayingCallBack implements PlayingCallBack {

    @Override
    public void requestAlbum(String albumId) {
    }

    @Override
    public void onlyRefreshList(List<AudioInfo> audioInfoList) {
    }

    @Override
    public void clearAllPlayingStatus() {
    }

    @Override
    public void playingModel(MusicPlaying.MusicPlayModel model, String from) {
    }

    @Override
    public void playingBegin(AudioAlbum album, AudioInfo audioInfo) {
    }

    @Override
    public void playingLength(long length) {
    }

    @Override
    public void playingLastLength(long lastLength) {
    }

    @Override
    public void playingPause(boolean isUser) {
    }

    @Override
    public void playingPosition(int position) {
    }

    @Override
    public void playingProgress(long progress, int position) {
    }

    @Override
    public void playingLastProgress(long lastProgress, int position) {
    }

    @Override
    public void playingBufferProgress(int bufferProgress) {
    }

    @Override
    public void playingResume() {
    }

    @Override
    public void onHlsException() {
    }
}
