/*
 * Routes phone-call, music and system-message notices to one OnNotificationListener. Music and
 * system messages pass through a single Handler, so each notice is shown, cleared five seconds
 * later, and an ongoing call is put back on screen afterwards. Phone events call the listener
 * directly. init registers phone, QQ Music, in-app playback and EventBus sources from a KeyConfig
 * bit mask: 4 is phone, 1 is music and 2 is system messages, while 0 falls back to the car's
 * PXCForCar disable flags. destroy undoes those registrations. The lazily created singleton's
 * listener and handler are shared state read by every path.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.inter.IPhoneListener;
import net.fennora.sytaren.common.utils.PhoneListenerUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.im.bean.SystemStatusMsgInfo;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.SafeQQSongChangeListener;
import net.fennora.sytaren.music.view.SafePlayingCallBack;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 将电话、音乐和系统消息通知分发给 OnNotificationListener 显示或隐藏。
 */
public class PresentationMessageManager {
    private static final String TAG = "VirtualMapMessageManager";
    @SuppressLint("StaticFieldLeak")
    public static volatile PresentationMessageManager instance;

    /**
     * Double-checked locking on the volatile field creates the instance once; this method never
     * returns null.
     */
    public static PresentationMessageManager getManager() {
        if (instance == null) {
            synchronized (PresentationMessageManager.class) {
                if (instance == null) {
                    instance = new PresentationMessageManager();
                }
            }
        }
        return instance;
    }

    public String phoneNumber;
    /**
     * The values 1, 2 and 3 are also passed to OnNotificationListener.hideNotice as the slot to
     * clear; 4 to 6 are only handler message codes.
     */
    private final static int MSG_NOTICE = 1;
    private final static int PHONE_NOTICE = 2;
    private final static int MUSIC_NOTICE = 3;
    private final static int SYSTEM_NOTICE = 4;
    private final static int DELAY_HIDE_NOTICE = 5;
    private final static int DELAY_CURRENT_NOTICE = 6;

    /**
     * Created with the no-argument Handler constructor, so it runs every notice step on the Looper
     * of the thread that called init. It reaches the manager through getManager instead of holding
     * a reference.
     */
    public static class NoticeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PresentationMessageManager manager = PresentationMessageManager.getManager();
            if (manager != null) {
                // The two music cases break out to the shared tail after the switch, which
                // schedules PHONE_NOTICE; every other case returns without reaching it.
                switch (msg.what) {
                    case MSG_NOTICE: {
                        // sendAudioMessage posts an AudioInfo under this code. Slot 3 is cleared
                        // before the new notice is shown.
                        AudioInfo fmInfo = (AudioInfo) msg.obj;
                        manager.hideMusicNotice();
                        manager.showMusic(fmInfo);
                        break;
                    }
                    // Reached five seconds after a music notice, or at once when sendSongMessage
                    // or sendAudioMessage gets null. It clears slot 1 and, if a call is still
                    // incoming or outgoing, queues DELAY_CURRENT_NOTICE to bring the call notice
                    // back.
                    case PHONE_NOTICE:
                        manager.hideMessageNotice();
                        if (manager.isCalling()) {
                            this.sendEmptyMessage(DELAY_CURRENT_NOTICE);
                        }
                        return;
                    case MUSIC_NOTICE: {
                        Data.Song songInfo = (Data.Song) msg.obj;
                        manager.hideMusicNotice();
                        manager.showMusic(songInfo);
                        break;
                    }
                    // Replaces any slot-1 notice with the system message and schedules
                    // DELAY_HIDE_NOTICE; a newer send before then removes that timer.
                    case SYSTEM_NOTICE: {
                        SystemStatusMsgInfo info = (SystemStatusMsgInfo) msg.obj;
                        manager.hideMessageNotice();
                        manager.showMsg(info);
                        this.sendEmptyMessageDelayed(DELAY_HIDE_NOTICE, 5 * 1000);
                        return;
                    }
                    // Fires five seconds after a system message, or immediately when
                    // sendSystemMessage gets null. It clears slot 3 and restores a live call
                    // notice.
                    case DELAY_HIDE_NOTICE:
                        manager.hideMusicNotice();
                        if (manager.isCalling()) {
                            this.sendEmptyMessage(DELAY_CURRENT_NOTICE);
                        }
                        return;
                    case DELAY_CURRENT_NOTICE:
                        manager.showCurrent();
                        return;
                    default:
                        return;
                }
                // Shared tail for both music cases: PHONE_NOTICE arrives after 5 * 1000 = 5000 ms
                // unless a newer send removes it first.
                this.sendEmptyMessageDelayed(PHONE_NOTICE, 5 * 1000);
            }
        }
    }

    /**
     * Created in init and set to null in destroy; while it is null every send method does nothing,
     * so notices sent before init or after destroy are dropped.
     */
    public NoticeHandler noticeHandler;
    /**
     * Each show and hide helper returns early when this is null, so calls that arrive after
     * destroy are ignored.
     */
    public OnNotificationListener notificationListener;

    //初始化句柄、监听，service
    public void init(Context context, OnNotificationListener listener) {
        // This field is replaced on every call, including calls that the SDK gate or the
        // initialized guard then cuts short.
        this.notificationListener = listener;
        // A nonzero mask without a kind's bit turns that kind off. Only a mask of exactly 0 defers
        // to the PXCForCar flags; for example, 5 (4|1) registers phone and music but not EventBus,
        // and checks no car flags.
        int niNoticeState = KeyConfig.sdkConfig().supportNiMessageNotice();
        // In SDK mode without local-message support, init returns before creating the handler, so
        // every later send is dropped.
        if (Config.isSdk()) {
            if (!KeyConfig.get().supportMessageByLocal()) {
                return;
            }
        }
        // Prevents registering the same sources twice; the flag is only set at the end, after all
        // registrations and the replay of current state.
        if (initialized.get()) {
            L.d(TAG, "skip when already init");
            return;
        }
        // The no-argument Handler constructor needs a Looper on the calling thread, so init must
        // run on such a thread.
        if (noticeHandler == null)
            noticeHandler = new NoticeHandler();
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        // Client info may be null; null is treated as not disabling call info, both in the log and
        // in the phone check below.
        ECP_C2P_CLIENT_INFO info = PXCService.getInstance(context).getPXCForCar().getClientInfo();
        L.d(TAG, "isDisableInRVMapForCallPhone = " + pxcForCar.isDisableInRVMapForCallPhone()
                + ",isDisableShowCallInfo = " + (info == null ? "false" : info.isDisableShowCallInfo())
                + ", isDisableInRVMapForMusic = " + pxcForCar.isDisableInRVMapForMusic()
                + ", isDisableInRVMapForMessage = " + pxcForCar.isDisableInRVMapForMessage());


        // Mask 4 or 6 registers the phone listener outright; mask 0 registers it only if neither
        // the car nor the client info disables call display; mask 1 skips it.
        if ((niNoticeState & 4) == 4) {
            PhoneListenerUtils.getInstance(context).addPhoneListener(phoneListener = new PhoneStateListener());
        } else if (niNoticeState == 0) {
            //通话信息
            if (!pxcForCar.isDisableInRVMapForCallPhone() && (info == null || !info.isDisableShowCallInfo())) {
                PhoneListenerUtils.getInstance(context).addPhoneListener(phoneListener = new PhoneStateListener());
            }
        }

        // Music uses two sources: QQ Music state changes and the in-app player callback.
        if ((niNoticeState & 1) == 1) {
            QQMusicApi.getInstance(context).addStateChangeListener(songChangeListener = new SongChangeListener());
            MusicPlayingManager.get().getMusicPlaying().registerPlayingCallBackOnly(playingCallBack = new PlayingCallBack());
        } else if (niNoticeState == 0) {
            //音乐
            if (!pxcForCar.isDisableInRVMapForMusic()) {
                QQMusicApi.getInstance(context).addStateChangeListener(songChangeListener = new SongChangeListener());
                MusicPlayingManager.get().getMusicPlaying().registerPlayingCallBackOnly(playingCallBack = new PlayingCallBack());
            }
        }
        // isRegistered is checked first because EventBus rejects a second registration of the same
        // subscriber.
        if ((niNoticeState & 2) == 2) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else if (niNoticeState == 0) {
            //系统通知
            if (!pxcForCar.isDisableInRVMapForMessage() && !EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // Replays a call that began before init, with the number PhoneListenerUtils holds.
        if (isCalling()) {
            phoneNumber = PhoneListenerUtils.getInstance(context).getPhoneNumber();
            noticeHandler.sendEmptyMessage(DELAY_CURRENT_NOTICE);
        }
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // Replays current playback as well. The "qplay" type selects the QQ Music song and any
        // other type selects the in-app AudioInfo, each still filtered by the music gate.
        if (MusicServiceManager.get().isPlaying()) {
            if (TextUtils.equals("qplay", musicPlaying.getCurrentMusicType())) {
                sendSongIfEnabled(QQConstant.CURRENT_PLAY_SONG);
            } else {
                sendAudioIfEnabled(musicPlaying.getPlayingAudioInfo());
            }
        }
        initialized.set(true);
    }

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    //销毁所有componment
    public void destroy() {
        // Pending messages are removed before the handler is dropped, so no queued hide or restore
        // fires after destroy. Resetting initialized lets a later init register everything again.
        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
            noticeHandler = null;
        }
        initialized.set(false);
        Application context = MainApplication.getInstance();
        // Only sources that init actually created are removed; the fields keep their objects
        // afterwards.
        if (phoneListener != null) {
            PhoneListenerUtils.getInstance(context).removePhoneListener(phoneListener);
        }
        if (playingCallBack != null) {
            MusicPlayingManager.get().getMusicPlaying().unRegisterPlayingCallBack(playingCallBack);
        }
        if (songChangeListener != null)
            QQMusicApi.getInstance(context).removeStateChangeListener(songChangeListener);
        notificationListener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //关闭电话占用的通知View
    private void hidePhoneNotice() {
        // Called when a call ends. It clears slot 2 directly instead of going through the handler,
        // so pending music or message timers keep running.
        if (notificationListener == null)
            return;
        notificationListener.hideNotice(PHONE_NOTICE);
    }

    //显示电话状态
    private void showCallingNotice() {
        // Overwrites phoneNumber with the in-call text, the same string as IN_CALL_TEXT, so a
        // later showCurrent shows that text instead of the ringing number.
        phoneNumber = "通话中......";
        if (notificationListener == null)
            return;
        notificationListener.showPhoneNotice(phoneNumber);

    }

    private final static String IN_CALL_TEXT = "通话中......";

    //显示当前可显示的状态
    private void showCurrent() {
        // Bit 4 alone is enough to re-show the call notice. With mask 0, only the car's call-phone
        // flag is checked here, not the client info used in init. An empty phoneNumber falls back
        // to IN_CALL_TEXT.
        Application context = MainApplication.getInstance();
        int niNoticeState = KeyConfig.sdkConfig().supportNiMessageNotice();
        String phone;
        if ((niNoticeState & 4) == 4) {
            phone = TextUtils.isEmpty(phoneNumber) ? IN_CALL_TEXT : phoneNumber;
            if (notificationListener == null)
                return;
            notificationListener.showPhoneNotice(phone);
        } else if (niNoticeState == 0) {
            if (!PXCService.getInstance(context).getPXCForCar().isDisableInRVMapForCallPhone()) {
                phone = TextUtils.isEmpty(phoneNumber) ? IN_CALL_TEXT : phoneNumber;
                if (notificationListener == null)
                    return;
                notificationListener.showPhoneNotice(phone);
            }
        }

    }

    //关闭音频占用的通知View
    private void hideMusicNotice() {

        if (notificationListener == null)
            return;
        notificationListener.hideNotice(MUSIC_NOTICE);
    }

    /**
     * Clears slot 1, which both SYSTEM_NOTICE and PHONE_NOTICE clear before showing or restoring.
     */
    private void hideMessageNotice() {
        if (notificationListener == null)
            return;
        notificationListener.hideNotice(MSG_NOTICE);
    }

    //显示音频QQ歌曲
    private void showMusic(Data.Song song) {
        // Reached only from NoticeHandler with a non-null song, since sendSongMessage sends null
        // to PHONE_NOTICE instead.
        L.d(TAG, "showMusic = " + song);
        if (notificationListener == null)
            return;
        notificationListener.showMusicNotice(song);
    }

    //显示音频
    private void showMusic(AudioInfo info) {
        L.d(TAG, "showMusic = " + info);
        if (notificationListener == null)
            return;
        notificationListener.showMusicNotice(info);
    }

    //显示系统状态
    private void showMsg(SystemStatusMsgInfo info) {
        // A null info is logged and ignored.
        if (info == null) {
            L.e(TAG, "showMsg() info = null");
            return;
        }
        if (notificationListener == null)
            return;
        notificationListener.showMessage(info);
    }

    /**
     * Each is set in init only when its source is registered; destroy reads null as never
     * registered.
     */
    public SongChangeListener songChangeListener;
    public PlayingCallBack playingCallBack;
    public IPhoneListener phoneListener;

    /**
     * Only state 4 is acted on. It re-reads QQConstant.CURRENT_PLAY_SONG instead of taking a song
     * from the callback.
     */
    public class SongChangeListener extends SafeQQSongChangeListener {
        private SongChangeListener() {
        }

        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 4:
                    dispatchSong(QQConstant.CURRENT_PLAY_SONG);
                    break;
            }
        }
    }

    /**
     * dispatchSong and dispatchAudio forward to the gated senders, which recheck the music bit on
     * every event, not only at registration.
     */
    private void dispatchSong(Data.Song song) {
        sendSongIfEnabled(song);
    }


    /**
     * A new track sends its AudioInfo; a resume re-sends the current one only while the music
     * service reports playing.
     */
    public class PlayingCallBack extends SafePlayingCallBack {
        private PlayingCallBack() {
        }

        @Override
        public void playingBegin(AudioAlbum album, AudioInfo info) {
            L.d(TAG, "playingBegin() ->>> isPlaying:" + MusicServiceManager.get().isPlaying());
            dispatchAudio(info);
        }

        @Override
        public void playingResume() {
            L.d(TAG, "playingResume() ->>>");
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                if (MusicServiceManager.get().isPlaying()) {
                    dispatchAudio(musicPlaying.getPlayingAudioInfo());
                }
            }
        }
    }

    private void dispatchAudio(AudioInfo info) {
        sendAudioIfEnabled(info);
    }

    /**
     * Shows the ringing number as given, switches to the in-call text on answer, and clears slot 2
     * on hang-up, all without NoticeHandler.
     */
    public class PhoneStateListener implements IPhoneListener {
        private PhoneStateListener() {
        }

        @Override
        public void onPhoneAnswer(String phoneNumber) {
            showCallingNotice();
        }

        @Override
        public void onPhoneRinging(String phoneNumber) {
            showPhoneNotice(phoneNumber);
        }

        @Override
        public void onPhoneEnd() {
            hidePhoneNotice();
        }
    }

    /**
     * Applies the system-message gate, bit 2 or a mask of 0 with the car's message flag clear, to
     * each message before queuing it. A null info that passes the gate is queued as an immediate
     * hide.
     */
    public void checkMsg(SystemStatusMsgInfo info) {
        Application context = MainApplication.getInstance();
        int niNoticeState = KeyConfig.sdkConfig().supportNiMessageNotice();
        boolean shouldSend = false;
        if ((niNoticeState & 2) == 2) {
            shouldSend = true;
        } else if (niNoticeState == 0) {
            if (!PXCService.getInstance(context).getPXCForCar().isDisableInRVMapForMessage())
                shouldSend = true;
        }
        if (shouldSend) {
            sendSystemMessage(info);
        }
    }

    /**
     * In SDK mode, bit 4 returns true at once, and mask 0 with call display disabled returns
     * false. Every other case, SDK or not, needs isNiProduct and neither Config.isMotorGy nor
     * Config.isMotoOrEasyRide. This method reads KeyConfig.get(), not sdkConfig().
     */
    public boolean supportPhoneMessage() {
        Application context = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        ECP_C2P_CLIENT_INFO info = PXCService.getInstance(context).getPXCForCar().getClientInfo();
        if (Config.isSdk()) {
            if ((KeyConfig.get().supportNiMessageNotice() & 4) == 4) {
                return true;
            } else {
                if (KeyConfig.get().supportNiMessageNotice() == 0 && (pxcForCar.isDisableInRVMapForCallPhone() || (info != null && info.isDisableShowCallInfo()))) {
                    return false;
                }
            }
        }
        if (!pxcForCar.isNiProduct()) {
            return false;
        }
        return !Config.isMotorGy() && !Config.isMotoOrEasyRide();
    }

    /**
     * Stores the ringing number so showCurrent can restore it after a music or message notice.
     */
    private void showPhoneNotice(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        if (notificationListener == null)
            return;
        notificationListener.showPhoneNotice(phoneNumber);
    }


    /**
     * The mask is read on each call, so a config change applies to the next song without
     * re-registering.
     */
    public final void sendSongIfEnabled(@Nullable Data.Song song) {
        Application context = MainApplication.getInstance();
        int niNoticeState = KeyConfig.sdkConfig().supportNiMessageNotice();
        boolean shouldSend = false;
        if ((niNoticeState & 1) == 1) {
            shouldSend = true;
        } else if (niNoticeState == 0) {
            if (!PXCService.getInstance(context).getPXCForCar().isDisableInRVMapForMusic())
                shouldSend = true;
        }
        if (shouldSend) {
            sendSongMessage(song);
        }
    }

    /**
     * Same music gate as sendSongIfEnabled, for in-app AudioInfo; a null info that passes becomes
     * an immediate PHONE_NOTICE.
     */
    public final void sendAudioIfEnabled(@Nullable AudioInfo info) {
        Application context = MainApplication.getInstance();
        int niNoticeState = KeyConfig.sdkConfig().supportNiMessageNotice();
        boolean shouldSend = false;
        if ((niNoticeState & 1) == 1) {
            shouldSend = true;
        } else if (niNoticeState == 0) {
            if (!PXCService.getInstance(context).getPXCForCar().isDisableInRVMapForMusic())
                shouldSend = true;
        }
        if (shouldSend) {
            sendAudioMessage(info);
        }
    }

    /**
     * hideNotice receives 1, 2 or 3 as the slot to clear.
     */
    public interface OnNotificationListener {
        void showPhoneNotice(String phoneNumber);

        void showMessage(SystemStatusMsgInfo msgInfo);

        void hideNotice(int type);

        void showMusicNotice(AudioInfo info);

        void showMusicNotice(Data.Song song);
    }

    /**
     * True while PhoneListenerUtils reports an incoming or outgoing call; it decides whether a
     * hide also restores the call notice.
     */
    public final boolean isCalling() {
        Application context = MainApplication.getInstance();
        return PhoneListenerUtils.getInstance(context).isIncoming() || PhoneListenerUtils.getInstance(context).isOutcoming();
    }

    /**
     * removeCallbacksAndMessages(null) drops every queued message, music timers included, so only
     * the newest notice's timer survives.
     */
    public final void sendSystemMessage(SystemStatusMsgInfo info) {
        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
            if (info == null) {
                noticeHandler.sendEmptyMessage(DELAY_HIDE_NOTICE);
            } else {
                noticeHandler.obtainMessage(SYSTEM_NOTICE, info).sendToTarget();
            }
        }
    }

    /**
     * A null song hides at once through PHONE_NOTICE; a song starts the show-then-five-second-hide
     * chain.
     */
    public final void sendSongMessage(Data.Song song) {
        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
            if (song == null) {
                noticeHandler.sendEmptyMessage(PHONE_NOTICE);
            } else {
                noticeHandler.obtainMessage(MUSIC_NOTICE, song).sendToTarget();
            }
        }
    }

    public final void sendAudioMessage(AudioInfo info) {
        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
            if (info == null) {
                noticeHandler.sendEmptyMessage(PHONE_NOTICE);
            } else {
                noticeHandler.obtainMessage(MSG_NOTICE, info).sendToTarget();
            }
        }
    }



    /**
     * Delivered on the main thread. Only event code 1701 is handled, and the SDK local-message
     * gate is rechecked on each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter<SystemStatusMsgInfo> eventCenter) {
        if (eventCenter != null) {
            switch (eventCenter.getEventCode()) {
                case 1701:
                    L.d(TAG, "eventCenter = " + eventCenter.getData());
                    if (Config.isSdk()) {
                        if (!KeyConfig.get().supportMessageByLocal()) {
                            return;
                        }
                    }
                    this.checkMsg(eventCenter.getData());
                    break;
            }
        }
    }
}
