package net.fennora.sytaren;

import android.os.Bundle;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.subscribe.XmlySubscribeLayer;
import net.fennora.sytaren.speech.presenter.TTSPresenter;

/**
 * Starts playback of a fetched album and brings its list on screen.
 */
class PhonePalaceGridRoot$15 implements SingleObserver<List<AudioInfo>> {

    public final PhonePalaceGridRoot root;

    public final AudioAlbum album;

    public final boolean subscribeMode;

    public PhonePalaceGridRoot$15(PhonePalaceGridRoot phonePalaceGridRoot, AudioAlbum audioAlbum, boolean z) {
        this.root = phonePalaceGridRoot;
        this.album = audioAlbum;
        this.subscribeMode = z;
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
    }

    @Override
    public void onError(Throwable th) {
        TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("获取节目失败");
    }

    @Override
    public void onSuccess(@androidx.annotation.NonNull List<AudioInfo> list) {
        // An empty track list gives a prompt and leaves the current playback untouched.
        if (list.size() <= 0) {
            TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("抱歉，订阅节目没有可播放的内容");
            return;
        }
        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // The type, album and list are set before the delayed play call, so that call starts this
        // list at index 0.
        musicPlaying.checkAndSetMusicType("xmly");
        musicPlaying.setAudioAlbum(this.album);
        musicPlaying.setAudioInfoList(list, 0);
        // Playback starts 1000 ms later on the pool thread, not at once. The layer changes below
        // run first.
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(new Runnable() {
            @Override
            public void run() {
                musicPlaying.play(0, "ASR");
            }
        }, 1000);
        // Stores an empty list-mode string under this shared key, not the per-album key read in
        // $14.
        SpMusicUtil.put(MainApplication.getInstance(), "ALBUM_XMLY_LIST_MODE", "");
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putBoolean("need_refresh", true);
        bundle.putSerializable("album", this.album);
        // In subscribe mode the top layer, apart from speech, must be an XmlyMusicFragmentLayer;
        // any other type makes this cast throw.
        if (this.subscribeMode) {
            XmlyMusicFragmentLayer xmlyMusicFragmentLayer = (XmlyMusicFragmentLayer) PhonePalaceGridRoot.getPalaceGridView(root).getTopExcludeSpeech();
            // If the subscribe layer is already on top, its data is reloaded instead of stacking a
            // second copy.
            if (xmlyMusicFragmentLayer.getFragmentLayerManager().getTop() instanceof XmlySubscribeLayer) {
                ((XmlySubscribeLayer) xmlyMusicFragmentLayer.getFragmentLayerManager().getTop()).initData();
            } else {
                xmlyMusicFragmentLayer.getFragmentLayerManager().add(new XmlySubscribeLayer(), bundle);
            }
        } else {
            // Outside subscribe mode the screen changes only when one of these four music layers
            // is on top. With any other top layer, playback still starts but the view stays as it
            // is.
            Layer top = PhonePalaceGridRoot.getPalaceGridView(root).getTop();
            if ((top instanceof QQMusicFragmentLayer) || (top instanceof MusicPlayingLayer) || (top instanceof LocalMusicFragmentLayer) || (top instanceof RadioMusicFragmentLayer)) {
                bundle.putInt(XmlyMusicFragmentLayer.KEY_PAGE, XmlyMusicFragmentLayer.DEFAULT_PAGE_SUBSCRIBE);
                PhonePalaceGridRoot.getPalaceGridView(root).replaceAll(new XmlyMusicFragmentLayer(), bundle);
            }
        }
    }
}
