package net.fennora.sytaren.music.view;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

/**
 * The QQ Music search page: results, search history and playing from them.
 */
public interface IQQMusicSearchView {
    void onGetItems(List<Data.Song> list);

    void onNetworkError();

    void onClickItem(int position);

    void onClickHistoryItem(int position);

    void onAudioPlay(int index);

    void onClearHistory();

    void onPlayError();

    void onSongChanged();
}
