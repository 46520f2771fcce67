/*
 * Keeps a record of why local music is paused, ducked or locked, and owns the app's audio-focus
 * requests for voice recognition, TTS and music. Each pause or fade reason is a string tag in a
 * shared list; the first tag sends a start intent to the registered BroadcastReceiver, and
 * removing the last tag sends the matching end intent, so overlapping pauses produce one start/end
 * pair. Focus requests on API 26+ are built lazily and reused, and the kind of focus held is
 * stored in the *Hint fields, which abandon checks before releasing. Static flags record the real
 * playing state and where it last changed. getInstance must be used to get an instance that can
 * request focus, because only it fills mAudioManager.
 */
package net.fennora.sytaren.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.bridge.TRTCRoomBridge;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.L;

/**
 * 本地播放状态的控制类，管理暂停、锁定与音频焦点
 */
 public class MusicPlayerStatusManager {
    public static final String TAG = "MusicPlayerStatusManager";
    /**
     * Reasons music is ducked for TTS; tryPause adds each tag at most once, and the list being
     * non-empty is what keeps the TTS start/end pair open.
     */
    public static final List<String> mFadeList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Reasons music is paused; pauseMusicReallyBy adds each tag at most once, so a single resume
     * with that tag removes it fully.
     */
    public static final List<String> mPauseList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Unlike the other lists, lockMusicByAsr appends without a duplicate check, so it can hold
     * several equal entries; it is only ever cleared as a whole.
     */
    public static final List<String> mMusicLockListForASR = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A plain ArrayList: every access synchronizes on the list itself rather than relying on a
     * synchronized wrapper.
     */
    public static final List<OnMusicFocusLossListener> onAudioFocusLossListeners = new ArrayList<>();
    /**
     * Lock reasons; isLocked reports true while any tag remains, and setMusicLockWhen keeps each
     * tag at most once.
     */
    public static final List<String> mMusicLockList = Collections.synchronizedList(new ArrayList<String>());
    //用于连续请求焦点时登记请求列表
    public final List<String> mAudioFocusList = Collections.synchronizedList(new ArrayList<String>());
    public static final String AUDIO_FOCUS_ASR = "ASR";
    public static final String AUDIO_FOCUS_IM_PLAY = "IMPlay";
    public static final String AUDIO_FOCUS_IM_RECORD = "IMRecord";
    public static final String AUDIO_FOCUS_TTS_PLAY = "TTSPlay";
    /**
     * These actions are never broadcast through the system; they are put into Intents passed
     * straight to mBroadcastReceiver.onReceive.
     */
    public static final String BC_WHEN_SPEECH_CREATE = "bc_when_speech_create";
    public static final String BC_WHEN_SPEECH_DESTROY = "bc_when_speech_destroy";
    public static final String BC_WHEN_TTS_START = "bc_when_tts_create";
    public static final String BC_WHEN_TTS_END = "bc_when_tts_destroy";
    public static final String BC_WHEN_AUDIO_FOCUS_CHANGE = "bc_when_audio_focus_change";
    public static final String BC_WHEN_MUSIC_FOCUS_GAIN = "bc_when_music_focus_gain";
    public static final String BC_PAUSE_MUSIC_WHEN_USB_MUSIC_SWITCH_BT = "bc_pause_music_when_usb_music_switch_bt";//切换蓝牙时暂停音乐请求
    public static final String BC_PAUSE_MUSIC_WHEN_CAR_AUDIO_FOCUS_LOSS = "bc_pause_music_when_car_audio_focus_loss";//车机焦点丢失时暂停本地音乐通知
    public static final String BC_PAUSE_MUSIC_WHEN_CAR_CONTROL_CMD = "bc_pause_music_when_car_control_cmd";//车机控制命令暂停本地音乐
    /**
     * setOriginalPlaying accepts a source only if it equals one of these names ignoring case; the
     * DELETE_* values and STATUS_CHANGE_AIDL are not in that set, so a change from them is
     * rejected.
     */
    public static final String STATUS_CHANGE_LOGOUT = "LOGOUT";
    public static final String STATUS_CHANGE_ASR = ("ASR");
    public static final String STATUS_CHANGE_IM_MUSIC = "IM_MUSIC";
    public static final String STATUS_CHANGE_MUSIC_SEEK = "MUSIC_SEEK";
    public static final String STATUS_CHANGE_AUTO_PLAYING = ("AUTO_PLAYING");
    public static final String STATUS_CHANGE_BTN_CLICK = ("BTN_CLICK");
    public static final String STATUS_CHANGE_QPLAY = ("QPLAY");
    public static final String STATUS_CHANGE_ECP_EVENT = ("ECP_EVENT");
    public static final String STATUS_CHANGE_AUDIOFOCUS = ("AUDIOFOCUS_LOSS");
    public static final String STATUS_CHANGE_AUDIOFOCUS_GAIN = ("AUDIOFOCUS_GAIN");
    public static final String STATUS_CHANGE_BT = ("BT_MESG");
    public static final String STATUS_CHANGE_DELETE_NEXT_CLICK = ("DELETE_NEXT_CLICK");
    public static final String STATUS_CHANGE_DELETE_NEXT_PAUSE_CLICK = ("DELETE_NEXT_PAUSE_CLICK");
    public static final String STATUS_CHANGE_DELETE_STOP_CLICK = ("DELETE_STOP_CLICK");
    public static final String STATUS_CHANGE_PXC_DISCONNECT = ("PXC_DISCONNECT");
    public static final String STATUS_CHANGE_MOBILE_CANCEL = ("MOBILE_CANCEL");
    public static final String STATUS_CHANGE_AIDL = "QQAIDL";
    public static final String STATUS_CHANGE_HTTP_ERROR = "HTTP_ERROR";
    public static final String STATUS_CHANGE_WRC_CLICK = ("WRC_CLICK");
    public static final String STATUS_CHANGE_MUSIC_GAME = "GAME";
    @Nullable
    public static MusicPlayerStatusManager mInstance;
    /**
     * Real playback state, written only by an accepted setOriginalPlaying call; below API 26 it
     * also makes requestAudioFocusBySelf and abandonAudioFocusBySelf return early.
     */
    public static boolean mOriginalPlaying = false;
    /**
     * Set alongside mOriginalPlaying only when the three-argument setOriginalPlaying gets true as
     * its last argument; any accepted change with false resets it to false.
     */
    public static boolean mQQMusicOriginalPlaying = false;
    public BroadcastReceiver mBroadcastReceiver;
    @Nullable
    public Context mContext;
    @Nullable
    public AudioManager mAudioManager;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public AudioFocusRequest mVRAudioFocusRequest;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public AudioFocusRequest mTTSAudioFocusRequest;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public AudioFocusRequest mMusicAudioFocusRequest;
    //记录当前持有的焦点类型,避免重复释放
    public int mVRAudioFocusRequestHint = Integer.MAX_VALUE;
    public int mTTSAudioFocusRequestHint = Integer.MAX_VALUE;
    public int mMusicAudioFocusRequestHint = Integer.MAX_VALUE;
    /**
     * Set when TTS focus is granted and cleared when TTS focus is abandoned or music focus is
     * granted; the public check also requires the TTS hint to match.
     */
    public boolean isHoldTTSTransientMayDuckFocus = false;
    /**
     * These Intents are reused for every notification, so extras put on them replace the values
     * from the previous send.
     */
    public final Intent mIntentSpeechCreate = new Intent(BC_WHEN_SPEECH_CREATE);
    @NonNull
    public final Intent mIntentSpeechDestroy = new Intent(BC_WHEN_SPEECH_DESTROY).putExtra("music_action", 0);
    public final Intent mIntentTTSStart = new Intent(BC_WHEN_TTS_START);
    public final Intent mIntentAudioFocusChange = new Intent(BC_WHEN_AUDIO_FOCUS_CHANGE);
    /**
     * Both are written by each accepted setOriginalPlaying call; the source can also be
     * overwritten through setmLastChangeStatFrom without updating the time.
     */
    public static long mLastChangeStateTime;
    public static String mLastChangeStatFrom;
    @NonNull
    public final AudioManager.OnAudioFocusChangeListener mMusicFocusListener = focusChange -> {
        L.d(TAG, ("mMusicFocusListener onAudioFocusChange:" + focusChange+",mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint));
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Resetting before notifying means a loss listener calling isHoldMusicLongFocus
            // already sees false.
            mMusicAudioFocusRequestHint = Integer.MAX_VALUE;
            onMusicFocusLoss();
        }
        mIntentAudioFocusChange.putExtra("focusChange", focusChange);
        if (mContext != null && mBroadcastReceiver != null) {
            mBroadcastReceiver.onReceive(mContext, mIntentAudioFocusChange);
        }
    };
    /**
     * Only logs; a focus loss here does not reset mVRAudioFocusRequestHint, which only
     * abandonAudioFocusBySelf clears.
     */
    @NonNull
    public final AudioManager.OnAudioFocusChangeListener mVRFocusListener = focusChange -> L.d(TAG, ("mVRFocusListener onAudioFocusChange:" + focusChange+",mVRAudioFocusRequestHint:"+mVRAudioFocusRequestHint));
    /**
     * Only logs, so mTTSAudioFocusRequestHint and isHoldTTSTransientMayDuckFocus also stay set
     * until abandonAudioFocusBySelf.
     */
    @NonNull
    public final AudioManager.OnAudioFocusChangeListener mTTSFocusListener = focusChange -> L.d(TAG, ("mTTSFocusListener onAudioFocusChange:" + focusChange+",mTTSAudioFocusRequestHint:"+mTTSAudioFocusRequestHint));
    @NonNull
    public final PXCForCar mPxcForCar;
    /**
     * Sent each time requestMusicAudioFocus gets a non-failed result.
     */
    public final Intent mIntentMusicAudioFocus = new Intent(BC_WHEN_MUSIC_FOCUS_GAIN);


    /**
     * Stores the application context but leaves mAudioManager null; getInstance fills it
     * afterwards.
     */
    public MusicPlayerStatusManager(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mPxcForCar = PXCService.getInstance(context).getPXCForCar();
    }

    @NonNull
    public static MusicPlayerStatusManager getInstance(@Nullable Context context) {
        if(context == null){
            context = MainApplication.getInstance();
        }
        if (mInstance == null) {
            mInstance = new MusicPlayerStatusManager(context);
        }
        if (context != null) {
            mInstance.mContext = context.getApplicationContext();
        }
        if (mInstance.mAudioManager == null && mInstance.mContext != null) {
            mInstance.mAudioManager = (AudioManager) mInstance.mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mInstance;
    }

    /**
     * Only a phone pause blocks playback; other pause reasons in mPauseList do not affect this
     * check.
     */
    public boolean canPlay() {
        return !mPauseList.contains("PauseType_PHONE");
    }

    /**
     * IM also sets a lock under the same tag, so isLocked stays true until resumePlayByIM.
     */
    public synchronized void pausePlayByIM() {
        pauseMusicReallyBy("PauseType_IM");
        setMusicLockWhen("PauseType_IM", true);
    }

    public synchronized void resumePlayByIM() {
        // The lock is cleared before resuming, so the IM lock is already gone when the end
        // notification is sent.
        setMusicLockWhen("PauseType_IM", false);
        tryReallyResume("PauseType_IM");
    }

    public synchronized void pausePlayByASR() {
        // Checked first so a repeated ASR pause does not call SoundMixTrack again; the other pause
        // methods forward every call.
        if (!mPauseList.contains("PauseType_ASR"))
            pauseMusicReallyBy("PauseType_ASR");
    }

    public synchronized void resumePlayByASR() {
        tryReallyResume("PauseType_ASR");
    }

    public synchronized void pausePlayByASRTTS() {
        pauseMusicReallyBy("PauseType_ASR_TTS");
    }

    public synchronized void resumePlayByASRTTS() {
        tryReallyResume("PauseType_ASR_TTS");
    }

    public synchronized void pausePlayByRecord() {
        pauseMusicReallyBy("PauseType_Record");
    }

    public synchronized void resumePlayByRecord() {
        tryReallyResume("PauseType_Record");
    }

    public synchronized void pausePlayByDialog() {
        pauseMusicReallyBy("PauseType_Dialog");
    }

    public synchronized void resumePlayByDialog() {
        tryReallyResume("PauseType_Dialog");
    }

    public synchronized void pausePlayByPHONE() {
        pauseMusicReallyBy("PauseType_PHONE");
    }

    public synchronized void resumePlayByPHONE() {
        tryReallyResume("PauseType_PHONE");
    }

    public synchronized void pausePlayByTTS() {
        // TTS ducks music through the fade list instead of the pause list, so it sends TTS
        // start/end intents rather than speech ones.
        tryPause("PauseType_TTS");
    }

    public synchronized void resumePlayByTTS() {
        tryResume("PauseType_TTS");
    }

    public synchronized void pausePlayByThirdMusic() {
        pauseMusicReallyBy("PauseType_ThirdMusic");
    }

    public synchronized void resumePlayByThirdMusic() {
        tryReallyResume("PauseType_ThirdMusic");
    }

    public synchronized void pausePlayByReversingCar() {
        pauseMusicReallyBy("ReversingCar");
    }

    public synchronized void resumePlayByReversingCar() {
        tryReallyResume("ReversingCar");
    }

    public void pausePlayByAudioShortFocus() {
        // Not synchronized itself, but pauseMusicReallyBy is, so concurrent calls are still
        // serialized on this instance.
        pauseMusicReallyBy("AudioShortFocus");
    }

    public boolean isPauseByAudioShortFocus() {
        return mPauseList.contains("AudioShortFocus");
    }

    public void resumePlayByAudioShortFocus() {
        tryReallyResume("AudioShortFocus");
    }

    public synchronized void pausePlayByThirdTTS() {
        tryPause("PauseType_ThirdTTS");
    }

    public synchronized void resumePlayByThirdTTS() {
        tryResume("PauseType_ThirdTTS");
    }

    /**
     * SoundMixTrack is told on every call, even for a tag already listed. The speech-create intent
     * goes out only on the empty-to-non-empty step, synchronously on the caller's thread while
     * both locks are held: PHONE then ASR sends one intent and leaves the list size at 2.
     */
    public final synchronized void pauseMusicReallyBy(String from) {
        L.d(TAG, "PauseMusicReallyBy:" + from);
        SoundMixTrack.getInstance().pauseMusicReallyBy(from);
        synchronized (mPauseList) {
            if (mPauseList.isEmpty()) {
                mPauseList.add(from);
                if (mContext != null && mBroadcastReceiver != null) {
                    mBroadcastReceiver.onReceive(mContext, mIntentSpeechCreate);
                }
            } else {
                if (!mPauseList.contains(from)) {
                    mPauseList.add(from);
                    L.d(TAG, (from + " add to pause list,list size:" + mPauseList.size()));
                }
            }
        }
    }

    /**
     * 只是记录这一次, 记录是谁锁了音乐
     * @param mFrom 类型
     *              {@link #STATUS_CHANGE_ASR}
     *
     */
    public void lockMusicByAsr(String mFrom) {
        L.d(TAG, "lockMusicByAsr mFrom = " + mFrom);
        if (STATUS_CHANGE_ASR.equals(mFrom)) {
            synchronized (mMusicLockListForASR) {
                mMusicLockListForASR.add(mFrom);
            }
        }
    }

    //重置下voice asr 锁的状态
    public void tryResetVoiceAsrLockState() {
        L.d(TAG, "tryResetVoiceAsrLockState");
        synchronized (mMusicLockListForASR) {
            mMusicLockListForASR.clear();
        }
    }

    //是不是VoiceAsr 被锁住
    public boolean isVoiceAsrLocked() {
        return !mMusicLockListForASR.isEmpty();
    }

    /**
     * Snapshots emptiness before and after removal and notifies only on a non-empty-to-empty step:
     * with [PHONE, ASR], resuming ASR leaves [PHONE] silently, then resuming PHONE sends the
     * intent. Resuming an unknown tag on an empty list sends nothing.
     */
    public final synchronized void tryReallyResume(String type) {
        L.d(TAG, "tryReallyResume:" + type);
        SoundMixTrack.getInstance().tryReallyResume(type);
        boolean isListEmpty;
        boolean isNeedToReceive;
        synchronized (mPauseList) {
            isListEmpty = mPauseList.isEmpty();
            mPauseList.remove(type);
            isNeedToReceive = mPauseList.isEmpty();
        }
        if (isNeedToReceive && !isListEmpty && (mContext != null && mBroadcastReceiver != null)) {
            // The end intent is handed to the executor instead of being sent inline; the lambda
            // reads mContext and mBroadcastReceiver again when it runs.
            CBThreadPoolExecutor.runOnSubThread(() -> {
                mBroadcastReceiver.onReceive(mContext, mIntentSpeechDestroy);
            });
        }
    }

    /**
     * On the first tag the IsThirdTTS extra is true only when that tag is PauseType_ThirdTTS; tags
     * added later never send a new start intent.
     */
    public final synchronized void tryPause(String type) {
        synchronized (mFadeList) {
            if (mFadeList.isEmpty()) {
                mFadeList.add(type);
                if (mContext != null && mBroadcastReceiver != null) {
                    mIntentTTSStart.putExtra("IsThirdTTS", mFadeList.contains("PauseType_ThirdTTS"));
                    mBroadcastReceiver.onReceive(mContext, mIntentTTSStart);
                }
            } else {
                if (!mFadeList.contains(type)) {
                    mFadeList.add(type);
                }
            }
        }
    }

    /**
     * Unlike the other senders, this does not check mContext, so the receiver can get a null
     * context.
     */
    public void pauseMusicBecauseUsbMusicSwitchBT() {//切换蓝牙进行音乐暂停
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.onReceive(mContext, new Intent(BC_PAUSE_MUSIC_WHEN_USB_MUSIC_SWITCH_BT));
        }
    }

    public void pauseMusicBecauseCarFocusLoss() {//车机焦点丢失时进行音乐暂停
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.onReceive(mContext, new Intent(BC_PAUSE_MUSIC_WHEN_CAR_AUDIO_FOCUS_LOSS));
        }
    }

    public void pauseMusicBecauseCarControlCmd() {//车机控制命令进行音乐暂停
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.onReceive(mContext, new Intent(BC_PAUSE_MUSIC_WHEN_CAR_CONTROL_CMD));
        }
    }


    /**
     * isThirdTTs is taken before removal, so the end intent reports whether ThirdTTS was still
     * listed just before the last tag left: with [TTS, ThirdTTS], removing ThirdTTS sends nothing,
     * then removing TTS sends IsThirdTTS false. Sent synchronously, unlike the speech-destroy
     * intent.
     */
    public final synchronized void tryResume(String type) {
        synchronized (mFadeList) {
            boolean isThirdTTs = mFadeList.contains("PauseType_ThirdTTS");
            boolean isListEmpty = mFadeList.isEmpty();
            mFadeList.remove(type);
            if (mFadeList.isEmpty() && !isListEmpty && mContext != null && mBroadcastReceiver != null) {
                mIntentTTSEnd.putExtra("IsThirdTTS", isThirdTTs);
                mBroadcastReceiver.onReceive(mContext, mIntentTTSEnd);
            }
        }
    }

    /**
     * The receiver is never registered with the system; it is called directly, and null turns off
     * every start/end and focus notification.
     */
    public void setBroadcastReceiver(BroadcastReceiver receiver) {
        mBroadcastReceiver = receiver;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    @NonNull
    public Intent mIntentTTSEnd = new Intent(BC_WHEN_TTS_END).putExtra("music_action", 0);
    
    /**
     * Null listeners are ignored, and the same listener can be added more than once.
     */
    public void addOnMusicFocusLossListener(OnMusicFocusLossListener l) {
        synchronized (onAudioFocusLossListeners) {
            if (l != null) {
                onAudioFocusLossListeners.add(l);
            }
        }
    }

    public void removeOnMusicFocusLossListener(OnMusicFocusLossListener l) {
        synchronized (onAudioFocusLossListeners) {
            onAudioFocusLossListeners.remove(l);
        }
    }

    /**
     * Listeners that return true are removed after this loss, and those returning false stay
     * registered. A listener must not add listeners from inside the callback, because the list is
     * being iterated.
     */
    public final void onMusicFocusLoss() {
        synchronized (onAudioFocusLossListeners) {
            Iterator<OnMusicFocusLossListener> iterator = onAudioFocusLossListeners.iterator();
            while (iterator.hasNext()) {
                OnMusicFocusLossListener l = iterator.next();
                if (l != null && l.onMusicAudioFocusLoss()) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * audioFocus 请求
     *
     * @param type         音频流类型
     * @param durationHint 焦点类型
     * @param mFrom        请求来源
     */
    public synchronized void requestAudioFocusBySelf(int type, int durationHint, String mFrom) {
        int granted = AudioManager.AUDIOFOCUS_REQUEST_FAILED;//0is failed,1is success
        // The drop happens before any state changes, so the source is not recorded and no hint is
        // set.
        if (mPxcForCar.isPhoneTTSAudioDownload2Car() && durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {//手机TTS音频下发到车机时拒绝TTS焦点请求
            L.d(TAG, ("drop audio focus request:"+durationHint));
            return;
        }
        // Each request object is built once per kind, and the stream type passed on the first call
        // is fixed into it; later calls reuse it whatever type they pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(mVRAudioFocusRequest == null && durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT){
                mVRAudioFocusRequest =  new AudioFocusRequest.Builder(durationHint)
                        //设置音频的属性，包括音频的类型、用法等息
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .setLegacyStreamType(type)
                                .build())
                        //接受延迟获得焦点，延迟授权时也会回调OnAudioFocusChangeListener
                        .setAcceptsDelayedFocusGain(true)
                        //设置音频焦点监听器
                        .setOnAudioFocusChangeListener(mVRFocusListener)
                        .build();
            }
            if(mTTSAudioFocusRequest == null && durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK){
                mTTSAudioFocusRequest =  new AudioFocusRequest.Builder(durationHint)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setLegacyStreamType(type)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(mTTSFocusListener)
                        .build();
            }
        }
        // On API 26+ only GAIN_TRANSIENT and GAIN_TRANSIENT_MAY_DUCK are requested; any other hint
        // leaves granted as FAILED and only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAudioManager != null) {
            if (durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT && mVRAudioFocusRequest != null) {
                granted = mAudioManager.requestAudioFocus(mVRAudioFocusRequest);
                if (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mVRAudioFocusRequestHint = durationHint;
                }
            }
            else if (durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK && mTTSAudioFocusRequest != null) {
                granted = mAudioManager.requestAudioFocus(mTTSAudioFocusRequest);
                if (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mTTSAudioFocusRequestHint = durationHint;
                    isHoldTTSTransientMayDuckFocus = true;
                }
            }
        } else {
             // Below API 26 every kind uses mMusicFocusListener, and the method returns before
             // logging or recording the source while mOriginalPlaying is true.
             if (!mOriginalPlaying && mAudioManager != null) {
                 granted = mAudioManager.requestAudioFocus(mMusicFocusListener, type, durationHint);
            }else{
                 return;
             }
        }
        // AUDIOFOCUS_REQUEST_DELAYED matches neither branch, so no hint is set for a delayed
        // grant.
        if (granted == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            L.e(TAG, ("requestAudioFocusBySelf failed:"+durationHint));
        } else if (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.d(TAG, ("requestAudioFocusBySelf granted:"+durationHint));
            // Any granted hint other than GAIN_TRANSIENT is recorded as TTS: a legacy GAIN grant
            // sets mTTSAudioFocusRequestHint to GAIN, and isHoldTTSTransientMayDuckFocus() still
            // returns false because the hint differs.
            if (durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                mVRAudioFocusRequestHint = durationHint;
            } else {
                mTTSAudioFocusRequestHint = durationHint;
                isHoldTTSTransientMayDuckFocus = true;
            }
        }
        L.d(TAG, ("requestAudioFocusBySelf mAudioFocusRequestHint:mVRAudioFocusRequestHint:"+mVRAudioFocusRequestHint+",mTTSAudioFocusRequestHint:"+mTTSAudioFocusRequestHint+",mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint));
        // The source is recorded even when the request failed, so it must still be abandoned
        // before a shared release can happen.
        if (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT == durationHint && !TextUtils.isEmpty(mFrom)) {
            if (!mAudioFocusList.contains(mFrom)) {
                mAudioFocusList.add(mFrom);
            }
        }
    }

    public boolean isHoldMusicLongFocus(){
        return mMusicAudioFocusRequestHint == AudioManager.AUDIOFOCUS_GAIN;
    }

    public boolean isHoldTTSTransientMayDuckFocus(){
        return mTTSAudioFocusRequestHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK && isHoldTTSTransientMayDuckFocus;
    }

    /**
     * Requires all of these together: a Bluetooth A2DP or headset connection, an SDK build with
     * Bluetooth voice support, a speech engine other than -1, and MODE_IN_COMMUNICATION.
     */
    public final boolean isBluetoothVoiceMusicMode(int curAudioMode) {
        return (BluetoothUtil.isBlueToothA2DPConnected() || BluetoothUtil.isBlueToothHeadsetConnected()) &&
                BuildConfigBridge.getImpl().isSdk() &&
                BuildConfigBridge.getImpl().supportBlueToothVoice() &&
                BuildConfigBridge.getImpl().getSdkSpeechEngine() != -1 &&//原生SDK但是也支持蓝牙语音的需要特殊处理(模式为In_Communication)
                curAudioMode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /***
     * 获取音频焦点
     * 没有AudioManager时返回false, 否则返回true
     */
    public boolean requestMusicAudioFocus() {
        L.d(TAG, "start requestMusicAudioFocus mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint);
        if (mAudioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            if(mMusicAudioFocusRequest == null){
                mMusicAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setWillPauseWhenDucked(false)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(mMusicFocusListener)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                        .build()).build();
            }
        }
        int triedTimes = 10;
        while (triedTimes-- > 0) {//循环请求焦点
            int audioMode = mAudioManager.getMode();
            // The mode is read again on each try, so a call that ends during the wait lets a later
            // try go ahead.
            if (audioMode == AudioManager.MODE_NORMAL || isBluetoothVoiceMusicMode(audioMode) || TRTCRoomBridge.getImpl().isInTRTCRoom()) {//Audio已经停掉
                int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? mAudioManager.requestAudioFocus(mMusicAudioFocusRequest) : mAudioManager.requestAudioFocus(mMusicFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // Anything but FAILED counts as success, including a delayed grant.
                if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {//防止请求失败播放不出来
                    // The focus intent is sent before the hint is set, so the receiver can still
                    // see the previous hint.
                    if (mContext != null && mBroadcastReceiver != null) {
                        mBroadcastReceiver.onReceive(mContext, mIntentMusicAudioFocus);
                    }
                    mMusicAudioFocusRequestHint = AudioManager.AUDIOFOCUS_GAIN;
                    // Only the flag is cleared; mTTSAudioFocusRequestHint keeps its value until
                    // abandoned.
                    isHoldTTSTransientMayDuckFocus = false;
                    L.d(TAG, "end   requestMusicAudioFocus mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint);
                    return true;
                } else {
                    L.e(TAG, "requestMusicAudioFocus failed,try later");
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                }
            } else {
                L.e(TAG, "Trying to get Audio Focus ,Mode IN :" + audioMode);
                //非正常模式下等待后重试
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * 主动释放焦点
     */
    public void abandonAudioFocusBySelf(int durationHint,@Nullable String from) {
        if(from != null){
            mAudioFocusList.remove(from);
        }
        if(mAudioFocusList.isEmpty() || durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK){
            L.d(TAG, ("abandonAudioFocusBySelf Hint:"+durationHint+",mVRAudioFocusRequestHint:"+mVRAudioFocusRequestHint+",mTTSAudioFocusRequestHint:"+mTTSAudioFocusRequestHint+",mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint));
            if (mAudioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26+ a release happens only when the stored hint matches, so a second
                    // abandon of the same kind does nothing.
                    if (mVRAudioFocusRequest != null && durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT && mVRAudioFocusRequestHint == durationHint) {
                        mAudioManager.abandonAudioFocusRequest(mVRAudioFocusRequest);
                        mVRAudioFocusRequestHint = Integer.MAX_VALUE;
                        L.d(TAG,  ("abandonAudioFocusBySelf Hint:"+durationHint+",mVRAudioFocusRequestHint:"+mVRAudioFocusRequestHint));
                    } else if (mTTSAudioFocusRequest != null && durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK && mTTSAudioFocusRequestHint == durationHint) {
                        isHoldTTSTransientMayDuckFocus = false;
                        mAudioManager.abandonAudioFocusRequest(mTTSAudioFocusRequest);
                        mTTSAudioFocusRequestHint = Integer.MAX_VALUE;
                        L.d(TAG,  ("abandonAudioFocusBySelf Hint:"+durationHint+",mTTSAudioFocusRequestHint:"+mTTSAudioFocusRequestHint));
                    }else if (mMusicAudioFocusRequest != null && durationHint == AudioManager.AUDIOFOCUS_GAIN && mMusicAudioFocusRequestHint == durationHint) {
                        mAudioManager.abandonAudioFocusRequest(mMusicAudioFocusRequest);
                        mMusicAudioFocusRequestHint = Integer.MAX_VALUE;
                        L.d(TAG, ("abandonAudioFocusBySelf Hint:"+durationHint+",mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint));
                    }
                } else {
                    // Below API 26 nothing is released while real playback is on.
                    if (mOriginalPlaying)
                        return;
                    L.d(TAG, ("abandonAudioFocusBySelf Hint:"+durationHint+",mVRAudioFocusRequestHint:"+mVRAudioFocusRequestHint+",mTTSAudioFocusRequestHint:"+mTTSAudioFocusRequestHint+",mMusicAudioFocusRequestHint:"+mMusicAudioFocusRequestHint));
                    if (durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                        // The legacy abandon is keyed by mMusicFocusListener, the same listener
                        // music focus uses, so it releases whatever focus that listener holds; a
                        // GAIN hint has no branch here.
                        mAudioManager.abandonAudioFocus(mMusicFocusListener);
                        mVRAudioFocusRequestHint = Integer.MAX_VALUE;
                    } else if (durationHint == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                        isHoldTTSTransientMayDuckFocus = false;
                        mAudioManager.abandonAudioFocus(mMusicFocusListener);
                        mTTSAudioFocusRequestHint = Integer.MAX_VALUE;
                    }
                }
            }
        } else {
            L.e(TAG, "wait next abandon, mAudioFocusList is:"+mAudioFocusList);
        }
    }


    /**
     * @param from 类型{@link #STATUS_CHANGE_ASR},{@link #STATUS_CHANGE_ECP_EVENT},{@link #STATUS_CHANGE_BTN_CLICK}
     */
    public static void tryReset(String from) {
        // Only these three sources reset. The lists are cleared without sending end intents, and
        // only the SPEECH lock is removed, so IM locks and the ASR lock list survive.
        if (STATUS_CHANGE_BTN_CLICK.equals(from) || STATUS_CHANGE_ECP_EVENT.equals(from) || STATUS_CHANGE_ASR.equals(from)) {
            L.d(TAG, "reset all state");
            synchronized (mMusicLockList) {
                mMusicLockList.remove("SPEECH");
            }
            synchronized (mPauseList) {
                mPauseList.clear();
            }
            synchronized (mFadeList) {
                mFadeList.clear();
            }
        }
    }

    public static void setMusicLockWhenSpeech(boolean lock) {
        setMusicLockWhen("SPEECH", lock);
    }

    /**
     * Locking adds the tag once and unlocking removes one copy, so lock and unlock behave like a
     * set.
     */
    public static void setMusicLockWhen(String from, boolean lock) {
        L.d(TAG, (from + " set lock " + lock));
        synchronized (mMusicLockList) {
            if (lock) {
                if (!mMusicLockList.contains(from)) {
                    mMusicLockList.add(from);
                }
            } else {
                mMusicLockList.remove(from);
            }
        }
    }

    /**
     * Logs the whole lock list on every call.
     */
    public static boolean isLocked() {
        L.d(TAG, ("mMusicLockList is:"+mMusicLockList));
        return !mMusicLockList.isEmpty();
    }

    public static boolean isOriginalPlaying() {
        return mOriginalPlaying;
    }

    public static boolean isQQMusicOriginalPlaying() {
        return mQQMusicOriginalPlaying;
    }

    public static String getLastChangeStatFrom() {
        return mLastChangeStatFrom;
    }

    public static void setmLastChangeStatFrom(String mLastChangeStatFroms) {
        mLastChangeStatFrom = mLastChangeStatFroms;
    }

    public static long getLastChangeStatTime() {
        return mLastChangeStateTime;
    }

    /**
     * @param isPlaying 判断真实播放状态为开始或者停止
     * @param from      类型, 取值见 STATUS_CHANGE_* 常量
     * @return true是设置成功
     */
    public static boolean setOriginalPlayingByQQMusic(boolean isPlaying, @Nullable String from) {
        L.d(TAG, "setOriginalPlayingByQQMusic()  from == " + from);
        return setOriginalPlaying(isPlaying, from, true);
    }

    /**
     * @param isPlaying 判断真实播放状态为开始或者停止
     * @param from      类型, 取值见 STATUS_CHANGE_* 常量
     * @return true是设置成功
     */
    public static boolean setOriginalPlaying(boolean isPlaying, @Nullable String from) {
        return setOriginalPlaying(isPlaying, from, false);
    }

    /**
     * A null source or one outside the accepted names changes nothing and returns false. An
     * accepted source updates both flags, the source and the time, then forwards the new state to
     * SoundMixTrack: "btn_click" is accepted because matching ignores case.
     */
    public static boolean setOriginalPlaying(boolean isPlaying, @Nullable String from, boolean isQQMusic) {
        if (from != null &&
                (from.equalsIgnoreCase(STATUS_CHANGE_BTN_CLICK)
                        || from.equalsIgnoreCase(STATUS_CHANGE_WRC_CLICK)
                        || from.equalsIgnoreCase(STATUS_CHANGE_BT)
                        || from.equalsIgnoreCase(STATUS_CHANGE_PXC_DISCONNECT)
                        || from.equalsIgnoreCase(STATUS_CHANGE_ASR)
                        || from.equalsIgnoreCase(STATUS_CHANGE_IM_MUSIC)
                        || from.equalsIgnoreCase(STATUS_CHANGE_AUDIOFOCUS)
                        || from.equalsIgnoreCase(STATUS_CHANGE_AUDIOFOCUS_GAIN)
                        || from.equalsIgnoreCase(STATUS_CHANGE_AUTO_PLAYING)
                        || from.equalsIgnoreCase(STATUS_CHANGE_ECP_EVENT)
                        || from.equalsIgnoreCase(STATUS_CHANGE_QPLAY)
                        || from.equalsIgnoreCase(STATUS_CHANGE_HTTP_ERROR)
                        || from.equalsIgnoreCase(STATUS_CHANGE_MOBILE_CANCEL)
                        || from.equalsIgnoreCase(STATUS_CHANGE_MUSIC_SEEK)
                        || from.equalsIgnoreCase(STATUS_CHANGE_MUSIC_GAME)
                        || from.equalsIgnoreCase(STATUS_CHANGE_LOGOUT)
                )) {
            if (isQQMusic) {
                mQQMusicOriginalPlaying = isPlaying;
                mOriginalPlaying = isPlaying;
            } else {
                mOriginalPlaying = isPlaying;
                mQQMusicOriginalPlaying = false;
            }
            mLastChangeStatFrom = from;
            mLastChangeStateTime = System.currentTimeMillis();
            L.d(TAG, ("setOriginalPlaying from:"+from+",mOriginalPlaying:"+mOriginalPlaying));
            SoundMixTrack.getInstance().setOriginalPlaying(mOriginalPlaying, from);
            return true;
        } else {
            L.d(TAG, ("from:"+from+",mOriginalPlaying:"+mOriginalPlaying));
            return false;
        }
    }

    @NonNull
    public static String dump() {
        StringBuilder sb = new StringBuilder();
        synchronized (mMusicLockList) {
            if (!mMusicLockList.isEmpty()) {
                sb.append("Lock by [");
                for (String s : mMusicLockList) {
                    sb.append(s).append(',');
                }
                sb.setLength(sb.length() - 1);
                sb.append("]\n");
            }
        }
        synchronized (mPauseList) {
            if (!mPauseList.isEmpty()) {
                sb.append("Pause by [");
                for (String s : mPauseList) {
                    sb.append(s).append(',');
                }
                sb.setLength(sb.length() - 1);
                sb.append("]\n");
            }
        }
        synchronized (mFadeList) {
            if (!mFadeList.isEmpty()) {
                sb.append("Fadedown by [");
                for (String s : mFadeList) {
                    sb.append(s).append(',');
                }
                sb.setLength(sb.length() - 1);
                sb.append("]\n");
            }
        }
        sb.append("LastChangeState from:").append(mLastChangeStatFrom).append(" ,Playing: ").
                append(mOriginalPlaying).append("\n");
        return sb.toString();
    }

    /**
     * Called on permanent music focus loss; returning true unregisters the listener after this
     * call.
     */
    public interface OnMusicFocusLossListener {
        boolean onMusicAudioFocusLoss();
    }
}
