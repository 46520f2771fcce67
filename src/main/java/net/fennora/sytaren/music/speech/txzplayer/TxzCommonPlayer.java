/*
 * Handles general voice music requests by choosing between local music and QQ Music, and also
 * pauses and closes whichever source is playing. The source comes from the last type saved under
 * SP_MUSIC_LAST_TYPE. When no type is saved, a priority order over the local, QQ and default
 * dispatchers decides instead. The current type reported by MusicPlaying decides how pause works,
 * while close first pops the music layers and then stops playback through stopMusicByCar. QQ
 * playback waits for the QQ connection when it is not yet up.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.SpeechMusicUtils;
import net.fennora.sytaren.music.speech.dispatcher.LocalMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.QQMusicDispatcher;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.utils.TrafficRemindManager;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.txz.tmp.ITmpMusicPlayer;
import net.fennora.sytaren.speech.txz.tools.TxzACMTools;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;

import org.jetbrains.annotations.NotNull;

/**
 * qq或者本地音乐搜歌
 */

public class TxzCommonPlayer extends TxzBasePlayer implements ITmpMusicPlayer {
    public final String TAG = "TxzCommonPlayer";

    /**
     * May be null, in which case the local branch of playMusic is skipped; otherwise it is tried
     * first when no type is saved and local music exists.
     */
    @Nullable
    public LocalMusicDispatcher localMusicDispatcher;//本地音乐优先库

    /**
     * May be null; being non-null is one condition of the QQ branch in playMusic, though playback
     * there goes through QQMusicController rather than this dispatcher.
     */
    @Nullable
    public QQMusicDispatcher qqMusicDispatcher;//QQ音乐优先库

    public QQMusicApi mQQMusicApi;

    public TxzCommonPlayer(@NotNull TxzMusicTools.TxzMusicSlaverActionListener listener, @Nullable LocalMusicDispatcher localMusicDispatcher, @Nullable QQMusicDispatcher qqMusicDispatcher) {
        super(listener);
        this.localMusicDispatcher = localMusicDispatcher;
        this.qqMusicDispatcher = qqMusicDispatcher;
        // Fetched once here; playMusic calls QQMusicApi.getInstance(context) again on each call
        // instead of reading this field.
        mQQMusicApi = QQMusicApi.getInstance(context);
    }

    @Override
    public int[] getPlayerType() {
        L.e(TAG, "getPlayerType()  ACTION_EXIT  ACTION_PLAY_TYPE_MUSIC");
        // Action codes this player accepts; getDisableReasonForBiz answers both of them itself and
        // passes any other code to the base class.
        return new int[]{5, 10015};
    }

    @Override
    public String getName() {
        return "TxzCommonPlayer";
    }

    @Override
    public String getDisableReasonForBiz(int action, boolean showNotice) {
        L.e(TAG, "getDisableReasonForBiz()");
        if (action == 5) {
            return null;
        } else if (action == 10015) {//播放能力
            // Only an empty saved type or "local" leads to the permission check; with "qplay"
            // saved, action 10015 returns null even without storage permission.
            String type = SpMusicUtil.getString(context, "SP_MUSIC_LAST_TYPE", "");
            if ((TextUtils.isEmpty(type) || "local".equals(type)) && !PermissionCheck.checkPermissionGrant(PermissionCheck.getRequestPermissions(16))) {
                // Without the permission, the shared model is switched to SDCARD_PERMISSION, and
                // the result is marked Succeed and handed to the presenter with TTS skipped before
                // the notice text is returned.
                result = actionListener.getResult();
                model.setMusicaction(MusicSpeechModel.MUSICACTION.SDCARD_PERMISSION);
                result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
                VoicePresenter.getPresenter().asrActionSkipTTs(result);

                // On API level 33 (TIRAMISU) and above, a different permission notice string is
                // returned.
                return MainApplication.getInstance().getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU? R.string.please_open_rw_storage_permission_on_phone_13:R.string.please_open_rw_storage_permission_on_phone);
            }

            return null;
        } else {
            return super.getDisableReasonForBiz(action, showNotice);
        }
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        playMusic(srData, musicResult);
        return false;
    }

    public void pause(@NonNull String engineType) {
        L.e(TAG, "pause()");
        // Dispatches on the type MusicPlaying reports: "qplay" goes through a TxzACMTools action,
        // "local" goes through playPause with the caller's engine type, and any other value does
        // nothing, including null when there is no MusicPlaying.
        if ("qplay".equals(getCurrentPlaySource())) {
            //QQ音乐暂停
            TxzACMTools commonTmpTools = TxzACMTools.getInstance(context);
            commonTmpTools.doAction("暂停播放");
        } else if ("local".equals(getCurrentPlaySource())) {
            //本地音乐暂停
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                musicPlaying.playPause(engineType);
            }
        }
    }

    @Override
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        L.e(TAG, "close()");
        // The music layers are popped before the stop command is sent.
        closeMusicApp();//主动关闭于唤醒打开
        stopMusicByCar();//最后走底层命令停止音乐
        return false;
    }

    public void closeMusicApp() {
        // Layers are popped only when a music screen is the top layer apart from speech; any other
        // top layer is left alone.
        Layer layer = LayerManager.get().getTopExcludeSpeech();
        if (layer instanceof MusicFragmentLayer || layer instanceof MusicPlayingLayer) {
            LayerManager.get().popAll();
        }
    }

    /**
     * 播放音乐。
     */
    public final void playMusic(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        L.e(TAG, "playMusic()  qqMusicDispatcher == " + qqMusicDispatcher);
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // Without a MusicPlaying instance, nothing is played and no result fields are changed.
        if (musicPlaying != null) {
            //上次播放的音乐类型在SharedPreferences里面取，如果有的话则播放上次的，否则按优先级播放
            String type = SpMusicUtil.getString(context, "SP_MUSIC_LAST_TYPE", "");
            // With no saved type, the order is local, then QQ, then default. Example: a null
            // localMusicDispatcher with local music present fails the first test and also the QQ
            // test, which requires no local music, so defaultMusicDispatcher handles the request.
            if (TextUtils.isEmpty(type)) {
                if (localMusicDispatcher != null && SpeechMusicUtils.isHaveLocalMusic()) {
                    L.d(TAG, "localMusicDispatcher do");
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);//唤醒应用后的播放状态交互，标志播放状态
                    model.setSourceAction(0);
                    localMusicDispatcher.dispatchPlay(musicResult, srData, model);
                    // Cleared after dispatchPlay, so any reply text the dispatcher set there is
                    // dropped.
                    musicResult.ttsString = "";
                } else if (qqMusicDispatcher != null && ChannelUtil.isQQMusicEnable(MainApplication.getInstance()) && !SpeechMusicUtils.isHaveLocalMusic()) {
                    L.d(TAG, "qqMusicDispatcher do");
                    // On a mobile network with a pending traffic reminder, the reply becomes the
                    // not-on-Wi-Fi notice, and playback still goes ahead below.
                    if (NetUtils.isMobileNetwork(context) && TrafficRemindManager.get().isNeedRemind()) {
                        TrafficRemindManager.get().setSpeechRemind(true);
                        musicResult.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
                        musicResult.ttsString = context.getString(R.string.speech_music_not_wifi_notice_qq);
                    }
                    QQMusicApi qqMusicApi = QQMusicApi.getInstance(context);
                    if (!qqMusicApi.isConnected()) {
                        QQMusicController qqMusicController = QQMusicController.getInstance(MainApplication.getInstance());
                        // When QQ Music is not connected, playback is registered as the connected
                        // action before syncData() is called; in both cases playOrResume runs
                        // through runOnVoiceDestroy.
                        qqMusicController.setConnectedAction(() -> {
                            runOnVoiceDestroy(() ->
                                    QQMusicController.getInstance(context).playOrResume("ASR"));
                        });
                        qqMusicController.syncData();
                    } else {
                        runOnVoiceDestroy(() -> QQMusicController.getInstance(context).playOrResume("ASR"));
                    }
                } else if (defaultMusicDispatcher != null) {
                    defaultMusicDispatcher.dispatchPlay(musicResult, srData, model);
                }
            } else {
                // A saved type is resumed directly without consulting any dispatcher; a saved
                // value other than "qplay" or "local" plays nothing.
                if (TextUtils.equals("qplay", type)) {
                    QQMusicApi qqMusicApi = QQMusicApi.getInstance(context);
                    if (!qqMusicApi.isConnected()) {
                        QQMusicController qqMusicController = QQMusicController.getInstance(MainApplication.getInstance());
                        qqMusicController.setConnectedAction(() -> runOnVoiceDestroy(() -> QQMusicController.getInstance(context).playOrResume("ASR")));
                        qqMusicController.syncData();
                    } else {
                        runOnVoiceDestroy(() -> QQMusicController.getInstance(context).playOrResume("ASR"));
                    }
                } else if (TextUtils.equals("local", type)) {
                    runOnVoiceDestroy(() -> {
                        if (type != null) {
                            // The saved type is applied to MusicPlaying before playResume is
                            // called.
                            musicPlaying.checkAndSetMusicType(type);
                        }
                        musicPlaying.playResume("ASR");
                    });
                }
            }
        }
    }

    /**
     * Returns null when there is no MusicPlaying, otherwise its current music type, which pause
     * compares against "qplay" and "local".
     */
    public final String getCurrentPlaySource() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            return musicPlaying.getCurrentMusicType();
        }
        return null;
    }

}
