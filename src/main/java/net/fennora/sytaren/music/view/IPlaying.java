package net.fennora.sytaren.music.view;

import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;

/**
 * A view that shows what plays (the play bar, the now-playing page), driven by its presenter
 * from the app's player and from QQ Music.
 */
public interface IPlaying {
    void initSuccess();

    boolean isActive();

    void pause(boolean isFirstLoad);

    void resume();

    void playingInfo(boolean isDefaultCover);

    void playingTotalLength(long totalLength);

    void playingProgress(long position, int percent);

    void playingBufferProgress(int bufferPercent);

    void playingModel(MusicPlaying.MusicPlayModel model, String source);

    void playingPosition(int position);

    void clearAllStatus();

    void refreshList(List<AudioInfo> audioInfoList);

    void onlyRefreshList(List<AudioInfo> audioInfoList);

    void setLoadingMoreList(int position);

    void loadNoMore(int position);

    void updateIsFavi(boolean isFavi);

    void updatePlayingListSuccess();

    void serverError();

    void onError(String message);

    void onExecuteError(String action, int errorCode);

    void onHlsException();

    void onTimerSchedule();

    void onPlayListChanged();

    void onPlayModeChanged(int mode);

    void onPlayNewSong();

    void onCurrentTimeGet(int currentSecond);

    void onTotalTimeGet(int totalSecond);

    void onSongChanged(@Nullable Data.Song song);

    void onStateChanged(int playState);

    void onDisconnect();

    /**
     * The list reached its last item while playing in order.
     */
    default void playMaxDeep(String title, String singer) {
    }
}
