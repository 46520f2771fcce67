package net.fennora.sytaren;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.speech.presenter.TTSPresenter;

/**
 * Loads the subscribed albums, then fetches the tracks of the first one. subscribeMode is handed
 * on unchanged to $15.
 */
class PhonePalaceGridRoot$14 implements SingleObserver<List<AudioAlbum>> {
    public final PhonePalaceGridRoot root;
    public final boolean subscribeMode;

    public PhonePalaceGridRoot$14(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
        root = phonePalaceGridRoot;
        subscribeMode = z;
    }

    /**
     * The disposable is not kept, so nothing here cancels the request.
     */
    @Override
    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable disposable) {
    }

    @Override
    public void onError(Throwable th) {
        TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("获取节目失败");
    }

    @Override
    public void onSuccess(@NonNull List<AudioAlbum> list) {
        // An empty album list gives a spoken prompt and stops before any track request.
        if (list.size() <= 0) {
            TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("抱歉，订阅节目没有可播放的内容");
            return;
        }
        // Only the first album is used. Its tracks are requested from offset 0, 20 at a time. The
        // sort order defaults to "asc" when nothing is stored.
        AudioAlbum album = list.get(0);
        // load the first page of tracks in the album's saved sort order
        MusicSource.get()
                .getTracks(album.getId(), 0, 20,
                        SpMusicUtil.getString(MainApplication.getInstance(), album.getId() + "ALBUM_LIST_MODE", "asc"))
                .subscribe(new PhonePalaceGridRoot$15(root, album, subscribeMode));
    }
}
