package net.fennora.sytaren.music.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.view.ClickPlayStatusListener;
import net.fennora.sytaren.music.view.IPlaying;
import net.fennora.sytaren.utils.L;

/**
 * Presenter of the now-playing page: the play bar's commands for the page's source, plus seeking,
 * play modes, the favourite of the playing track and the page's list.
 */
public class PlayingPresenter extends MirrorPlayBarPresenter {
    public static final String TAG = "PlayingPresenter";
    @Nullable
    private ClickPlayStatusListener clickStatusListener;
    private boolean qqFavourite;

    public PlayingPresenter(@NonNull Context context, @Nullable String source) {
        super(context, null, source);
    }

    /**
     * Follows playback for view; position, when it is one of the queue's (-1 only shows what
     * plays), is played unless it already plays.
     */
    public void init(Context context, IPlaying view, int position) {
        mContext = context;
        iPlaying = view;
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (position >= 0 && position < musicPlaying.playingList.size()
                && (position != musicPlaying.getCurrentPosition() || !MusicServiceManager.get().isPlaying())) {
            musicPlaying.play(position, "BTN_CLICK");
        }
        onAttachedToWindow();
        musicPlaying.setPlayingPresenter(this);
        init();
    }

    public void updatePlaySource(@Nullable String source) {
        mMusicSource = source;
    }

    @Nullable
    public String getCurrentPlaySource() {
        return getCurrentPlayingSource();
    }

    public boolean isRadioPlay() {
        return "radio".equals(getViewMusicSource());
    }

    public boolean isMusicPlaying() {
        if (isQQMusicPlay()) {
            return mQQMusicApi.isPlaying();
        }
        return isViewAndPlayingSourceSame() && MusicServiceManager.get().isPlaying();
    }

    /**
     * The track this page shows: the live one while its source plays, else the source's last.
     */
    @Nullable
    public AudioInfo getAudioInfo() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (isViewAndPlayingSourceSame()) {
            return musicPlaying.getPlayingAudioInfo();
        }
        return musicPlaying.getAudioInfoByType(getViewMusicSource());
    }

    @NonNull
    public List<AudioInfo> getPlayingList() {
        List<AudioInfo> list = MusicPlayingManager.get().getPlayingAudioInfoList();
        return isViewAndPlayingSourceSame() && list != null ? list : new ArrayList<>();
    }

    public int getPlayingPosition() {
        return MusicPlayingManager.get().getMusicPlaying().getCurrentPosition();
    }

    public long getCurrentTms() {
        return isViewAndPlayingSourceSame() ? MusicServiceManager.get().getCurrentPosition() : 0;
    }

    public int getTotalTms() {
        return isViewAndPlayingSourceSame() ? (int) MusicServiceManager.get().getDuration() : 0;
    }

    public void seekTo(long positionMs) {
        if (isViewAndPlayingSourceSame()) {
            MusicServiceManager.get().seekTo(Math.max(0, positionMs));
        }
    }

    /**
     * A press on play: pause or resume; the click listener hears whether a play started.
     */
    public void pauseOrResume(@NonNull String from, int clickType) {
        L.d(TAG, "pauseOrResume from " + from + " type " + clickType);
        pauseOrResume(from);
        if (clickStatusListener != null) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying.getPlayingAudioInfo() != null && musicPlaying.mPlayingAlbum != null) {
                clickStatusListener.clickPlaySuccess(musicPlaying.mPlayingAlbum, musicPlaying.getPlayingAudioInfo());
            } else {
                clickStatusListener.clickPlayFail();
            }
            clickStatusListener = null;
        }
    }

    public void setClickStatusListener(@Nullable ClickPlayStatusListener listener) {
        clickStatusListener = listener;
    }

    /**
     * 0 order, 1 single, 2 random.
     */
    public int getCurrentModel() {
        return MusicPlayingManager.get().getMusicPlaying().getPlayModel(getViewMusicSource()).getCode();
    }

    /**
     * Order, single, random, then order again.
     */
    public void switchNextModel() {
        MusicPlaying.MusicPlayModel next = MusicPlaying.MusicPlayModel.fromCode((getCurrentModel() + 1) % 3);
        switchModel(next);
    }

    public void switchModel(@NonNull MusicPlaying.MusicPlayModel mode) {
        if (isQQMusicPlay()) {
            qqMusicController.switchModel(mode.getCode());
            return;
        }
        MusicPlayingManager.get().getMusicPlaying().switchPlayModel(mode, true);
        MToast.show(mode.toString());
    }

    /**
     * Adds the playing track to the favourites, or takes it out (Ximalaya tracks, QQ songs).
     */
    public void addOrCancelCollection() {
        if (isQQMusicPlay()) {
            Data.Song song = QQConstant.CURRENT_PLAY_SONG;
            if (song != null) {
                ArrayList<String> mids = new ArrayList<>();
                mids.add(song.getMid());
                mQQMusicApi.setFavouriteState(!qqFavourite, mids, this, 2);
            }
            return;
        }
        AudioInfo info = getAudioInfo();
        if (info == null || TextUtils.isEmpty(info.getId())) {
            return;
        }
        boolean add = !info.is_favourite();
        (add ? MusicSource.get().addFavourite(info.getId()) : MusicSource.get().cancelFavourite(info.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateFavouriteState(add),
                        e -> MToast.show(R.string.stander_network_avoid));
    }

    /**
     * The playing track is (no longer) a favourite: it and the page follow.
     */
    public void updateFavouriteState(boolean favourite) {
        qqFavourite = favourite;
        AudioInfo info = getAudioInfo();
        if (info != null && !isQQMusicPlay()) {
            info.setIs_favourite(favourite);
        }
        if (iPlaying != null) {
            iPlaying.updateIsFavi(favourite);
        }
    }

    /**
     * A download finished: the page's list redraws.
     */
    public void refreshDownloadList() {
        if (iPlaying != null) {
            iPlaying.onlyRefreshList(getPlayingList());
        }
    }

    public void onSongChanged(@Nullable Data.Song song, boolean refresh) {
        if (refresh || song != QQConstant.CURRENT_PLAY_SONG) {
            onSongChanged(song);
        }
    }

    public void destroy() {
        onDestroy();
        onDetachedFromWindow();
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        musicPlaying.setPlayingPresenter(null);
        iPlaying = null;
    }
}
