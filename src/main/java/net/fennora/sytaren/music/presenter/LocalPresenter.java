/*
 * Loads the local music library for a view and passes play requests to the shared player. Loading
 * runs on the pool thread: the local controller is cleared and its album and song lists re-read,
 * and on the first call for each app version code a media scan is also started. The lists are
 * delivered to the view on the main thread. When a scan ends, ScanListener reloads both lists and
 * repeats the same delivery. Each play method marks the player as "local" before giving it an
 * album and its songs, so init must set the view before results can be shown.
 */
package net.fennora.sytaren.music.presenter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.utils.ScanUtils;
import net.fennora.sytaren.music.view.ILocal;
import net.fennora.sytaren.music.view.ILocalPresenter;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 本地音乐向Model层请求数据，并将数据返回给View层
 */
public class LocalPresenter implements ILocalPresenter {
    public static final String TAG = "LocalPresenter";
    @Nullable
    public ILocal iLocal;
    @Nullable
    public Context mContext;
    /**
     * Given to ScanUtils each time a scan starts, by both getLocalAudioAlbum and
     * againGetLocalAudioAlbum.
     */
    @Nullable
    public ScanListener mScanListener = new ScanListener(this);

    /**
     * Holds the presenter through a WeakReference, so a scanner that keeps this listener does not
     * keep the presenter reachable.
     */
    public static class ScanListener implements ScanUtils.ScanListener {
        @NonNull
        public final WeakReference<LocalPresenter> mLocalPresenter;
        public ScanListener(LocalPresenter localPresenter) {
            mLocalPresenter = new WeakReference<>(localPresenter);
        }

        @Override
        public void scanFinish() {
            final LocalPresenter localPresenter = mLocalPresenter.get();
            // The presenter has already been collected, so there is no view to report to.
            if (localPresenter == null) {
                L.e(TAG, "scanFinish() return because localPresenter null");
                return;
            }
            // Both lists are read on the calling thread, and only the delivery moves to the main
            // thread.
            final List<AudioAlbum> audioAlbumList = LocalMusicController.get().againGetAudioAlbumList();
            final List<AudioInfo> audioInfoList = LocalMusicController.get().getAudioInfoList("play_all");
            CBThreadPoolExecutor.runOnMainThread(() -> {
                try {
                    L.d(TAG, "scanFinish() iLocal:" + localPresenter.iLocal);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
                // The presenter may be destroyed between posting and running, which nulls iLocal.
                if(localPresenter.iLocal != null){
                    // Success needs at least one album and at least one song in the "play_all"
                    // list; anything else is an error.
                    if (audioAlbumList.size() > 0 && audioInfoList != null && audioInfoList.size() > 0) {
                        //扫描成功
                        localPresenter.iLocal.getLocalInfoSuccess(audioAlbumList, audioInfoList);
                        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                        if (musicPlaying != null && TextUtils.equals(musicPlaying.getCurrentMusicType(), "local")) {
                            musicPlaying.setAudioInfoList(audioInfoList);
                        }
                    } else {
                        //为空
                        localPresenter.iLocal.getLocalInfoError(-1,"");
                        // Unlike the error branch in getLocalAudioAlbum, a scan with no results
                        // also clears the controller's cached data.
                        LocalMusicController.get().clearLocal();
                    }
                }
            });
        }
    }

    /**
     * 保存Context和回调
     *
     * @param context 上下文
     * @param ILocal  回调
     */
    @Override
    public void init(final Context context, @NonNull final ILocal ILocal) {
        // Stores both values, then calls initSuccess straight away on the calling thread.
        mContext = context;
        iLocal = ILocal;
        L.d(TAG, "init() context:" + context + " iLocal:" + iLocal);
        ILocal.initSuccess();
    }


    /**
     * 获取本地音乐
     */
    @Override
    public void getLocalAudioAlbum() {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            final Application application = MainApplication.getInstance();
            // Clearing first makes the next two reads rebuild the lists, not return stale cached
            // ones.
            LocalMusicController.get().clearLocal();//清空数据源
            final List<AudioAlbum> audioAlbumList = LocalMusicController.get().getAudioAlbumList();
            final List<AudioInfo> audioInfoList = LocalMusicController.get().getAudioInfoList("play_all");
            // The flag key includes the version code, so with version code 12 the key is
            // "MediaScanner12" and each new version scans once.
            boolean finished = SpUtil.getBoolean(application, "MediaScanner" + AppUtil.getAppVersionCode(), false);
            if (!finished) {
                // The flag is saved before the scan starts, so a later call in the same version
                // does not start a second scan.
                SpUtil.put(application, "MediaScanner" + AppUtil.getAppVersionCode(), true);//没扫描的话扫一次
                ScanUtils.get().setListener(mScanListener);
                ScanUtils.get().init(application, false);
            }
            //无播放记录时初始化本地播放列表
            if (TextUtils.isEmpty(SpMusicUtil.getString(application, "SP_PLAYING_INFO", null))) {
                MusicUtils.checkInitLocalAudioList();
            }
            // These are the lists read before any scan began; scan results arrive later through
            // mScanListener.
            CBThreadPoolExecutor.runOnMainThread(() -> {
                L.d(TAG, "getLocalAudioAlbum() iLocal:" + iLocal);
                if (iLocal != null) {
                    if (audioAlbumList != null && audioAlbumList.size() > 0 && audioInfoList != null && audioInfoList.size() > 0) {
                        //扫描成功
                        iLocal.getLocalInfoSuccess(audioAlbumList, audioInfoList);
                        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                        // The player's list is replaced only when it is playing local music, so
                        // its list matches what the view shows.
                        if (musicPlaying != null && TextUtils.equals(musicPlaying.getCurrentMusicType(), "local")) {
                            musicPlaying.setAudioInfoList(audioInfoList);
                        }
                    } else {
                        //为空
                        iLocal.getLocalInfoError(-1,"");
                    }
                }
            });
        });
    }

    //再次扫描
    @Override
    public void againGetLocalAudioAlbum(final Context context) {
        // Always rescans, ignoring the once-per-version flag, and results come back through
        // scanFinish.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            ScanUtils.get().setListener(mScanListener);
            ScanUtils.get().init(context,true);
        });
    }

    /**
     * 根据专辑名获取歌曲列表
     *
     * @param albumName 专辑名
     * @return 歌曲列表
     */
    @Nullable
    @Override
    public List<AudioInfo> getAudioInfos(final String albumName) {
        // "play_all" as the album name returns the full song list used elsewhere in this class.
        return LocalMusicController.get().getAudioInfoList(albumName);
    }

    /**
     * 播放指定歌曲
     *
     * @param audioAlbum   音频系列
     * @param audioInfoList 歌曲列表
     * @param index         指定歌曲序号
     */
    @Override
    public void playAudio(@NonNull final AudioAlbum audioAlbum, List<AudioInfo> audioInfoList, int index) {
        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            // The music type is set before the album and list so the player treats them as local.
            musicPlaying.checkAndSetMusicType("local");
            musicPlaying.setAudioAlbum(audioAlbum);
            musicPlaying.setAudioInfoList(audioInfoList, index);
            if (iLocal != null) {
                iLocal.playSuccess(index);
            }
        }
    }


    /**
     * 播放专辑
     *
     * @param audioAlbum 音频系列
     */
    @Override
    public void playAlbum(@NonNull final AudioAlbum audioAlbum) {
        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.checkAndSetMusicType("local");
            musicPlaying.setAudioAlbum(audioAlbum);
            // Songs come from the controller by album name, and playback starts at the first one.
            musicPlaying.setAudioInfoList(getAudioInfos(audioAlbum.getName()), 0);
            if (iLocal != null) {
                iLocal.playSuccess(0);
            }
        }
    }

    @Override
    public void playAllAlbum() {
        // A synthetic album whose name, "play_all", is the key for the full local list.
        final AudioAlbum audioAlbum  = new AudioAlbum();
        audioAlbum.setName("play_all");
        audioAlbum.setSource("local");
        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.checkAndSetMusicType("local");
            musicPlaying.setAudioAlbum(audioAlbum);
            musicPlaying.setAudioInfoList(getAudioInfos(audioAlbum.getName()), 0);
            if (iLocal != null) {
                iLocal.playSuccess(0);
            }
        }
    }

    /**
     * 当前为本地音乐时重置播放状态
     */
    @Override
    public void updateMusicPlayingFragment() {
        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            // Compared case-insensitively; the player is reset only if it is playing local music.
            if (!"local".equalsIgnoreCase(musicPlaying.getCurrentMusicType())) {
                return;
            }
            musicPlaying.reset();//重置
        }
    }

    @Override
    public void destroy() {
        // Nulling iLocal makes pending main-thread deliveries skip the view.
        iLocal = null;
        mScanListener = null;
    }
}
