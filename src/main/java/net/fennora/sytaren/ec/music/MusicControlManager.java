/*
 * Tracks which music source currently owns playback, either the app's local player (source
 * "net.fennora") or an app running under VMBridge (its package name), and routes play, pause,
 * next, previous and car sync to that source. The single musicInfo field is written by local
 * player callbacks, VM music callbacks and app-state handlers, and read by the control methods and
 * car events. resolveMusicInfo is called before each read so that active local qplay playback
 * takes the source back from a VM app. init registers the local, VM and send-source callbacks and
 * destroy removes the local and VM ones. initMusicInfo loads local media on a pool thread and
 * applies results on the main thread.
 */
package net.fennora.sytaren.ec.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.EcpEventBridge;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.SendMusicInfoManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MusicControlEventCallback;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mirror.vm.VmAppListStatusCallback;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.utils.CBMusicUtils;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.utils.ScanUtils;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NOTIFY_MUSIC_INFO_COVER;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.AppIconCacheContainer;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class MusicControlManager implements IMusicControlManager {

    private static final String TAG = "MusicControlManager";
    /**
     * Current source record, null until first set; sources "net.fennora" means the local player,
     * any other value is compared with package names in onUnInstallAppState and onVmAppStoped. It
     * is replaced whole by setCurrentMusicInfo or resolveMusicInfo, never edited in place here.
     */
    private MusicInfo musicInfo;
    /**
     * Non-null while registered with the local player; init checks it so a second init does not
     * register twice, and destroy clears it.
     */
    private PlayingCallBack playingCallBack;

    /**
     * Registered in init and removed in destroy; its only override defers to the base class.
     */
    private VmAppListStatusCallback vmAppListStatusCallback = new VmAppListStatusCallback() {
        @Override
        public void onVmPowerOn(List<VMBridge.InstallAppInfo> result) {
            super.onVmPowerOn(result);
        }
    };

    /**
     * UI listener; setting it also turns car control events on or off in setMusicInfoCallback, and
     * every use is null-guarded.
     */
    @Nullable
    private MusicInfoStatusCallback musicInfoStatusCallback;

    /**
     * Works in two steps: first, if a listener is set and the local player has a track, reports it
     * as playing or paused from MusicServiceManager; second, after resolveMusicInfo, replaces
     * musicInfo with the local track only when no source is known or the local player already owns
     * it. A VM source is left in place, so a local change then only reaches the listener.
     */
    private void refreshLocalMusicInfo(String from) {
        L.d(TAG, "refreshLocalMusicInfo: from=" + from);

        if (musicInfoStatusCallback != null) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                AudioInfo playingAudioInfo = musicPlaying.getPlayingAudioInfo();
                if (playingAudioInfo != null) {
                    // This local shadows the field; the first step never changes the recorded
                    // source.
                    MusicInfo musicInfo = convertAudioInfo(playingAudioInfo);
                    L.d(TAG, "refreshPhoneMusicInfo: " + musicInfo);
                    if (MusicServiceManager.get().isPlaying()) {
                        musicInfoStatusCallback.onPlay(musicInfo);
                    } else {
                        musicInfoStatusCallback.onPause(musicInfo);
                    }
                }
            }
        }

        // Resolving first applies the qplay reclaim before the source is tested below.
        resolveMusicInfo();
        if (musicInfo == null || musicInfo.getSources().equals("net.fennora")) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                AudioInfo audioInfo = musicPlaying.getPlayingAudioInfo();
                if (audioInfo != null) {
                    setCurrentMusicInfo(convertAudioInfo(audioInfo), "refreshLocalMusicInfo");
                    L.d(TAG, "refreshLocalMusicInfo: " + musicInfo.getTitle());
                }
            }
        }
    }

    /**
     * Registered with the local player in init; only begin, resume, pause and info events do work,
     * the others are empty.
     */
    public class PlayingCallBack implements net.fennora.sytaren.music.view.PlayingCallBack {

        private PlayingCallBack() {
        }

        @Override
        public void playingBegin(AudioAlbum musicAlbum, AudioInfo audioInfo) {
            L.d(TAG, "playingBegin() ->>> isPlaying:" + MusicServiceManager.get().isPlaying());
            // changeMusicLocalSources then sets the local track without checking the current
            // source, so starting local playback takes the source from any VM app.
            refreshLocalMusicInfo("playingBegin");
            changeMusicLocalSources("playingBegin");
        }

        @Override
        public void playingProgress(long current, int progress) {

        }

        @Override
        public void playingLastProgress(long lastProgress, int lastPosition) {

        }

        @Override
        public void onlyRefreshList(List<AudioInfo> audioInfoList) {

        }

        @Override
        public void playingResume() {
            L.d(TAG, "playingResume() ->>>");
            // Resume and pause only refresh, which switches to the local track only when no source
            // is set or the local player already owns it.
            refreshLocalMusicInfo("playingResume");
        }

        @Override
        public void playingPause(boolean goAudioFocus) {
            refreshLocalMusicInfo("playingPause");
        }

        @Override
        public void playingBufferProgress(int progress) {

        }

        @Override
        public void playingLength(long length) {

        }

        @Override
        public void playingLastLength(long length) {

        }

        @Override
        public void requestAlbum(String time) {

        }

        @Override
        public void playingModel(MusicPlaying.MusicPlayModel musicPlayModel, String from) {

        }

        @Override
        public void onHlsException() {

        }

        @Override
        public void playingPosition(int rawX) {

        }

        @Override
        public void clearAllPlayingStatus() {

        }

        @Override
        public void playingInfo() {
            L.d(TAG, "playingInfo() ->>>");
            refreshLocalMusicInfo("playingInfo");
            // New track info is refreshed locally first and then pushed to the car while the local
            // player holds the source or none is set.
            if (musicInfo == null || TextUtils.equals(musicInfo.getSources(), "net.fennora")) {
                sendMusicInfoToCar();
            }
        }
    }

    /**
     * Runs on the main thread after a media scan completes; it reloads albums with
     * againGetAudioAlbumList, the "play_all" track list, checks the local list, and refreshes the
     * source.
     */
    private void reloadLocalMusicData() {
        LocalMusicController.get().againGetAudioAlbumList();
        LocalMusicController.get().getAudioInfoList("play_all");
        MusicUtils.checkInitLocalAudioList();
        refreshMusicInfo();
    }

    @Override
    public void init() {
        // Lets SendMusicInfoManager ask for the current source name on demand through
        // getSendMusicSource.
        SendMusicInfoManager.getInstance().setCallback(this::getSendMusicSource);

        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // Registers only when the player exists and nothing is registered yet; if the player is
        // still null here, no local events arrive until init runs again.
        if (musicPlaying != null && playingCallBack == null) {
            playingCallBack = new PlayingCallBack();
            musicPlaying.registerPlayingCallBackOnly(playingCallBack);
            // Seeds musicInfo from whatever local track is current at start-up.
            refreshLocalMusicInfo("initLocalMusic");
        }

        VmMirrorAppHelper.getInstance().registerVmAppListStatusCallback(vmAppListStatusCallback);
        VMBridge.getImpl().registerMusicInfoStatusCallback(vmMusicInfoStatusCallback);
    }

    @Override
    public void destroy() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            if (playingCallBack != null) {
                musicPlaying.unRegisterPlayingCallBack(playingCallBack);
            }
        }
        // Cleared even when the player was null, so a later init can register again.
        playingCallBack = null;
        VmMirrorAppHelper.getInstance().unregisterVmAppListStatusCallback(vmAppListStatusCallback);
        VMBridge.getImpl().unregisterMusicInfoStatusCallback(vmMusicInfoStatusCallback);

    }

    /**
     * Builds a record of type "vm" whose sources is the VM app's package; song and album ids are
     * not set.
     */
    private static MusicInfo convertVmMusicInfo(VMBridge.VmMusicInfo vmMusicInfo) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSources(vmMusicInfo.sources);
        musicInfo.setType("vm");
        musicInfo.setTitle(vmMusicInfo.title);
        musicInfo.setSinger(vmMusicInfo.singer);
        musicInfo.setCoverPath(vmMusicInfo.coverPath);
        return musicInfo;
    }

    /**
     * Always marks the source as local. Ids are parsed as integers and a null or non-numeric id
     * gives 0; for example id "abc" prints a stack trace and sets songId 0.
     */
    private static MusicInfo convertAudioInfo(@NonNull AudioInfo audioInfo) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSources("net.fennora");
        musicInfo.setType(audioInfo.getType());
        int songId = 0;
        String id = audioInfo.getId();
        if (id != null) {
            try {
                songId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        musicInfo.setSongId(songId);

        int albumId = 0;
        id = audioInfo.getAlbumId();
        if (id != null) {
            try {
                albumId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        musicInfo.setAlbumId(albumId);

        musicInfo.setTitle(audioInfo.getTitle());
        musicInfo.setSinger(audioInfo.getArtist());
        return musicInfo;
    }

    /**
     * Acts only when a non-local source is recorded: if the local player's current type is "qplay"
     * and the music service is playing, musicInfo becomes a minimal local record with only source
     * and type. Returns the field, which may still be null.
     */
    private MusicInfo resolveMusicInfo() {
        if (musicInfo != null && !TextUtils.equals(musicInfo.getSources(), "net.fennora")) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            String musicType = null;
            MusicInfo newMusicInfo = null;
            if (musicPlaying != null) {
                musicType = musicPlaying.getCurrentMusicType();
                // Playing qplay locally takes the source back from an external app
                if (TextUtils.equals("qplay", musicType) && MusicServiceManager.get().isPlaying()) {
                    newMusicInfo = new MusicInfo();
                    newMusicInfo.setSources("net.fennora");
                    newMusicInfo.setType(musicType);
                }
            }
            L.d(TAG, "getMusicInfo: mMusicInfo=" + musicInfo + " ,newMusicInfo=" + newMusicInfo);
            if (newMusicInfo != null) {
                musicInfo = newMusicInfo;
            }
        }
        return musicInfo;
    }

    @Override
    public @Nullable Bitmap getSourceBitmap(String sourcePackage) {
        Context context = MainApplication.getInstance();
        return "net.fennora".equals(sourcePackage) ? BitmapFactory.decodeResource(MainApplication.getInstance().getResources(),
                R.drawable.icon_neutral_home_music_local)
                : AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, sourcePackage, true, null);
    }

    @Override
    public void initMusicInfo() {
        Context context = MainApplication.getInstance();
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> scanLocalMusic(context));
    }

    /**
     * Clears local data, then starts a media scan only once per app version: the SharedPreferences
     * key "MediaScanner" plus the version code (for example "MediaScanner120") is set to true
     * before the scan starts. When the flag is already set, only the log runs.
     */
    private void scanLocalMusic(Context context) {
        LocalMusicController.get().clearLocal();
        boolean isScan = SpUtil.getBoolean(MainApplication.getInstance(), "MediaScanner" + AppUtil.getAppVersionCode(), false);
        if (isScan) {
            L.d(TAG, "isScan: " + AppUtil.getAppVersionCode());
        } else {
            SpUtil.put(MainApplication.getInstance(), "MediaScanner" + AppUtil.getAppVersionCode(), Boolean.TRUE);
            // Scan completion triggers a second reload through reloadLocalMusicAfterScan.
            ScanUtils.get().setListener(this::reloadLocalMusicAfterScan);
            ScanUtils.get().init(context, false);
        }
        // Posted whether or not a scan started, so lists load from existing data straight away and
        // can be reloaded again when a scan finishes.
        CBThreadPoolExecutor.runOnMainThread(this::reloadLocalAudioAlbums);
    }

    private void reloadLocalMusicAfterScan() {
        CBThreadPoolExecutor.runOnMainThread(this::reloadLocalMusicData);
    }

    private void reloadLocalAudioAlbums() {
        LocalMusicController.get().getAudioAlbumList();
        LocalMusicController.get().getAudioInfoList("play_all");
        MusicUtils.checkInitLocalAudioList();
        refreshMusicInfo();
    }

    /**
     * Each VM play or pause event is posted to the main thread before it touches musicInfo, in
     * step with the other main-thread handlers.
     */
    private final VMBridge.VmMusicInfoStatusCallback vmMusicInfoStatusCallback = new VMBridge.VmMusicInfoStatusCallback() {
        @Override
        public void onPlay(@NonNull VMBridge.VmMusicInfo vmMusicInfo) {
            CBThreadPoolExecutor.runOnMainThread(() -> handlePlay(vmMusicInfo));
        }

        @Override
        public void onPause(@NonNull VMBridge.VmMusicInfo vmMusicInfo) {
            CBThreadPoolExecutor.runOnMainThread(() -> handlePause(vmMusicInfo));
        }

        @Override
        public void onAudioFocusAbandon(String s) {
            L.d(TAG, "onAudioFocusAbandon: " + s);
        }

        private void handlePlay(VMBridge.VmMusicInfo vmMusicInfo) {
            // A VM play always takes the source, even from active local playback.
            setCurrentMusicInfo(convertVmMusicInfo(vmMusicInfo), "onPlay");
        }

        private void handlePause(VMBridge.VmMusicInfo vmMusicInfo) {
            // While the local player is playing, a VM pause is ignored so it cannot take the
            // source from the local player.
            if (MusicServiceManager.get().isPlaying()) {
                return;
            }
            setCurrentMusicInfo(convertVmMusicInfo(vmMusicInfo), "onPause");
        }
    };

    /**
     * Sets the local track as the source without checking the current one; with no player or no
     * track it does nothing and the previous source stays.
     */
    private void changeMusicLocalSources(String from) {
        L.d(TAG, "changeMusicLocalSources: from=" + from);
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            AudioInfo audioInfo = musicPlaying.getPlayingAudioInfo();
            if (audioInfo != null) {
                setCurrentMusicInfo(convertAudioInfo(audioInfo), "changeMusicLocalSources");
                L.d(TAG, "changeMusicSources: " + musicInfo);
            }
        }
    }

    /**
     * Besides resolveMusicInfo, the only writer of musicInfo; the log records old and new values
     * tagged by the caller.
     */
    private void setCurrentMusicInfo(@NonNull MusicInfo newMusicInfo, String from) {
        L.d(TAG, "setCurrentMusicInfo: from=" + from + " ,lastMusicInfo=" + musicInfo + " ,newMusicInfo=" + newMusicInfo);
        musicInfo = newMusicInfo;
    }

    @Override
    public boolean playOrPause(@NonNull String source) {
        L.d(TAG, "playOrPause: " + source + ", " + MusicPlayerStatusManager.isOriginalPlaying());
        MusicPlaying player;
        if ("net.fennora".equals(source)) {
            player = MusicPlayingManager.get().getMusicPlaying();
            if (player != null) {
                try {
                    if (player.getAudioInfoList().size() > 0) {
                        player.playPauseOrResume("BTN_CLICK");
                    } else {
                        if (musicInfoStatusCallback != null) {
                            musicInfoStatusCallback.onPlayListEmpty();
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            // Any source other than "net.fennora" is handled by VMBridge, and only while it is
            // running.
            if (VMBridge.getImpl().isRunning()) {
                if (VMBridge.getImpl().isVmMusicPlaying()) {
                    // The toggle follows the bridge's own playing flag, not the recorded
                    // musicInfo.
                    VMBridge.getImpl().controlMusic("pause");
                } else {
                    VMBridge.getImpl().controlMusic("play");
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean next(@NonNull String source) {
        MusicPlaying player;
        if ("net.fennora".equals(source)) {
            player = MusicPlayingManager.get().getMusicPlaying();
            if (player != null) {
                try {
                    if (player.getAudioInfoList().size() > 0) {
                        player.playNext("BTN_CLICK");
                    } else {
                        if (musicInfoStatusCallback != null) {
                            musicInfoStatusCallback.onPlayListEmpty();
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            if (VMBridge.getImpl().isRunning()) {
                VMBridge.getImpl().controlMusic("next");
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean prev(@NonNull String source) {
        MusicPlaying player;
        if ("net.fennora".equals(source)) {
            player = MusicPlayingManager.get().getMusicPlaying();
            if (player != null) {
                try {
                    if (player.getAudioInfoList().size() > 0) {
                        player.playPrev("BTN_CLICK");
                    } else {
                        if (musicInfoStatusCallback != null) {
                            musicInfoStatusCallback.onPlayListEmpty();
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            if (VMBridge.getImpl().isRunning()) {
                VMBridge.getImpl().controlMusic("previous");
                return true;
            }
        }
        return false;
    }

    @Override
    public void setMusicInfoCallback(@androidx.annotation.Nullable MusicInfoStatusCallback musicInfoStatusCallback) {
        this.musicInfoStatusCallback = musicInfoStatusCallback;
        if (musicInfoStatusCallback != null) {
            EcpEventBridge.getImpl().setMusicControlEventCallback(musicControlEventCallback);
        } else {
            EcpEventBridge.getImpl().setMusicControlEventCallback(null);
        }

    }

    @Override
    public void toMusicPage(@NonNull Activity activity) {
        L.d(TAG, "toMusicPage() activity:" + activity);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.EC_PAGE");
        intent.putExtra("KEY_EC_PAGE", 3);
        intent.setComponent(CheckFrontAppUtils.getHomeActivityComponent(activity));
        activity.startActivity(intent);
    }

    /**
     * Ignored unless the recorded source equals packageName and state is 2; for example, an event
     * for another package returns early. The fallback runs on the main thread.
     */
    public void onUnInstallAppState(String packageName, int state) {
        resolveMusicInfo();
        if (musicInfo == null) {
            return;
        }
        if (!TextUtils.equals(musicInfo.getSources(), packageName)) {
            return;
        }
        L.d(TAG, "onUnInstallAppState: " + packageName + ", state is " + state);
        if (state == 2) {
            CBThreadPoolExecutor.runOnMainThread(this::handleUnInstallAppState);
        }
    }

    /**
     * Same source check as onUnInstallAppState but with no state test; any stop of the owning app
     * falls back to the local player.
     */
    public void onVmAppStoped(String packageName) {
        resolveMusicInfo();
        if (musicInfo == null) {
            return;
        }
        if (!TextUtils.equals(musicInfo.getSources(), packageName)) {
            return;
        }
        L.d(TAG, "onVmAppStoped: " + packageName);
        CBThreadPoolExecutor.runOnMainThread(this::handleVmAppStopped);
    }

    /**
     * Refreshes, forces the local track as source, then pushes local info to the car. With no
     * local track the VM source stays recorded, while the car still gets paused info with no
     * title.
     */
    private void handleUnInstallAppState() {
        refreshLocalMusicInfo("onUnInstallAppState");
        changeMusicLocalSources("onUnInstallAppState");
        sendMusicInfoToCar();
    }

    private void handleVmAppStopped() {
        refreshLocalMusicInfo("onVmAppStoped");
        changeMusicLocalSources("onVmAppStoped");
        sendMusicInfoToCar();
    }

    /**
     * Has no source check: a twin space deletion always falls back to the local player on the main
     * thread.
     */
    public void onTwinSpaceDelete() {
        CBThreadPoolExecutor.runOnMainThread(this::handleTwinSpaceDelete);
    }

    private void handleTwinSpaceDelete() {
        refreshLocalMusicInfo("onTwinSpaceDelete");
        changeMusicLocalSources("onTwinSpaceDelete");
        sendMusicInfoToCar();
    }

    @Override
    public void refreshMusicInfo() {
        refreshLocalMusicInfo("refreshMusicInfo");
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            resolveMusicInfo();
            if (musicInfo != null && !musicInfo.getSources().equals("net.fennora")) {
                VMBridge.getImpl().refreshMusicInfo();
                return;
            }

        } else {
            L.e(TAG, "refreshVmMusicInfo() return because PXC disconnected");
        }

    }

    @Override
    public void sendMusicInfo2Car() {
        resolveMusicInfo();
        if (musicInfo != null && !musicInfo.getSources().equals("net.fennora")) {
            VMBridge.getImpl().syncMusicInfo2Car();
            return;
        }
        sendMusicInfoToCar();
    }

    /**
     * Sends nothing without a player. With a track it sends title, artist, play status and page
     * 14, then a cover command only for type "local" (any case); the cover is null when either id
     * is missing or non-numeric. Without a track it sends paused info with no title and a null
     * cover.
     */
    private void sendMusicInfoToCar() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            AudioInfo playingAudioInfo = musicPlaying.getPlayingAudioInfo();
            ECP_P2C_MUSIC_INFO cmd = new ECP_P2C_MUSIC_INFO(MainApplication.getInstance());
            if (playingAudioInfo != null) {
                cmd.setTitle(playingAudioInfo.getTitle());
                cmd.setArtist(playingAudioInfo.getArtist());
                cmd.setPlayStats(MusicServiceManager.get().isPlaying() ? ECP_P2C_MUSIC_INFO.ECP_MUSIC_STATUS_PLAYING : ECP_P2C_MUSIC_INFO.ECP_MUSIC_STATUS_PAUSED);
                cmd.setPage(14);
                PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().addSendCmdIfConnected(cmd);

                Bitmap bitmap = null;
                // Tracks whose type is not "local" send the info command but no cover command.
                if (!"local".equalsIgnoreCase(playingAudioInfo.getType())) {
                    return;
                }

                String id = playingAudioInfo.getId();
                String albumId;
                albumId = playingAudioInfo.getAlbumId();

                if (id != null && albumId != null) {
                    try {
                        bitmap = CBMusicUtils.getArtworkBitmap(MainApplication.getInstance(), Integer.parseInt(id), Integer.parseInt(albumId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                ECP_P2C_NOTIFY_MUSIC_INFO_COVER cmd1 = new ECP_P2C_NOTIFY_MUSIC_INFO_COVER(MainApplication.getInstance());
                cmd1.setBitmap(bitmap);
                PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().addSendCmdIfConnected(cmd1);

            } else {
                cmd.setPlayStats(ECP_P2C_MUSIC_INFO.ECP_MUSIC_STATUS_PAUSED);
                cmd.setPage(14);
                PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().addSendCmdIfConnected(cmd);
                ECP_P2C_NOTIFY_MUSIC_INFO_COVER cmd1 = new ECP_P2C_NOTIFY_MUSIC_INFO_COVER(MainApplication.getInstance());
                cmd1.setBitmap(null);
                PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().addSendCmdIfConnected(cmd1);
            }
        }
    }

    /**
     * Called by SendMusicInfoManager; resolving first makes an active local qplay session report
     * the local source.
     */
    private String getSendMusicSource() {
        String musicSource = "net.fennora";
        // Defaults to "net.fennora" when no info has been set yet.
        MusicInfo musicInfo = resolveMusicInfo();
        if (musicInfo != null) {
            musicSource = musicInfo.getSources();
        }
        L.d(TAG, "SendMusicInfoManager setCallback: musicSource=" + musicSource);
        return musicSource;
    }

    /**
     * Car control events route to the recorded source through the same methods the UI uses; with
     * no source known they do nothing, and their return values are ignored.
     */
    private final MusicControlEventCallback musicControlEventCallback = new MusicControlEventCallback() {
        @Override
        public void onPlayPauseEvent() {
            resolveMusicInfo();
            L.d(TAG, "onPlayPauseEvent() mMusicInfo:" + musicInfo);
            if (musicInfo != null) {
                playOrPause(musicInfo.getSources());
            }
        }

        @Override
        public void onPrevEvent() {
            resolveMusicInfo();
            L.d(TAG, "onPrevEvent() mMusicInfo:" + musicInfo);
            if (musicInfo != null) {
                prev(musicInfo.getSources());
            }
        }

        @Override
        public void onNextEvent() {
            resolveMusicInfo();
            L.d(TAG, "onNextEvent() mMusicInfo:" + musicInfo);
            if (musicInfo != null) {
                next(musicInfo.getSources());
            }
        }
    };
}
