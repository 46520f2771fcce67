package net.fennora.sytaren;

import com.tencent.qqmusic.third.api.contract.Data;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.speech.presenter.TTSPresenter;

/**
 * Handles the QQ Music auth result for PhonePalaceGridRoot and passes refreshLayer on to the
 * folder lookup in $12.
 */
class PhonePalaceGridRoot$11 implements QQMusicApi.AuthListener {
    public final PhonePalaceGridRoot root;
    public final boolean refreshLayer;

    public PhonePalaceGridRoot$11(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
        root = phonePalaceGridRoot;
        refreshLayer = z;
    }

    @Override
    public void onSuccess() {
        // Auth can succeed while the API handle is still null; in that case only a spoken prompt
        // is given and nothing is requested.
        if (QQMusicApi.getInstance(MainApplication.getInstance()).getIqqMusicApi() == null) {
            TTSPresenter.getPresenter(MainApplication.getInstance()).directionSpeak("QQ音乐未同步");
            return;
        }
        Data.FolderInfo folderInfo = new Data.FolderInfo();
        // The empty id and type 1 are passed to getUserList as they are.
        folderInfo.setId("");
        folderInfo.setType(1);
        QQMusicApi.getInstance(MainApplication.getInstance()).getUserList(folderInfo, 0, new PhonePalaceGridRoot$12(root, refreshLayer), 2);
    }

    @Override
    public void onAuthError() {
        TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("QQ音乐加载失败");
    }
}
