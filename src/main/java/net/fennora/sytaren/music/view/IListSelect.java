package net.fennora.sytaren.music.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * A page with one list of tracks as its presenter fills it.
 */
public interface IListSelect {
    void initMusicListSuccess(@Nullable List<AudioInfo> list);

    void loadMoreSuccess(@Nullable List<AudioInfo> list);

    void loadNomore();

    void refreshList(@NonNull List<AudioInfo> list, boolean isAllRefresh);

    void sortListSucess(@NonNull List<AudioInfo> list);

    void sortFailed();

    void serverError();

    void play(int position);
}
