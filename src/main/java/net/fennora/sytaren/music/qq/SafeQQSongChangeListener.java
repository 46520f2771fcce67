package net.fennora.sytaren.music.qq;

import com.tencent.qqmusic.third.api.contract.Data;

/**
 * A QQ Music song-change listener that ignores every event by default; users override only the
 * events they follow.
 */
public abstract class SafeQQSongChangeListener implements QQMusicApi.SongChangeListener {

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onPlayModeChanged(int playMode) {
    }

    @Override
    public void onSongChanged(Data.Song song) {
    }

    @Override
    public void onSongPlayError() {
    }

    @Override
    public void onStateChanged(int state) {
    }
}
