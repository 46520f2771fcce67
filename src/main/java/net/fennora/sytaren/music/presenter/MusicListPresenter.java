package net.fennora.sytaren.music.presenter;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.view.IListSelect;
import net.fennora.sytaren.utils.L;

/**
 * Presenter of one album's track list: loads the tracks of the album from its controller (the
 * local scan for "local") and plays the one the page picks.
 */
public class MusicListPresenter {
    private static final String TAG = "MusicListPresenter";
    @Nullable
    private String controller;
    @Nullable
    private IListSelect view;
    @Nullable
    private Object pagination;

    public void setController(@Nullable String controller) {
        this.controller = controller;
    }

    public void init(Context context, IListSelect view, @Nullable AudioAlbum album) {
        this.view = view;
        L.d(TAG, "init controller:" + controller + " album:" + (album == null ? null : album.getName()));
    }

    public void setPagination(@Nullable Object pagination) {
        this.pagination = pagination;
    }

    /**
     * Reads the album's tracks; the page hears of them on the main thread.
     */
    public void initListData(@Nullable AudioAlbum album) {
        List<AudioInfo> list = null;
        if ("local".equals(controller)) {
            list = LocalMusicController.get().getAudioInfoList(album == null ? "play_all" : album.getName());
        }
        final List<AudioInfo> result = list;
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (view == null) {
                return;
            }
            if (result == null) {
                view.serverError();
            } else {
                view.initMusicListSuccess(result);
            }
        });
    }

    /**
     * Plays the list from position as the album's queue, under the album's source.
     */
    public void itemSelect(@Nullable AudioAlbum album, @Nullable List<AudioInfo> list, int position) {
        if (album == null || list == null || position < 0 || position >= list.size()) {
            return;
        }
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        musicPlaying.checkAndSetMusicType(album.getSource() == null ? controller : album.getSource());
        musicPlaying.setAudioAlbum(album);
        musicPlaying.setAudioInfoList(list, position);
        if (view != null) {
            view.play(position);
        }
    }
}
