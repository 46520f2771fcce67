/*
 * Coordinates music playback control: media-session transport commands, app broadcasts about
 * speech, TTS, audio focus and noisy audio, and PXC car-link callbacks. Most commands become
 * messages on one "musicHandler" thread, where CustomAudioManagerHandler sends each to
 * QQMusicController when the current type is "qplay" and to the current MusicPlaying otherwise.
 * The manager also publishes metadata and playback state to a MediaSession and, while the car link
 * is connected, sends ECP_P2C_MUSIC_INFO updates. Shared state includes mMusicPlaying, the lazily
 * created mMediaSession, the fade level in mCurrentMusicVolumeValue and the last reported
 * mPlayingPosition. get() builds the instance and its handler thread; initContext must run before
 * anything that touches mContext, and setMusicPlaying supplies the playback source.
 */
package net.fennora.sytaren.music.manager;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.SendMusicInfoManager;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.utils.PhoneListenerUtils;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.utils.CBMusicUtils;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_SET_VOLUME;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NOTIFY_MUSIC_INFO_COVER;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_RELEASE_BT_A2DP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.RemoveableRunnable;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.tts.IMVoicePlayer;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton reached through get(); destroy() clears the static so the next get()
 * builds a new instance with a new handler thread.
 */
public class CustomAudioManager {
    public static final String TAG = "CustomAudioManager";
    public static CustomAudioManager manager;
    /**
     * Message codes handled by CustomAudioManagerHandler; formatMsg turns them back into names for
     * the handler's log line, and FOCUSCHANGE carries the AudioManager focus code in arg1.
     */
    public final static int FOCUSCHANGE = 0x20004;
    public final static int FADEDOWN = 0x20005;
    public final static int FADEUP = 0x20006;
    public final static int TRACK_WENT_TO_NEXT = 0x20007;
    public final static int TRACK_WENT_TO_PREV = 0x20008;
    public final static int TRACK_STOP = 0x2000A;
    public final static int TRACK_PLAY = 0x2000B;
    public final static int TRACK_PAUSE = 0x2000C;
    public final static int TRACK_RANDOM = 0x2000D;
    public final static int TRACK_RESUME = 0x2000E;
    public final static int IM_MP3PLAYER_PAUSE = 0x2000F;
    public final static int IM_MP3PLAYER_RESUME = 0x20010;
    /**
     * Fade time in milliseconds for a full sweep between MIN_VOLUME and MAX_VOLUME; a partial
     * sweep gets a proportional share of it (see reduceVolume).
     */
    public static final int MAX_DURATION = 300;
    /**
     * Floor of the local fade and the level sent to the car by FADEDOWN, while MAX_VOLUME is the
     * normal level restored by FADEUP.
     */
    public static final float MIN_VOLUME = 0.2f;
    public static final float MAX_VOLUME = 1.0f;

    public Context mContext;
    @Nullable
    public AudioManager mAudioManager;
    /**
     * Cleared when the car answers ECP_P2C_MUSIC_INFO as unsupported; both sendMusicStateByPXC
     * overloads stop sending while it is false, and the disconnect callback sets it back to true
     * so the next connection tries again.
     */
    public boolean mCarSupportMusicInfo = true;
    @Nullable
    public MyReceiver mMyReceiver;
    /**
     * Last position given to updatePlaybackPosition; updatePlaybackState falls back to it whenever
     * its caller passes a position of zero or less.
     */
    public long mPlayingPosition;
    @NonNull
    public final ValueAnimator mMusicVolumeAnimator = ValueAnimator.ofFloat();
    /**
     * Current local volume multiplier, written only by the animator listener; each new fade starts
     * from here, so it stays between MIN_VOLUME and MAX_VOLUME.
     */
    public float mCurrentMusicVolumeValue = MAX_VOLUME;
    /**
     * When non-null, sendMusicState, sendPlayingAudioInfo and updatePlaybackPosition report
     * through this client instead of going through the MediaSession path.
     */
    public RemoteControlClient mRemoteControlClient;
    @Nullable
    public MediaSession mMediaSession;
    /**
     * Runs the handler's looper; handler messages, posted runnables and MediaSession callbacks all
     * run on it one at a time.
     */
    public HandlerThread mHanderThread;
    @NonNull
    public Handler mMediaPlayerHandler;
    /**
     * Set through setMusicPlaying; some paths read MusicPlayingManager.get().getMusicPlaying()
     * instead, so the two references are expected to point to the same source.
     */
    public MusicPlaying mMusicPlaying; //当前播放源
    public PXCForCar mPxcForcar;
    /**
     * Captured once when the manager is constructed and used by the car audio-focus-loss broadcast
     * to send a system pause key.
     */
    public MediaProjectService sInstance = MediaProjectService.getInstance();

    @NonNull
    public final RemoveableRunnable mOnPXCReverseControlDisconnect = new RemoveableRunnable() {
        @Override
        public boolean removeWhenExecute() {
            return false;
        }

        @Override
        public void run() {
            pauseAllMusic("pause music when pxc disconnect.");
            mCarSupportMusicInfo = true;

        }
    };

    /**
     * Needs no Context: mContext stays null until initContext, so only the link callbacks and the
     * handler thread are set up here.
     */
    public CustomAudioManager() {
        mPxcForcar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        mPxcForcar.addDisconnectBeforeSetFlagCallBack(mOnPXCReverseControlDisconnect);
        // On each connect, when phone music audio is sent to the car, reports the current song as
        // playing with its own duration, provided that both the audio info and the album are
        // known.
        mPxcForcar.addConnectCallBack(new RemoveableRunnable() {
            @Override
            public boolean removeWhenExecute() {
                return false;
            }

            @Override
            public void run() {
                if (mPxcForcar.isConnecting()) {
                    if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                        final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                        if (musicPlaying != null) {
                            AudioInfo playingAudio = musicPlaying.getPlayingAudioInfo();
                            AudioAlbum playingAlbum = musicPlaying.getPlayingAudioAlbum();
                            if (playingAudio != null && playingAlbum != null) {
                                CustomAudioManager.get().sendMusicStateByPXC(PlaybackState.STATE_PLAYING, playingAudio, playingAlbum,
                                        playingAudio.duration);
                            }
                        }
                    }
                }
            }
        });

        // The thread must be started before getLooper(), which returns null for a thread that has
        // not been started; the handler built on that looper serializes all playback commands.
        mHanderThread = new HandlerThread("musicHandler");
        mHanderThread.start();
        mMediaPlayerHandler = new CustomAudioManagerHandler(this, mHanderThread.getLooper());
    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static CustomAudioManager get() {
        if (manager == null) {
            synchronized (CustomAudioManager.class) {
                if (manager == null) {
                    manager = new CustomAudioManager();
                }
            }
        }
        return manager;
    }

    /**
     * Only FOCUSCHANGE reads arg1, as an AudioManager focus code; for example
     * formatMsg(FOCUSCHANGE, AUDIOFOCUS_LOSS) gives "AUDIOFOCUS_LOSS", while an unlisted code such
     * as 7 gives "unknow:7".
     */
    @NonNull
    public static String formatMsg(int msg, int arg1) {
        switch (msg) {
            case FOCUSCHANGE:
                switch (arg1) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        return "AUDIOFOCUS_GAIN";
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        return "AUDIOFOCUS_GAIN_TRANSIENT";
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                    case AudioManager.AUDIOFOCUS_LOSS:
                        return "AUDIOFOCUS_LOSS";
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        return "AUDIOFOCUS_LOSS_TRANSIENT";
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                    default:
                        return "UNKNOW";
                }
            case FADEDOWN:
                return "FADEDOWN";
            case FADEUP:
                return "FADEUP";
            case TRACK_STOP:
                return "TRACK_STOP";
            case TRACK_PLAY:
                return "TRACK_PLAY";
            case TRACK_PAUSE:
                return "TRACK_PAUSE";
            case TRACK_RANDOM:
                return "TRACK_RANDOM";
            case TRACK_RESUME:
                return "TRACK_RESUME";
            case IM_MP3PLAYER_PAUSE:
                return "IM_MP3PLAYER_PAUSE";
            case IM_MP3PLAYER_RESUME:
                return "IM_MP3PLAYER_RESUME";
            case TRACK_WENT_TO_NEXT:
                return "TRACK_WENT_TO_NEXT";
            case TRACK_WENT_TO_PREV:
                return "TRACK_WENT_TO_PREV";
            default:
                return "unknow:" + msg;
        }
    }

    /**
     * Tear-down order: release the session, unregister the receiver and detach it from
     * MusicPlayerStatusManager, then stop the thread; HandlerThread.quit() discards pending
     * messages, so queued commands never run.
     */
    public void destroy() {
        releaseRemoteClient();
        if (mContext != null) {
            if (mMyReceiver != null) {
                mContext.unregisterReceiver(mMyReceiver);
                mMyReceiver = null;
            }
            MusicPlayerStatusManager.getInstance(mContext).setBroadcastReceiver(null);
        }

        if (mHanderThread != null) {
            mHanderThread.quit();
            mHanderThread = null;
        }
        // Clearing the static lets get() build a fresh manager later; the handler still holds a
        // reference to this instance, but its looper has quit.
        manager = null;
    }

    @NonNull
    public Handler getMediaPlayerHandler() {
        return mMediaPlayerHandler;
    }

    public MusicPlaying getMusicPlaying() {
        return mMusicPlaying;
    }

    /**
     * 控制播放
     */
    public final void headsetControl(final boolean play) {
        // Called for transport play and pause, from MediaSession callbacks on the handler thread,
        // so the corrective runnables posted below run after the command itself.
        L.d(TAG, "headsetControl:" + play + " pxc_last :" + mPxcForcar.isLastOriginalPlaying());
        // Fetched again from PXCService for the guard checks, while the mPxcForcar field is used
        // for the connection test and the last-switch timing.
        PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
        if (mMusicPlaying != null) {
            // skip the bluetooth command while voice is active, speaking or locked
            boolean skipCmd = !((!ECP_P2C_VR_STATUS.getCurrentVRStatus())
                    && (pxcForCar.isPhoneMusicAudioDownload2Car() || !IMVoicePlayer.getInstance(mContext).isSpeaking())
                    && !MusicPlayerStatusManager.getInstance(mContext).isVoiceAsrLocked());
            L.d(TAG, "vr status = " + ECP_P2C_VR_STATUS.getCurrentVRStatus() + ", music download to car = " + pxcForCar
                    .isPhoneMusicAudioDownload2Car() + ", isSpeaking = " + IMVoicePlayer.getInstance(mContext)
                    .isSpeaking() + ", isVoiceAsrLocked = " + MusicPlayerStatusManager.getInstance(mContext)
                    .isVoiceAsrLocked());

            // Commands are dropped only while the car link is connected; when it is disconnected,
            // play and pause are honoured even during voice interaction.
            if (mPxcForcar.isConnecting() && skipCmd) {
                if (play) {
                    L.e(TAG, "skip bluetooth play cmd");
                    SoundMixTrack.getInstance().onBluetoothSkipCmdPlay("headsetControl");
                } else {
                    L.e(TAG, "skip bluetooth pause cmd");
                    SoundMixTrack.getInstance().onBluetoothSkipCmdPause("headsetControl");
                }
                return;
            }
            // The empty branch means no correction; only when not SDK, music was playing before,
            // the engine is not Txz and the last A2DP switch command is under 1000 ms old is a
            // resume scheduled 100 ms later to undo this pause.
            if (!play) {
                if (Config.isSdk() || !mPxcForcar.isLastOriginalPlaying() || EngineManager.isTxz() || System
                        .currentTimeMillis() - mPxcForcar.getLastSendBtA2DPCmdTime() >= 1000) {
                } else {
                    mMediaPlayerHandler.postDelayed(() -> {
                        L.e(TAG, "try resume music because send switch bt cmd but BT send pause!");
                        SoundMixTrack.getInstance().BTFixMsg("try resume music because send switch bt cmd but BT send pause!");
                        if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                            QQMusicController.getInstance(MainApplication.getInstance()).playOrResume("BT_MESG");
                        } else
                            mMusicPlaying.playResume("BT_MESG");
                    }, 100);
                }
                // The pause itself always runs; in the case above the resume posted before it
                // follows 100 ms later on the same thread.
                if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                    QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                } else
                    mMusicPlaying.playPause("BT_MESG");
            } else {
                // Within 1000 ms of the voice UI closing (and not on DA products or SDK), a play
                // arriving after an ASR or button pause is reverted 100 ms later, unless playback
                // was marked as playing again in the meantime.
                long lastDestroyTime = VoicePresenter.getPresenter().getLastDestroyTime();
                if (System.currentTimeMillis() - lastDestroyTime < 1000 && !pxcForCar.isDAProduct() && !Config.isSdk()) {
                    String lastFrom = MusicPlayerStatusManager.getLastChangeStatFrom();
                    boolean isPauseFromAsr = "ASR".equalsIgnoreCase(lastFrom)
                            || "BTN_CLICK".equalsIgnoreCase(lastFrom);
                    if (!MusicPlayerStatusManager.isOriginalPlaying() && isPauseFromAsr) {
                        mMediaPlayerHandler.postDelayed(() -> {
                            if (!MusicPlayerStatusManager.isOriginalPlaying()) {
                                L.e(TAG, "try pause music because asr is set pause but BT send play!");
                                SoundMixTrack.getInstance().BTFixMsg("try pause music because asr is set pause but BT send play!");
                                if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                                    QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                                } else
                                    mMusicPlaying.playPause("ASR");
                            }
                        }, 100);
                    }
                }
                // checkCanPlay gates both the actual resume below and the switch-command
                // correction, so when it is false nothing is played and nothing from that check is
                // posted.
                boolean checkCanPlay = MusicServiceManager.get().checkCanPlay();
                L.d(TAG, "isLastOriginalPlaying = " + mPxcForcar.isLastOriginalPlaying() + ",checkCanPlay = "
                        + checkCanPlay + ",getLastSendBtA2DPCmdTime = " + mPxcForcar.getLastSendBtA2DPCmdTime());
                // Example: phone music was not playing, an A2DP switch command went out 400 ms
                // ago, and a play arrives; the play goes through now and a pause is posted to
                // follow 100 ms later.
                if (!mPxcForcar.isLastOriginalPlaying() && checkCanPlay && !Config.isSdk() && System.currentTimeMillis()
                        - mPxcForcar.getLastSendBtA2DPCmdTime() < 1000) {
                    mMediaPlayerHandler.postDelayed(() -> {
                        L.e(TAG, "try pause music because send switch bt cmd but BT send play!");
                        SoundMixTrack.getInstance().BTFixMsg("try pause music because send switch bt cmd but BT send play!");
                        if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                            QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                        } else
                            mMusicPlaying.playPause("BT_MESG");
                    }, 100);
                }

                if (checkCanPlay) {
                    if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                        QQMusicController.getInstance(MainApplication.getInstance()).playOrResume("BT_MESG");
                    } else {
                        mMusicPlaying.playResume("BT_MESG");
                    }
                }
            }
        }
    }

    /**
     * Lazily fetches the system AudioManager; it depends on mContext, so it only works after
     * initContext has set it.
     */
    public final void initAudio() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Sets the Context that the receiver, resources, session and voice player all depend on; calls
     * that need mContext must come after this one.
     */
    public void initContext(Context context) {
        this.mContext = context;
        initAudio();
        initReceiver();
        // Each frame stores the value and applies it locally only to streams not sent to the car;
        // car-bound streams get their level from the ECP_P2C_AUDIO_SET_VOLUME commands in FADEDOWN
        // and FADEUP.
        mMusicVolumeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentMusicVolumeValue = (float) animation.getAnimatedValue();

                if (!mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    MusicServiceManager.get().setVolume(mCurrentMusicVolumeValue);
                }

                if (!mPxcForcar.isPhoneIMAudioDownload2Car()) {
                    IMVoicePlayer.getInstance(mContext).setVolume(mCurrentMusicVolumeValue);
                }

            }
        });
    }

    /**
     * The system registration covers only ACTION_AUDIO_BECOMING_NOISY; the same receiver is handed
     * to MusicPlayerStatusManager, and the "bc_..." actions handled in onReceive are not in this
     * filter.
     */
    public final void initReceiver() {
        mMyReceiver = new MyReceiver(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The three-argument registerReceiver with flags exists from API 26; older versions use
        // the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(mMyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mMyReceiver, filter);
        }
        MusicPlayerStatusManager.getInstance(mContext).setBroadcastReceiver(mMyReceiver);
    }

    /**
     * Synchronized with releaseRemoteClient and the metadata and state updates; callers check
     * mMediaSession for null first, so a new session is built only after the old one was released.
     */
    public final synchronized void initRemoteControl() {
        // When phone music audio is sent to the car no session is created, leaving mMediaSession
        // null and making the session-based updates return early.
        if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
            L.d(TAG, "skip initRemoteControl by use usb music");
            return;
        }
        int version = Build.VERSION.SDK_INT;
        L.d(TAG, "initRemoteControl() Build.VERSION.SDK_INT：" + version);
        mMediaSession = new MediaSession(mContext, "CustomAudioManager");
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The same action set is rebuilt in updatePlaybackPosition and updatePlaybackState; a
        // change here has to be made in all three places or controllers will see different
        // capabilities.
        final long btnOperate =
                PlaybackState.ACTION_PLAY | PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
        // Starts out paused at an unknown position until the first playback update.
        PlaybackState state = new PlaybackState.Builder().setActions(btnOperate)
                .setState(PlaybackState.STATE_PAUSED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f).build();
        mMediaSession.setPlaybackState(state);
        mMediaSession.setActive(true);
        // Callbacks are delivered on mMediaPlayerHandler's thread, so they run in order with the
        // handler's messages; each one first logs the command to SoundMixTrack and then ignores it
        // while music audio is sent to the car.
        mMediaSession.setCallback(new MediaSession.Callback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPause() {
                L.d(TAG, "MediaSession.Callback onPause");
                SoundMixTrack.getInstance().onBluetoothCmdPause("onPause");
                if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    return;
                }
                super.onPause();
                // Routed through headsetControl so the voice and switch-timing guards apply to
                // session pause too.
                headsetControl(false);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onPlay() {
                L.d(TAG, "MediaSession.Callback onPlay");
                SoundMixTrack.getInstance().onBluetoothCmdPlay("onPlay");
                if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    return;
                }
                super.onPlay();
                headsetControl(true);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onSkipToNext() {
                L.d(TAG, "MediaSession.Callback onSkipToNext");
                SoundMixTrack.getInstance().onBluetoothCmdNext("onSkipToNext");
                if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    return;
                }
                super.onSkipToNext();
                // Queued as a message tagged "BT_MESG" rather than handled directly, so it skips
                // the voice-active delay that only applies to "ASR".
                mMediaPlayerHandler.obtainMessage(TRACK_WENT_TO_NEXT, "BT_MESG").sendToTarget();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onSkipToPrevious() {
                L.d(TAG, "MediaSession.Callback onSkipToPrevious");
                SoundMixTrack.getInstance().onBluetoothCmdPrevious("onSkipToPrevious");
                if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    return;
                }
                super.onSkipToPrevious();
                // Same as skip-to-next: queued with the "BT_MESG" tag, so it is not deferred while
                // the voice presenter is alive.
                mMediaPlayerHandler.obtainMessage(TRACK_WENT_TO_PREV, "BT_MESG").sendToTarget();
            }

            // Like headsetControl's guard but without the ASR-lock condition: while connected,
            // stop is skipped when VR is active or a prompt is speaking and music audio is not
            // sent to the car.
            public final void headsetStop() {
                PXCBasePair pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
                // skip the stop command while voice is active or speaking
                boolean skipCmd = !(!(ECP_P2C_VR_STATUS.getCurrentVRStatus())
                        && (PXCService.getInstance(mContext).getPXCForCar().isPhoneMusicAudioDownload2Car()
                        || !IMVoicePlayer.getInstance(
                        mContext).isSpeaking()));
                L.d(TAG, "headset stop vr status = " + ECP_P2C_VR_STATUS.getCurrentVRStatus());
                if (skipCmd && pxcForCar.isConnecting()) {
                    L.d(TAG, "skip headset stop");
                    return;
                }
                // A pending TRACK_RESUME is removed first so a queued resume cannot restart music
                // right after the stop; the stop itself is carried out as a pause.
                mMediaPlayerHandler.removeMessages(TRACK_RESUME);
                mMediaPlayerHandler.obtainMessage(TRACK_PAUSE, "BT_MESG").sendToTarget();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onStop() {
                SoundMixTrack.getInstance().onBluetoothCmdStop("onStop");
                L.d(TAG, "MediaSession.Callback onStop");
                if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                    return;
                }
                super.onStop();
                headsetStop();
            }
        }, mMediaPlayerHandler);
    }

    /**
     * Only a fresh connection (isContinueConnect false) pauses playback; a continued connection
     * leaves it alone.
     */
    public void onOldEasyConnect(boolean isContinueConnect) {
        if (!isContinueConnect) {
            pauseAllMusic("onOldEasyConnect");
        }
    }

    /**
     * 停止所有音频
     *
     * @param reason
     */
    public void pauseAllMusic(String reason) {
        // Nothing happens unless the music service reports playing; the source comes from
        // MusicPlayingManager, and reason is only logged, while the controller always receives
        // "PXC_DISCONNECT".
        if (MusicServiceManager.get().isPlaying()) { // 正在播放时，才去暂停
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                L.d(TAG, "pauseAllMusic reason = " + reason);
                if (TextUtils.equals("qplay", musicPlaying.getCurrentMusicType())) {
                    QQMusicController.getInstance(MainApplication.getInstance()).pause("PXC_DISCONNECT");
                } else
                    musicPlaying.playPause("PXC_DISCONNECT");
            }
        }
    }

    /**
     * 播放本地音乐
     */
    public final void playLocal(int position, boolean isMyMusic) {
        // Builds an in-memory "play_all" album with source "local", whose list comes from
        // LocalMusicController under the same name.
        AudioAlbum album = new AudioAlbum();
        album.setName("play_all");
        album.setSource("local");
        List<AudioInfo> list = LocalMusicController.get().getAudioInfoList("play_all");
        // Without a playback source the method does nothing, including the list-change event.
        if (mMusicPlaying != null) {
            mMusicPlaying.checkAndSetMusicType("local");
            // With isMyMusic true the current queue simply resumes and the new album and list are
            // not installed; otherwise the list replaces the queue and playback starts at
            // position.
            if (isMyMusic) {
                mMusicPlaying.playResume("ASR");
            } else {
                mMusicPlaying.setAudioAlbum(album);
                mMusicPlaying.setAudioInfoList(list, position);
                mMusicPlaying.play(position, "ASR");
            }
            EventBus.getDefault().post(EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE);
        }
    }

    /**
     * 淡出音量
     */
    public final void reduceVolume() {
        // Fade time scales with the distance to MIN_VOLUME: from 1.0 it is 300*0.8/0.8 = 300 ms,
        // from 0.6 it is 300*0.4/0.8 = 150 ms; at or below the floor nothing happens.
        float len = mCurrentMusicVolumeValue - MIN_VOLUME;
        if (len > 0) {
            float volumeLevel = MIN_VOLUME;
            int duration = (int) (MAX_DURATION * len / (MAX_VOLUME - volumeLevel));
            L.d(TAG, String.format("reduceVolume() duration:%s, volume:%s->%s", duration,
                    mCurrentMusicVolumeValue, volumeLevel));
            // Cancelling first stops any running fade so the new one starts from the live value
            // instead of two animations fighting over the listener.
            mMusicVolumeAnimator.cancel();
            mMusicVolumeAnimator.setDuration(duration);
            mMusicVolumeAnimator.setFloatValues(mCurrentMusicVolumeValue, volumeLevel);
            mMusicVolumeAnimator.start();
        }
    }

    /**
     * 淡入音量
     */
    public final void plusVolume() {
        // Mirror of reduceVolume toward MAX_VOLUME: from 0.2 the fade takes 300 ms, and from 0.8
        // roughly 75 ms, truncated to an int; at full volume it does nothing.
        float len = MAX_VOLUME - mCurrentMusicVolumeValue;
        if (len > 0) {
            float volumeLevel = MAX_VOLUME;
            int duration = (int) (MAX_DURATION * len / (MAX_VOLUME - MIN_VOLUME));
            L.d(TAG, String.format("reduceVolume() duration:%s, volume:%s->%s", duration,
                    mCurrentMusicVolumeValue, volumeLevel));
            mMusicVolumeAnimator.cancel();
            mMusicVolumeAnimator.setDuration(duration);
            mMusicVolumeAnimator.setFloatValues(mCurrentMusicVolumeValue, volumeLevel);
            mMusicVolumeAnimator.start();
        }
    }

    /**
     * Deactivates before releasing, and nulling the field lets initRemoteControl build a new
     * session when a later play, skip, focus gain or metadata update needs one.
     */
    public final synchronized void releaseRemoteClient() {
        L.d(TAG, "releaseRemoteClient");
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * Handles app broadcasts that steer playback; onReceive is synchronized on the receiver, so
     * broadcasts are processed one at a time.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver(Context context) {

        }

        @Override
        synchronized public void onReceive(Context context, @Nullable Intent intent) {
            // Intents without an action are ignored before any extras are read.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            // A missing "music_action" extra reads as -1 and ends up in the default branch of the
            // command switch.
            int music_action = intent.getIntExtra("music_action", -1);
            boolean isThirdTTS = intent.getBooleanExtra("IsThirdTTS", false);
            // Passed on to the play-mode switches so they know the change came from voice.
            boolean fromAsr = "music_action_from_voice".equalsIgnoreCase(intent.getStringExtra("music_action_from"));
            L.d(TAG, "onReceive->action:" + action + ", IsThirdTTS: " + isThirdTTS + ", music_action: " + music_action);
            switch (action) {
                // Two modes: with an album and list in the extras and no outgoing call, the given
                // list replaces the queue; otherwise music_action picks a single command. With no
                // extras at all, nothing is done.
                case "bc_when_asr_play":
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        AudioAlbum tempAlbum = extras.getParcelable("AudioAlbum");
                        ArrayList<AudioInfo> tempList = extras.getParcelableArrayList("AudioList");
                        // This local shadows the mPlayingPosition field, which stays unchanged
                        // here.
                        int mPlayingPosition = extras.getInt("position");
                        int type = extras.getInt("type");
                        L.d(TAG, "tempAlbum = " + tempAlbum +
                                "tempList = " + tempList + ", isOutcoming = " +
                                PhoneListenerUtils.getInstance(mContext).isOutcoming());
                        // During an outgoing call the list is not replaced, and the broadcast
                        // falls through to the music_action commands instead.
                        if (tempAlbum != null && tempList != null && !PhoneListenerUtils.getInstance(mContext).isOutcoming()) {
                            if (mMusicPlaying != null) {
                                // Type 11 switches the source to "local" and 55 to "qplay"; any
                                // other value keeps the current type.
                                if (type == 11) {
                                    mMusicPlaying.checkAndSetMusicType("local");
                                } else if (type == 55) {
                                    mMusicPlaying.checkAndSetMusicType("qplay");
                                }
                                mMusicPlaying.setAudioAlbum(tempAlbum);
                                // The list is installed at index 0 and playback then starts at the
                                // requested position.
                                mMusicPlaying.setAudioInfoList(tempList, 0);
                                mMusicPlaying.play(mPlayingPosition, "ASR");
                                EventBus.getDefault().post(EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE);
                            } else {
                                L.e(TAG, "BC_WHEN_ASR_PLAY ,musicPlaying == null");
                            }
                            break;
                        }
                        // Codes as handled here: 1 play, 2 pause, 3 next, 4 previous, 5 random
                        // mode then resume, 13 order mode, 15 single mode, 17 and 18 ignored, 20
                        // local from the start, 21 resume through QQMusicController, 22 resume
                        // local.
                        switch (music_action) {
                            case 1:
                                mMediaPlayerHandler.obtainMessage(TRACK_PLAY, "ASR").sendToTarget();
                                break;
                            case 3:
                                mMediaPlayerHandler.obtainMessage(TRACK_WENT_TO_NEXT, "ASR").sendToTarget();
                                break;
                            case 4:
                                mMediaPlayerHandler.obtainMessage(TRACK_WENT_TO_PREV, "ASR").sendToTarget();
                                break;
                            case 2:
                                // Removing a queued TRACK_RESUME first stops an earlier resume,
                                // for example one from speech destroy, from undoing this pause.
                                mMediaPlayerHandler.removeMessages(TRACK_RESUME);
                                mMediaPlayerHandler.obtainMessage(TRACK_PAUSE, "ASR").sendToTarget();
                                break;
                            case 5:
                                if (mMusicPlaying != null) {
                                    if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                                        // For "qplay" the mode change goes to QQMusicController
                                        // with code 2; other sources use switchRandomPlayModel,
                                        // and both then queue a resume.
                                        QQMusicController.getInstance(MainApplication.getInstance()).switchModel(2);
                                    } else
                                        mMusicPlaying.switchRandomPlayModel(fromAsr);
                                    mMediaPlayerHandler.obtainMessage(TRACK_RESUME, "ASR").sendToTarget();
                                }
                                break;
                            case 13:
                                if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                                    QQMusicController.getInstance(MainApplication.getInstance()).switchModel(0);
                                } else
                                    mMusicPlaying.switchPlayModel(MusicPlaying.MusicPlayModel.Order, fromAsr);
                                break;
                            case 15:
                                if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
                                    QQMusicController.getInstance(MainApplication.getInstance()).switchModel(1);
                                } else
                                    mMusicPlaying.switchPlayModel(MusicPlaying.MusicPlayModel.Single, fromAsr);
                                break;
                            case 17:
                            case 18:
                                // no action
                                break;
                            case 21:
                                QQMusicController.getInstance(MainApplication.getInstance()).playOrResume(
                                        "ASR");
                                break;
                            case 20:
                                playLocal(0, false);
                                break;
                            case 22:
                                // The saved position defaults to 0 when no preference has been
                                // stored.
                                int playingPosition = SpMusicUtil.getInt(context,
                                        "SP_PLAYING_INFO_POSITION", 0);
                                playLocal(playingPosition, true);
                                break;
                            default:
                                // Unknown codes only repeat a play when playback is already marked
                                // as playing.
                                if (MusicPlayerStatusManager.isOriginalPlaying()) {
                                    mMediaPlayerHandler.obtainMessage(TRACK_PLAY, "ASR").sendToTarget();
                                }
                                break;
                        }
                        break;
                    }
                    break;
                case "bc_when_speech_create":
                    // Order matters: the pending resume is dropped before the pause is queued,
                    // then the IM player is paused and the speech lock is set.
                    mMediaPlayerHandler.removeMessages(TRACK_RESUME);
                    L.d(TAG, "isOrigin playing = " + MusicPlayerStatusManager.isOriginalPlaying());
                    if (MusicPlayerStatusManager.isOriginalPlaying()) {
                        mMediaPlayerHandler.obtainMessage(TRACK_PAUSE).sendToTarget();
                    }
                    mMediaPlayerHandler.obtainMessage(IM_MP3PLAYER_PAUSE).sendToTarget();
                    MusicPlayerStatusManager.setMusicLockWhenSpeech(true);
                    break;
                case "bc_when_speech_destroy":
                    // The lock is cleared first; a resume follows only when playback was marked as
                    // playing and no other lock is set.
                    MusicPlayerStatusManager.setMusicLockWhenSpeech(false);
                    if (MusicPlayerStatusManager.isOriginalPlaying() && !MusicPlayerStatusManager.isLocked()) {
                        // A "qplay" source is not resumed when its own playing flag says it was
                        // paused, and an ASR lock also blocks the resume.
                        if (TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType()) &&
                                !MusicPlayerStatusManager.isQQMusicOriginalPlaying()) {
                            L.d(TAG, "skip resume qqmusic by is pause");
                            break;
                        } else if (MusicPlayerStatusManager.getInstance(mContext).isVoiceAsrLocked()) {
                            L.d(TAG, "skip resume qqmusic by is locked");
                            break;
                        } else {
                            Message resume = mMediaPlayerHandler.obtainMessage(TRACK_RESUME);
                            resume.obj = "bc_when_speech_destroy";
                            // On the APFU channel the resume is delayed 300 ms; elsewhere it is
                            // queued at once, tagged with this action as its source.
                            if (ChannelUtil.isAPFUChannel(mContext)) {
                                mMediaPlayerHandler.sendMessageDelayed(resume, 300);
                            } else {
                                mMediaPlayerHandler.sendMessage(resume);
                            }
                        }
                    } else if (mMusicPlaying != null) {
                        // When no resume is due, the source refreshes its paused status instead.
                        mMusicPlaying.refreshMusicPauseStatue();
                    }
                    break;
                case "bc_when_tts_create":
                    // TTS played by the car itself needs no local ducking; third-party TTS is
                    // always ducked.
                    if (mPxcForcar.isPhoneTTSAudioDownload2Car() && !isThirdTTS) {
                        // 由车机播放
                    } else {
                        mMediaPlayerHandler.obtainMessage(FADEDOWN).sendToTarget();
                    }
                    break;
                case "bc_when_tts_destroy":
                    // Fades back up only once no TTS entries remain, so overlapping prompts keep
                    // the music ducked until the last one ends.
                    if (TTSPresenter.getPresenter(mContext).getTTSEntrySize() == 0) {
                        if (mPxcForcar.isPhoneTTSAudioDownload2Car() && !isThirdTTS) {
                            // 由车机播放
                        } else {
                            mMediaPlayerHandler.obtainMessage(FADEUP).sendToTarget();
                        }
                    } else {
                        L.w(TAG, "ignore this play event!!! size:" + TTSPresenter.getPresenter(mContext).getTTSEntrySize());
                    }
                    break;
                case "bc_when_music_focus_gain":
                    // A released session is rebuilt when focus returns, so transport controls work
                    // again.
                    if (mMediaSession == null) {
                        initRemoteControl();
                    }
                    break;
                case "bc_pause_music_when_usb_music_switch_bt":
                    if (mMusicPlaying != null) {
                        // Pauses both QQMusicController and the current source, whichever of them
                        // is playing.
                        QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                        mMusicPlaying.playPause("BT_MESG");
                    }
                    break;
                case "bc_pause_music_when_car_audio_focus_loss":
                    // Also sends a system pause key when the system virtual display can be used.
                    if (sInstance.canUseSystemVirtualDisplay()) {
                        sInstance.sendKeyEventBySystem(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    }
                    if (mMusicPlaying != null) {
                        QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                        mMusicPlaying.playPause("AUDIOFOCUS_LOSS");
                    }
                    break;
                case "bc_pause_music_when_car_control_cmd":
                    if (mMusicPlaying != null) {
                        QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                        mMusicPlaying.playPause("ASR");
                    }
                    break;
                default:
                    if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        // On ACTION_AUDIO_BECOMING_NOISY the car is first asked to release
                        // Bluetooth A2DP, if connected, before anything is paused.
                        PXCService.getInstance(mContext).getPXCForCar().addSendCmdIfConnected(new ECP_P2C_RELEASE_BT_A2DP
                                (mContext));
                        L.e(TAG, "ACTION_AUDIO_BECOMING_NOISY");
                        // When the music-to-car flag is set, playback pauses only if the
                        // auto-change-over-Bluetooth flag is also set; otherwise it always pauses.
                        if (mPxcForcar.getPhoneMusicAudioDownload2CarFlag()) {
                            boolean autoPlayFlag = mPxcForcar.getAutoChangeMusicOverBluetoothFlag();
                            if (autoPlayFlag) {
                                QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                                // A failing playPause is only logged, so the VMBridge pause after
                                // it still runs.
                                try {
                                    if (mMusicPlaying != null)
                                        mMusicPlaying.playPause("BT_MESG");
                                } catch (Exception e) {
                                    L.e(TAG, e);
                                }
                                VMBridge.getImpl().controlMusic("pause");
                            }
                        } else {
                            QQMusicController.getInstance(MainApplication.getInstance()).pause("BT_MESG");
                            try {
                                if (mMusicPlaying != null)
                                    mMusicPlaying.playPause("BT_MESG");
                            } catch (Exception e) {
                                L.e(TAG, e);
                            }
                            VMBridge.getImpl().controlMusic("pause");
                        }
                    }else if ("bc_when_audio_focus_change".equals(action)) {
                        // A missing "focusChange" extra reads as 0; the code goes to the handler
                        // in arg1, so focus handling runs on the handler thread.
                        int focusChange = intent.getIntExtra("focusChange", 0);
                        mMediaPlayerHandler.obtainMessage(CustomAudioManager.FOCUSCHANGE, focusChange, 0).sendToTarget();
                    }
                    break;
            }

        }
    }

    /**
     * Holds the manager through a weak reference and drops messages once it is gone;
     * mCurrentAudioFocusChange keeps the previous focus code so a gain can tell whether it follows
     * a duck.
     */
    public static class CustomAudioManagerHandler extends WeakReferenceHandler<CustomAudioManager> {
        public int mCurrentAudioFocusChange = AudioManager.AUDIOFOCUS_NONE;
        /**
         * One reusable pause runnable for "qplay": its parameter holds the latest source tag, and
         * TRACK_RESUME removes it, so a resume within the 500 ms delay cancels the pause.
         */
        public final RunnableWithParameter<String> pauseRunnable = new RunnableWithParameter<String>() {
            public String mFrom;

            @Override
            public void run() {
                L.d(TAG, "pause runnable run...");
                CustomAudioManager customAudioManager = mWeakReferenceInstance.get();
                if (customAudioManager != null) {
                    QQMusicController.getInstance(MainApplication.getInstance()).pause(mFrom);
                }
            }

            @Override
            public void setParameter(String from) {
                mFrom = from;
            }

            @Override
            public String getParameter() {
                return mFrom;
            }
        };

        public CustomAudioManagerHandler(CustomAudioManager instance, Looper looper) {
            super(instance, looper);
        }

        /**
         * Written after every FOCUSCHANGE, once that message's switch has run, so the next focus
         * message sees the previous code.
         */
        public void setCurrentAudioFocusChange(int currentAudioFocusChange) {
            this.mCurrentAudioFocusChange = currentAudioFocusChange;
            L.d(TAG, "CustomAudioManagerHandler: setCurrentAudioFocusChange: " + currentAudioFocusChange);
        }

        public int getCurrentAudioFocusChange() {
            L.d(TAG, "CustomAudioManagerHandler: getCurrentAudioFocusChange: " + mCurrentAudioFocusChange);
            return mCurrentAudioFocusChange;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Logging happens before the null check, so messages that arrive after the manager is
            // gone still leave a log line.
            final CustomAudioManager musicPlayManager = mWeakReferenceInstance.get();
            String from;
            L.d(TAG, "handleMessage：" + formatMsg(msg.what, msg.arg1) + " ," + msg.obj + " " + musicPlayManager);
            if (musicPlayManager == null) {
                return;
            }
            // Messages without an obj get an empty source; TRACK_PLAY and TRACK_RESUME then
            // replace it with the last status-change source.
            if (msg.obj == null) {
                from = "";
            } else {
                from = msg.obj.toString();
            }
            switch (msg.what) {
                case FOCUSCHANGE:
                    L.e(TAG, "FOCUSCHANGE:" + msg.arg1);
                    switch (msg.arg1) {
                        // Transient gain and transient loss only resume or pause third-party music
                        // through MusicPlayerStatusManager, leaving the current source alone.
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            MusicPlayerStatusManager.getInstance(musicPlayManager.mContext).resumePlayByThirdMusic();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            MusicPlayerStatusManager.getInstance(musicPlayManager.mContext).pausePlayByThirdMusic();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss queues a stop, which runs after this message, while
                            // the session is released immediately.
                            musicPlayManager.mMediaPlayerHandler.obtainMessage(TRACK_STOP, "AUDIOFOCUS_LOSS").sendToTarget();
                            musicPlayManager.releaseRemoteClient();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            musicPlayManager.mMediaPlayerHandler.sendEmptyMessage(FADEDOWN);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Example: LOSS_TRANSIENT_CAN_DUCK followed by GAIN sends FADEUP;
                            // LOSS_TRANSIENT followed by GAIN does not, since nothing was ducked.
                            if (getCurrentAudioFocusChange() == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                                musicPlayManager.mMediaPlayerHandler.sendEmptyMessage(FADEUP);
                            }
                            MusicPlayerStatusManager.getInstance(musicPlayManager.mContext).resumePlayByThirdMusic();
                            MusicPlayerStatusManager.getInstance(musicPlayManager.mContext).resumePlayByThirdTTS();
                            // Music resumes only when it was marked as playing and neither the
                            // general lock nor the ASR lock is set.
                            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                                boolean isMusicAsrLocked = MusicPlayerStatusManager.getInstance(
                                        musicPlayManager.mContext).isVoiceAsrLocked();
                                L.d(TAG, "isMusicAsrLocked = " + isMusicAsrLocked);
                                if (!MusicPlayerStatusManager.isLocked() && !isMusicAsrLocked) {
                                    musicPlayManager.mMediaPlayerHandler.obtainMessage(TRACK_RESUME, "AUDIOFOCUS_GAIN").sendToTarget();
                                }
                            }
                            // The IM voice player resumes only when no voice session is alive.
                            if (!VoicePresenter.getPresenter().isAlive()) {
                                IMVoicePlayer.getInstance(musicPlayManager.mContext).resume();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            // A may-duck gain fades up whatever the previous focus state was.
                            musicPlayManager.mMediaPlayerHandler.sendEmptyMessage(FADEUP);
                            break;
                        default:
                            L.e(TAG, "Unknown audio focus change code");
                    }
                    setCurrentAudioFocusChange(msg.arg1);
                    break;
                case FADEDOWN:
                    // Streams sent to the car are lowered by commands to the car; the local fade
                    // below always runs, and its listener touches only local streams.
                    if (musicPlayManager.mPxcForcar.isPhoneIMAudioDownload2Car()) {
                        ECP_P2C_AUDIO_SET_VOLUME cmd = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
                        cmd.setVolume(MIN_VOLUME);
                        cmd.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_IM);
                        musicPlayManager.mPxcForcar.addSendCmdIfConnected(cmd);
                    }
                    if (musicPlayManager.mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                        ECP_P2C_AUDIO_SET_VOLUME cmd = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
                        cmd.setVolume(MIN_VOLUME);
                        cmd.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC);
                        musicPlayManager.mPxcForcar.addSendCmdIfConnected(cmd);
                    }
                    musicPlayManager.reduceVolume();
                    break;
                case FADEUP:
                    // Mirror of FADEDOWN: car-bound IM and music streams are set to MAX_VOLUME,
                    // then the local fade rises.
                    if (musicPlayManager.mPxcForcar.isPhoneIMAudioDownload2Car()) {
                        ECP_P2C_AUDIO_SET_VOLUME cmd = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
                        cmd.setVolume(MAX_VOLUME);
                        cmd.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_IM);
                        musicPlayManager.mPxcForcar.addSendCmdIfConnected(cmd);
                    }
                    if (musicPlayManager.mPxcForcar.isPhoneMusicAudioDownload2Car()) {
                        ECP_P2C_AUDIO_SET_VOLUME cmd = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
                        cmd.setVolume(MAX_VOLUME);
                        cmd.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC);
                        musicPlayManager.mPxcForcar.addSendCmdIfConnected(cmd);
                    }
                    musicPlayManager.plusVolume();
                    break;
                case TRACK_WENT_TO_NEXT:
                    if (musicPlayManager.mMediaSession == null) {
                        musicPlayManager.initRemoteControl();
                    }
                    // Position 0 makes updatePlaybackState fall back to the last stored position.
                    CustomAudioManager.get().updatePlaybackState(PlaybackState.STATE_PLAYING, 0);
                    // Retry count in arg1, starting at 0: while a voice session is alive, an "ASR"
                    // skip is requeued with 0 → -1 → -2 at 500 ms steps, so it waits at most about
                    // 1000 ms before running anyway.
                    if (msg.arg1 > -2 && "ASR".equals(from) && VoicePresenter.getPresenter().isAlive()) {//语音状态延时处理
                        Message nextMessage = musicPlayManager.mMediaPlayerHandler.obtainMessage(msg.what, msg.arg1 - 1, 0, from);
                        musicPlayManager.mMediaPlayerHandler.sendMessageDelayed(nextMessage, 500);
                        L.d(TAG, "delay send play next! " + msg.arg1);
                    } else {
                        if (musicPlayManager.mMusicPlaying != null) {
                            if (TextUtils.equals("qplay", musicPlayManager
                                    .mMusicPlaying.getCurrentMusicType())) {
                                QQMusicController.getInstance(MainApplication.getInstance()).playNext(from);
                            } else
                                musicPlayManager.mMusicPlaying.playNext(from);
                        }
                    }
                    break;
                case TRACK_WENT_TO_PREV:
                    if (musicPlayManager.mMediaSession == null) {
                        musicPlayManager.initRemoteControl();
                    }
                    // Same as next: the session is ensured first, and the stored position is
                    // reported as playing.
                    CustomAudioManager.get().updatePlaybackState(PlaybackState.STATE_PLAYING, 0);
                    // Same deferral as next: an "ASR" request waits at most two 500 ms steps while
                    // a voice session is alive.
                    if (msg.arg1 > -2 && "ASR".equals(from) && VoicePresenter.getPresenter().isAlive()) {//语音状态延时处理
                        Message prevMessage = musicPlayManager.mMediaPlayerHandler.obtainMessage(msg.what, msg.arg1 - 1, 0, from);
                        musicPlayManager.mMediaPlayerHandler.sendMessageDelayed(prevMessage, 500);
                        L.d(TAG, "delay send play prev! " + msg.arg1);
                    } else {
                        if (musicPlayManager.mMusicPlaying != null) {
                            if (TextUtils.equals("qplay", musicPlayManager
                                    .mMusicPlaying.getCurrentMusicType())) {
                                QQMusicController.getInstance(MainApplication.getInstance()).playPrevious(from);
                            } else
                                musicPlayManager.mMusicPlaying.playPrev(from);
                        }
                    }
                    break;
                case TRACK_STOP:
                    // Only non-"qplay" sources are stopped, by pausing the music service with the
                    // given source tag.
                    if (!TextUtils.equals("qplay", musicPlayManager.mMusicPlaying.getCurrentMusicType())) {
                        MusicServiceManager.get().pause(from);
                    }
                    break;
                case TRACK_PLAY:
                    // An empty source is replaced by the last status-change source so the play is
                    // attributed to someone.
                    from = TextUtils.isEmpty(from) ? MusicPlayerStatusManager.getLastChangeStatFrom() : from;
                    if (musicPlayManager.mMediaSession == null) {
                        musicPlayManager.initRemoteControl();
                    }
                    if (musicPlayManager.mMusicPlaying != null) {
                        // "qplay" plays through its controller; other sources resume only when the
                        // service is not already playing, and otherwise just get their playing
                        // flag set.
                        if (TextUtils.equals("qplay", musicPlayManager
                                .mMusicPlaying.getCurrentMusicType())) {
                            QQMusicController.getInstance(MainApplication.getInstance()).play(from);
                        } else if (!MusicServiceManager.get().isPlaying()) {
                            musicPlayManager.mMusicPlaying.playResume(from);
                        } else if (!MusicPlayerStatusManager.isOriginalPlaying()) {
                            MusicPlayerStatusManager.setOriginalPlaying(true, from);
                        }
                    }
                    break;
                case TRACK_PAUSE:
                    if (musicPlayManager.mMusicPlaying != null) {
                        if (TextUtils.equals("qplay", musicPlayManager
                                .mMusicPlaying.getCurrentMusicType())) {
                            // The "qplay" pause is delayed 500 ms so a TRACK_RESUME arriving in
                            // between can cancel it; other sources pause at once and report the
                            // paused state.
                            pauseRunnable.setParameter(from);
                            musicPlayManager.mMediaPlayerHandler.postDelayed(pauseRunnable, 500);
                        } else {
                            musicPlayManager.mMusicPlaying.playPause(from);
                            musicPlayManager.sendMusicState(PlaybackState.STATE_PAUSED);
                        }
                    }
                    // The session is marked paused in every case, with the service position or the
                    // stored one when that is zero or less.
                    musicPlayManager.updatePlaybackState(PlaybackState.STATE_PAUSED, MusicServiceManager.get()
                            .getCurrentPosition());
                    break;
                case TRACK_RANDOM:
                    if (musicPlayManager.mMusicPlaying != null) {
                        // Random mode switched by this message is not marked as coming from voice.
                        musicPlayManager.mMusicPlaying.switchRandomPlayModel(false);
                    }
                    break;
                case TRACK_RESUME:
                    from = TextUtils.isEmpty(from) ? MusicPlayerStatusManager.getLastChangeStatFrom() : from;
                    if (musicPlayManager.mMediaSession == null) {
                        musicPlayManager.initRemoteControl();
                    }
                    // Any pending "qplay" pause is removed before the controller resumes, so a
                    // quick pause-then-resume leaves music playing.
                    if (TextUtils.equals("qplay", musicPlayManager
                            .mMusicPlaying.getCurrentMusicType())) {
                        L.d(TAG, "remove pause runnable");
                        musicPlayManager.mMediaPlayerHandler.removeCallbacks(pauseRunnable);
                        QQMusicController.getInstance(MainApplication.getInstance()).playOrResume(from);

                    } else if (musicPlayManager.mMusicPlaying != null && !MusicServiceManager.get()
                            .isPlayingWithoutBuffing()) {
                        musicPlayManager.mMusicPlaying.playResume(from);
                    } else {
                        L.d(TAG, "skip msg by playing");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the RemoteControlClient on the calling thread, then builds the car message on the
     * main thread with getMPrePlayingAudioInfo(), the playing album and the service duration.
     */
    public void sendMusicState(int state) {
        L.e(TAG, "send state:" + state);
        if (mRemoteControlClient != null) {
            mRemoteControlClient.setPlaybackState(state);
        }
        CBThreadPoolExecutor.runOnMainThread(() -> {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                sendMusicStateByPXC(state, musicPlaying.getMPrePlayingAudioInfo(), musicPlaying.getPlayingAudioAlbum(),
                        MusicServiceManager.get().getDuration());
            }
        });

    }

    /**
     * Skipped for "qplay" and when the car is not connected or does not support music info;
     * missing artist, title or album names are filled from string resources before sending.
     */
    public void sendMusicStateByPXC(int state, @Nullable AudioInfo audioInfo, @Nullable AudioAlbum audioAlbum, long duration) {
        // 如果是qplay音源，则直接返回
        if (mMusicPlaying != null && TextUtils.equals("qplay", mMusicPlaying.getCurrentMusicType())) {
            return;
        }

        if (mPxcForcar.isConnecting() && mCarSupportMusicInfo) {
            String title = "";
            String artist = "";
            String album = "";
            String album_artist = "";
            // With a null audioInfo, title and artists stay empty strings rather than the unknown
            // placeholders, and a null album leaves the album name empty.
            if (audioInfo != null) {
                album_artist = TextUtils.isEmpty(audioInfo.getArtist())
                        ? mContext.getResources().getString(R.string.music_unknown_artist)
                        : audioInfo.getArtist();
                artist = TextUtils.isEmpty(audioInfo.getArtist())
                        ? mContext.getResources().getString(R.string.music_unknown_artist)
                        : audioInfo.getArtist();
                title = TextUtils.isEmpty(audioInfo.getTitle())
                        ? mContext.getResources().getString(R.string.music_unknown_song)
                        : audioInfo.getTitle();
            }
            if (audioAlbum != null) {
                album = TextUtils.isEmpty(audioAlbum.getName())
                        ? mContext.getResources().getString(R.string.music_unknown_album)
                        : audioAlbum.getName();
                // An album named "radio" sends duration 0; for example a 180000 reported this way
                // goes out as 0.
                if ("radio".equals(audioAlbum.getName())) {
                    duration = 0;
                }
            }
            sendMusicStateByPXC(state, title, album_artist, artist, album, duration);
        }
    }

    /**
     * Uses the RemoteControlClient when present; otherwise posts a MediaSessionRunnable to the
     * handler, replacing the one from the previous call if it has not run yet, so bursts of
     * updates collapse to the latest one.
     */
    public void sendPlayingAudioInfo(@NonNull final AudioInfo audioInfo, @NonNull final AudioAlbum album, long duration, boolean isPlaying) {
        L.d(TAG, "sendPlayingAudioInfo :" + album.getName() + ",duration:" + duration + " mRemoteControlClient:" +
                mRemoteControlClient + ", onStart:" + isPlaying);
        // The RemoteControlClient path takes its album name from the track's own album, while the
        // session path uses the album argument.
        final AudioAlbum albumN = audioInfo.getAlbum();
        final String album_artist = TextUtils.isEmpty(audioInfo.getArtist())
                ? mContext.getResources().getString(R.string.music_unknown_artist)
                : audioInfo.getArtist();
        final String album_name = (albumN == null || TextUtils.isEmpty(albumN.getName()))
                ? mContext.getResources().getString(R.string.music_unknown_album)
                : albumN.getName();
        final String artist = TextUtils.isEmpty(audioInfo.getArtist())
                ? mContext.getResources().getString(R.string.music_unknown_artist)
                : audioInfo.getArtist();
        final String title = TextUtils.isEmpty(audioInfo.getTitle())
                ? mContext.getResources().getString(R.string.music_unknown_song)
                : audioInfo.getTitle();
        if (mRemoteControlClient != null) {
            try {
                RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, album_artist);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album_name);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
                editor.apply();
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        } else {
            if (mMediaSessionRunnable != null) {
                mMediaPlayerHandler.removeCallbacks(mMediaSessionRunnable);
                L.d(TAG, "handleMediaSessionEvent: removeCallbacks mMediaSessionRunnable="
                        + mMediaSessionRunnable.hashCode());
            }
            mMediaSessionRunnable = new MediaSessionRunnable() {
                @Override
                public void run() {
                    L.d(TAG, "MediaSessionRunnable: run: mMediaSessionRunnable=" + hashCode());
                    // isPlaying is passed as needCover, so a cover image is sent to the car only
                    // for playing updates.
                    updateMediaMetadata(audioInfo, album, duration, isPlaying);
                }
            };
            mMediaPlayerHandler.post(mMediaSessionRunnable);
        }
    }

    /**
     * Named subclass so the latest posted update can be held in mMediaSessionRunnable and removed
     * from the handler; the private constructor limits creation to this class.
     */
    public class MediaSessionRunnable implements Runnable {

        private MediaSessionRunnable() {
        }

        @Override
        public void run() {

        }
    }

    public MediaSessionRunnable mMediaSessionRunnable;

    /**
     * Bumped by each updateMediaMetadata call; asynchronous cover downloads compare against it so
     * a late image cannot overwrite newer metadata.
     */
    private int mMetadataVersion;

    /**
     * 更新MediaSession的音乐信息
     */
    @TargetApi(21)
    public final synchronized void updateMediaMetadata(@Nullable AudioInfo audioInfo,
                                                       @NonNull final AudioAlbum audioAlbum, long duration, boolean needCover) {
        // The increment happens before any early return, so even a call that returns early
        // invalidates cover callbacks still in flight.
        final int metadataVersion = ++mMetadataVersion;
        if (audioInfo == null) {
            return;
        }
        // Creates the session on demand; it may stay null when creation is skipped, and then the
        // update is dropped.
        if (mMediaSession == null) {
            initRemoteControl();
        }
        MediaSession mediaSession = mMediaSession;
        if (mediaSession == null) {
            return;
        }
        if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
            L.d(TAG, "skip send audio info by use usb music");
            return;
        }
        final String title = TextUtils.isEmpty(audioInfo.getTitle())
                ? mContext.getResources().getString(R.string.music_unknown_song)
                : audioInfo.getTitle();
        final String artist = TextUtils.isEmpty(audioInfo.getArtist())
                ? mContext.getResources().getString(R.string.music_unknown_artist)
                : audioInfo.getArtist();
        final String album = TextUtils.isEmpty(audioAlbum.getName())
                ? mContext.getResources().getString(R.string.music_unknown_album)
                : audioAlbum.getName();
        final String album_artist = TextUtils.isEmpty(audioInfo.getArtist())
                ? mContext.getResources().getString(R.string.music_unknown_artist)
                : audioInfo.getArtist();
        final MediaMetadata.Builder builder = new MediaMetadata.Builder();
        builder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
        builder.putString(MediaMetadata.METADATA_KEY_ARTIST, artist);
        builder.putString(MediaMetadata.METADATA_KEY_ALBUM, album);
        builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, album_artist);
        // Radio sources get no duration, and non-positive durations are left out rather than
        // published.
        if (!"radio".equals(MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType())) {
            if (duration > 0) {
                builder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
            } else {
                L.w(TAG, "skip put negative duration value:" + duration);
            }
        }

        Bitmap bitmap = null;
        ECP_P2C_NOTIFY_MUSIC_INFO_COVER coverCmd = null;
        // A cover command for the car is built only when needCover is set.
        if (needCover) {
            coverCmd = new ECP_P2C_NOTIFY_MUSIC_INFO_COVER(MainApplication.getInstance());
        }
        if ("local".equalsIgnoreCase(audioAlbum.getSource())) {
            // Local tracks need both ids; if either is empty the method returns without updating
            // metadata, and both must parse as integers for the artwork lookup.
            if (TextUtils.isEmpty(audioInfo.getId()) || TextUtils.isEmpty(audioInfo.getAlbumId())) {
                return;
            }
            if (audioInfo.getId() != null && audioInfo.getAlbumId() != null) {
                bitmap = CBMusicUtils.getArtworkBitmap(mContext, Integer.valueOf(audioInfo.getId()), Integer
                        .valueOf(audioInfo.getAlbumId()));
            }
            if (coverCmd != null) {
                coverCmd.setBitmap(bitmap);
            }
            // The bitmap goes into the metadata and onto the cover command before it is recycled,
            // and the cover command is sent after that.
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
            try {
                mediaSession.setMetadata(builder.build());
            } catch (Exception e) {
                L.e(TAG, "setMetadata = " + e);
            }

            if (bitmap != null) {
                bitmap.recycle();
                L.e("Bitmap", "CustomAudioManager updateMediaMetadata recycle " + bitmap);
            }
            if (coverCmd != null) {
                SendMusicInfoManager.getInstance().send_ECP_P2C_NOTIFY_MUSIC_INFO_COVER(coverCmd);
            }
        } else {
            // "qplay" albums are published without artwork.
            if ("qplay".equalsIgnoreCase(audioAlbum.getSource())) {
                mediaSession.setMetadata(builder.build());
            } else if (!TextUtils.isEmpty(audioAlbum.getCover())) {
                // Remote covers are cached by URL; on a miss the image is downloaded and applied
                // in the callback.
                Bitmap b = coverMap.get(audioAlbum.getCover());
                if (b == null) {
                    MusicUtils.getBitmapFromURL(audioAlbum.getCover(), new MusicUtils.URLBitmapCallBack() {
                        @Override
                        public void onResult(@NonNull Bitmap bitmap) {
                            // The callback locks the manager, the same lock the synchronized
                            // methods use, while it updates the cache and the session.
                            synchronized (CustomAudioManager.this) {
                                if (audioAlbum.getCover() != null) {
                                    coverMap.put(audioAlbum.getCover(), bitmap);
                                    // Caps the cache at 10 entries; the entry removed is the first
                                    // in HashMap iteration order, which is not necessarily the
                                    // oldest.
                                    if (coverMap.size() > 10) {
                                        coverMap.remove(coverMap.keySet().iterator().next());
                                    }
                                    // Artwork is applied only when no newer updateMediaMetadata
                                    // call has started since this download began.
                                    if (metadataVersion == mMetadataVersion) {
                                        builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                                        mediaSession.setMetadata(builder.build());
                                    }
                                }
                            }
                        }
                    });
                } else {
                    builder.putBitmap(MediaMetadata.METADATA_KEY_ART, b);
                    mediaSession.setMetadata(builder.build());
                }
            } else {
                mediaSession.setMetadata(builder.build());
            }
        }
        L.ps(TAG, String.format("MediaSession.updateMediaMetadata() title:%s, artist:%s, album:%s, albumArtist:%s, duration:%s", title, artist, album, album_artist,
                duration));
    }

    /**
     * Stores the position and reports it as playing; with music audio sent to the car or no
     * session, nothing is stored or reported.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updatePlaybackPosition(long playingPosition) { // 更新位置
        if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
            L.v(TAG, " skip send position:" + playingPosition + " when use usb music");
            return;
        }
        if (mMediaSession == null) return;
        this.mPlayingPosition = playingPosition;
        // Radio sources always report position 0 on the session path.
        String type = MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType();
        if (mRemoteControlClient != null) {
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING,
                    playingPosition, 1.0f);

        } else {
            PlaybackState state = new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY |
                    PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE
                    | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
                    .setState(PlaybackState.STATE_PLAYING,
                    "radio".equals(type) ? 0 : playingPosition, 1.0f).build();

            mMediaSession.setPlaybackState(state);
            L.d(TAG, "MediaSession.updatePlaybackState() state:STATE_PLAYING " +
                    ", position:" + playingPosition + ", type = " + type);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updatePlaybackState(int state, long position) { // 更新状态与位置
        if (mMediaSession == null) return;
        if (mPxcForcar.isPhoneMusicAudioDownload2Car()) {
            L.d(TAG, "skip updatePlaybackState audio info by use usb music");
            return;
        }
        if (position <= 0) position = mPlayingPosition;
        String type = MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType();
        PlaybackState pstate = new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE
                | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT |
                PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, "radio".equals(type) ? 0 : position, 1.0f).build();

        mMediaSession.setPlaybackState(pstate);
        L.d(TAG, "MediaSession.updatePlaybackState() state:" + pstate
                + ", position:" + position + ", type = " + type);

    }

    /**
     * Builds and sends the car's music-info message while the link is connected and supported; the
     * subclass catches an unsupported reply from the car.
     */
    public void sendMusicStateByPXC(int state, String title, String album_artist, String artist, String album, long duration) {
        if (mPxcForcar.isConnecting() && mCarSupportMusicInfo) {
            ECP_P2C_MUSIC_INFO musicInfo = new ECP_P2C_MUSIC_INFO(mContext) {
                @Override
                public void unsupported() {
                    // After an unsupported reply no further music info is sent until the
                    // disconnect callback sets the flag again.
                    mCarSupportMusicInfo = false;
                    L.d(TAG, "ECP_P2C_MUSIC_INFO unsupported");
                }
            };
            musicInfo.setTitle(title);
            musicInfo.setArtist(artist);
            musicInfo.setLength(duration);
            musicInfo.setAlbum_artist(album_artist);
            musicInfo.setAlbum(album);

            // Play state 1 is sent for STATE_PLAYING and 2 for every other state.
            if (state == PlaybackState.STATE_PLAYING) {
                musicInfo.setPlayStats(1);
            } else {
                musicInfo.setPlayStats(2);
            }

            // The page is 11 when the current type is "xmly" and 14 otherwise, including when no
            // source is set.
            if (mMusicPlaying != null) {
                if (TextUtils.equals("xmly", mMusicPlaying.getCurrentMusicType())) {
                    musicInfo.setPage(11);
                } else if (TextUtils.equals("xmly", mMusicPlaying.getCurrentMusicType())) {
                    musicInfo.setPage(13);
                } else {
                    musicInfo.setPage(14);
                }
            } else {
                musicInfo.setPage(14);
            }
            SendMusicInfoManager.getInstance().send_ECP_P2C_MUSIC_INFO(musicInfo);
        }
    }

    /**
     * Cover bitmaps keyed by cover URL, filled by the download callback in updateMediaMetadata and
     * capped at 10 entries there.
     */
    @NonNull
    public Map<String, Bitmap> coverMap = new HashMap<>();

    /**
     * Supplies the source that the handler, the receiver and headsetControl drive; until it is
     * set, most playback commands do nothing.
     */
    public void setMusicPlaying(MusicPlaying musicPlaying) {
        this.mMusicPlaying = musicPlaying;
    }
}
