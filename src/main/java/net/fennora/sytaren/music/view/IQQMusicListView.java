package net.fennora.sytaren.music.view;

import android.view.View;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

/**
 * A QQ Music song list page: the songs of a folder and playing them.
 */
public interface IQQMusicListView {
    void onGetItems(List<Data.Song> items);

    void onNotLogin();

    void onGetError(int errorCode);

    void onPlayError();

    void onAudioPlay(int index);

    void onClickItem(int index);

    void onSongChanged();

    void moreSetting(View view);

    void playAll();
}
