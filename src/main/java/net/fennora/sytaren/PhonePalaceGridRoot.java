package net.fennora.sytaren;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * Plays the user's QQ Music folders and Ximalaya subscriptions for the palace grid, opening their
 * pages on the grid's layer stack. $8, $9 and $11-$15 carry each asynchronous step.
 */
public class PhonePalaceGridRoot {
    @NonNull
    private final LayerManagerImpl palaceGridView;

    public PhonePalaceGridRoot(@NonNull LayerManagerImpl palaceGridView) {
        this.palaceGridView = palaceGridView;
    }

    @NonNull
    static LayerManagerImpl getPalaceGridView(@NonNull PhonePalaceGridRoot root) {
        return root.palaceGridView;
    }

    /**
     * Plays the user's first QQ Music folder after authorisation; refreshLayer also opens it.
     */
    public void playQQMusicFolder(boolean refreshLayer) {
        QQMusicApi.getInstance(MainApplication.getInstance()).requestAuth(new PhonePalaceGridRoot$11(this, refreshLayer), 2);
    }

    /**
     * Plays the first album the user subscribed to on Ximalaya; subscribeMode shows it on the
     * subscribe page.
     */
    public void playXmlySubscribe(long uid, boolean subscribeMode) {
        MusicSource.get().getSubscribe(uid).subscribe(new PhonePalaceGridRoot$14(this, subscribeMode));
    }

    /**
     * Loads the Ximalaya favourites and tells the user when there are none.
     */
    public void checkXmlyFavourite() {
        MusicSource.get().getFavourite(0).subscribe(new PhonePalaceGridRoot$8());
    }

    /**
     * Plays the current music list from its start after the delay.
     */
    public void playCurrentList(int delayMillis) {
        PhonePalaceGridRoot$9 play = new PhonePalaceGridRoot$9();
        play.musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(play, delayMillis);
    }

    static void openFolderLayer(@NonNull PhonePalaceGridRoot root, @NonNull Data.FolderInfo folderInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("id", folderInfo.getId());
        bundle.putInt("type", folderInfo.getType());
        bundle.putString("title", folderInfo.getMainTitle());
        bundle.putInt(QQMusicFragmentLayer.KEY_PAGE, QQMusicFragmentLayer.DEFAULT_PAGE_FAVOR);
        root.palaceGridView.replaceAll(new QQMusicFragmentLayer(), bundle);
    }

    /**
     * Plays the folder's songs from the first; an empty folder is told to the user.
     */
    static void playFolder(@NonNull PhonePalaceGridRoot root, @NonNull Data.FolderInfo folderInfo, boolean refreshLayer) {
        QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
        api.getNormalList(folderInfo, 0, (isSong, json) -> {
            List<Data.Song> songs = GsonUtils.parseArray(json, new TypeToken<List<Data.Song>>() {
            }.getType());
            if (songs == null || songs.isEmpty()) {
                TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("抱歉，当前没有收藏歌曲");
                return;
            }
            api.playSongAtIndex("ASR", songs, 0, null, 2);
        }, 2);
    }
}
