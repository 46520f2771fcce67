package net.fennora.sytaren.music.view;

import com.tencent.qqmusic.third.api.contract.Data;

/**
 * The QQ Music rank page: the rank folders as they load, and clicks on them.
 */
public interface IQQMusicRankView {
    void onGetFolderInfo(Data.FolderInfo info);

    void onEmpty();

    void onApiError(int error);

    void onClickItem(Data.FolderInfo info);

    void onLoadFinish();
}
