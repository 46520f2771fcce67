package net.fennora.sytaren.music.qq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

/**
 * The music part's handle on QQ Music: play commands through QQMusicApi, and an action to run
 * once the app's service is connected.
 */
public class QQMusicController implements QQMusicApi.OnConnectListener {
    private static final String TAG = "QQMusicController";
    private static QQMusicController sInstance;
    private final QQMusicApi api;
    @Nullable
    private IConnectedAction connectedAction;

    private QQMusicController(Context context) {
        api = QQMusicApi.getInstance(context);
        api.addConnectListener(this);
    }

    @NonNull
    public static synchronized QQMusicController getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new QQMusicController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static boolean isAppInstalled() {
        try {
            MainApplication.getInstance().getPackageManager().getPackageInfo(QQConstant.QQ_PCK, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * QQ Music is about to play: it becomes the music source and the app's own player stops.
     */
    public static void readyToPlay() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        musicPlaying.checkAndSetMusicType("qplay");
        if (MusicServiceManager.get().isPlaying()) {
            MusicServiceManager.get().pause("QPLAY");
        }
    }

    public static void stopPlay() {
        L.d(TAG, "QQ Music stopped");
    }

    /**
     * QQ Music plays on the phone; the car is asked to take its sound over Bluetooth A2DP.
     */
    public static void sendAcquireBtCmd() {
        PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().sendAcquireBtA2dpCommand(TAG, MusicPlayerStatusManager.isOriginalPlaying());
    }

    public boolean isConnected() {
        return api.isConnected();
    }

    /**
     * Runs action once connected (at once when already connected).
     */
    public void setConnectedAction(@Nullable IConnectedAction action) {
        if (action != null && isConnected()) {
            action.onConnected();
            return;
        }
        connectedAction = action;
    }

    /**
     * Connects to the QQ Music app (or says hi again) so its lists and state sync.
     */
    public void syncData() {
        if (isConnected()) {
            api.sayHi(false);
            api.getPlayList(null);
        } else {
            api.bindService();
        }
    }

    public void play(String from) {
        api.doPlayAction("playMusic", from, 0);
    }

    public void playOrResume(String from) {
        api.playOrResume(from, 0);
    }

    public void pause(String from) {
        api.pause(from);
    }

    public void playNext(String from) {
        api.doPlayAction("skipToNext", from, 0);
    }

    public void playPrevious(String from) {
        api.doPlayAction("skipToPrevious", from, 0);
    }

    /**
     * 0 order, 1 single, 2 random.
     */
    public void switchModel(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("playMode", mode);
        api.executeSync("setPlayMode", bundle, null, 0);
    }

    public void playSongAtIndex(String from, @NonNull List<Data.Song> songs, int index, @Nullable QQMusicApi.SongPlayListener listener) {
        api.playSongAtIndex(from, songs, index, listener, 0);
    }

    @Override
    public void onConnect() {
        IConnectedAction action = connectedAction;
        connectedAction = null;
        if (action != null) {
            action.onConnected();
        }
    }

    @Override
    public void onConnectFailed() {
        connectedAction = null;
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onDisconnect() {
    }
}
