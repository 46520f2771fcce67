package net.fennora.sytaren;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.subscribe.XmlySubscribeLayer;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

/**
 * Plays the user's QQ Music folders and Ximalaya subscriptions for the palace grid, opening their
 * pages on the grid's layer stack. Its nested classes carry each asynchronous step.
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
        QQMusicApi.getInstance(MainApplication.getInstance()).requestAuth(new QQMusicAuthListener(this, refreshLayer), 2);
    }

    /**
     * Plays the first album the user subscribed to on Ximalaya; subscribeMode shows it on the
     * subscribe page.
     */
    public void playXmlySubscribe(long uid, boolean subscribeMode) {
        MusicSource.get().getSubscribe(uid).subscribe(new SubscribeAlbumsObserver(this, subscribeMode));
    }

    /**
     * Loads the Ximalaya favourites and plays them from the first, or tells the user when there are none.
     */
    public void checkXmlyFavourite() {
        MusicSource.get().getFavourite(0).subscribe(new XmlyFavouriteObserver());
    }

    /**
     * Plays the current music list from its start after the delay.
     */
    public void playCurrentList(int delayMillis) {
        PlayFromStart play = new PlayFromStart();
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

    static class XmlyFavouriteObserver implements SingleObserver<Bundle> {

        @Override
        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable disposable) {
        }

        @Override
        public void onError(Throwable th) {
            // Errors are logged with the root's tag and then spoken as a failure prompt.
            L.e("PhonePalaceGridRoot", "getSubscribeAlbumList  onError");
            TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("获取节目失败");
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The bundle must hold a "list" entry. A non-empty list becomes the Ximalaya queue, under an
            // album of its own, and plays from its start 1000 ms later; the no-favourites prompt is
            // reached only when it is empty.
            ArrayList<AudioInfo> list = bundle.getParcelableArrayList("list");
            if (list.size() > 0) {
                PlayFromStart play = new PlayFromStart();
                play.musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                play.musicPlaying.setAudioInfoList(list, 0, false, "xmly");
                // The favourites mix albums: for "1000000001" XMLYPlayingCallback takes each track's
                // own album.
                AudioAlbum album = new AudioAlbum();
                album.setId("1000000001");
                album.setName("favourite");
                album.setSource("xmly");
                play.musicPlaying.setAudioAlbum(album);
                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(play, 1000);
                return;
            }
            TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("抱歉，当前没有收藏节目");
        }
    }

    /**
     * musicPlaying must be set before run. It plays from index 0 with tag "ASR".
     */
    static class PlayFromStart implements Runnable {

        public MusicPlaying musicPlaying;

        @Override
        public void run() {
            musicPlaying.play(0, "ASR");
        }
    }

    /**
     * Handles the QQ Music auth result for PhonePalaceGridRoot and passes refreshLayer on to the
     * folder lookup in FolderListReceiver.
     */
    static class QQMusicAuthListener implements QQMusicApi.AuthListener {
        public final PhonePalaceGridRoot root;
        public final boolean refreshLayer;

        public QQMusicAuthListener(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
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
            QQMusicApi.getInstance(MainApplication.getInstance()).getUserList(folderInfo, 0, new FolderListReceiver(root, refreshLayer), 2);
        }

        @Override
        public void onAuthError() {
            TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("QQ音乐加载失败");
        }
    }

    /**
     * Takes the folder list from getUserList and acts only on its first entry.
     */
    static class FolderListReceiver implements QQMusicApi.DataReceiveListener {
        public final PhonePalaceGridRoot root;
        public final boolean refreshLayer;

        public FolderListReceiver(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
            root = phonePalaceGridRoot;
            refreshLayer = z;
        }

        @Override
        public void onReceive(boolean z, String str) {
            List parseArray = GsonUtils.parseArray(str, new TypeToken<List<Data.FolderInfo>>() {
            }.getType());
            // A null, empty or unparseable result, or a null first entry, ends here with no prompt.
            if (parseArray != null && !parseArray.isEmpty()) {
                Data.FolderInfo folderInfo = (Data.FolderInfo) parseArray.get(0);
                if (folderInfo != null) {
                    // The folder layer is opened only when refreshLayer is set, and always before
                    // playback starts.
                    if (refreshLayer) {
                        PhonePalaceGridRoot.openFolderLayer(root, folderInfo);
                    }
                    PhonePalaceGridRoot.playFolder(root, folderInfo, refreshLayer);
                }
            }
        }
    }

    /**
     * Loads the subscribed albums, then fetches the tracks of the first one. subscribeMode is handed
     * on unchanged to AlbumTracksObserver.
     */
    static class SubscribeAlbumsObserver implements SingleObserver<List<AudioAlbum>> {
        public final PhonePalaceGridRoot root;
        public final boolean subscribeMode;

        public SubscribeAlbumsObserver(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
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
                    .subscribe(new AlbumTracksObserver(root, album, subscribeMode));
        }
    }

    /**
     * Starts playback of a fetched album and brings its list on screen.
     */
    static class AlbumTracksObserver implements SingleObserver<List<AudioInfo>> {

        public final PhonePalaceGridRoot root;

        public final AudioAlbum album;

        public final boolean subscribeMode;

        public AlbumTracksObserver(PhonePalaceGridRoot phonePalaceGridRoot, AudioAlbum audioAlbum, boolean z) {
            this.root = phonePalaceGridRoot;
            this.album = audioAlbum;
            this.subscribeMode = z;
        }

        @Override
        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable disposable) {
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
            // SubscribeAlbumsObserver.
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
}
