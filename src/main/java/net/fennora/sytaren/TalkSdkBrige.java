/*
 * Reacts to push-to-talk events from the IM layer by driving the IM recorder, Bluetooth SCO
 * routing and music pause and resume. A successful speak response with priority 2 marks the bridge
 * busy, pauses music through SCO and then starts recording through a SCO-state callback. A stop or
 * break notification marks the bridge idle again and ends recording. countdownDisposable holds one
 * periodic timer, shared by the request and record paths and cleared by stopCountdown. The static
 * dialog listener turns talkie dialog actions into recorder and speak stops.
 */
package net.fennora.sytaren;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.im.IStore;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.view.HintSoundPlayer;
import net.fennora.sytaren.im.view.MirrorTalkieDialog;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.controller.VoiceController;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.utils.ScoStateManager;
import net.fennora.sytaren.utils.L;

public class TalkSdkBrige extends SafeImCallback {

    public static TalkSdkBrige instance;
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TalkSdkBrige get() {
        if (instance == null) {
            synchronized (TalkSdkBrige.class) {
                if (instance == null) {
                    instance = new TalkSdkBrige();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Disposable countdownDisposable;

    /**
     * Stays true until a priority 2 speak request succeeds, and onPreStopSpeak sets it back to
     * true.
     */
    public boolean idle = true;
    public boolean isIdle() {
        return idle;
    }

    @Override
    public void onBreakSpeakingNtf(int i, String to, String from) {
        onPreStopSpeak();
        // Every break notification stops speaking, but only type 2 also shows the toast.
        if (i == 2) {
            MToast.show(net.fennora.sytaren.ec.R.string.on_break_speaking);
        }
    }

    @Override
    public void onPreStopSpeak() {
        idle = true;
        VoiceController.getController().endRecord(MainApplication.getInstance());
        // SCO reset and music resume happen only when Bluetooth voice is enabled. Otherwise only
        // the recording ends.
        if (EngineManager.getSettings().supportBluetoothVoice()) {
            ScoStateManager scoStateManager = ScoStateManager.getInstance();
            scoStateManager.resetBluetoothScoState(false);
            scoStateManager.resumeMusicByScoWhenStartIM(MainApplication.getInstance());
        }
    }

    @Override
    public void onPreReqSpeak(int priority, int channel) {
        // For priority 2, starts a 60 ms interval timer if none exists yet. It ticks on the io
        // scheduler and is delivered on the main thread. Ticks are ignored, and an error emits 0
        // and completes instead of reaching the subscriber. The timer runs until stopCountdown
        // disposes it.
        if (priority == 2) {
            final Disposable countdownDisposable = this.countdownDisposable;
            if (countdownDisposable == null) {
                this.countdownDisposable = Observable.interval(60,
                                TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new Function<Throwable, Long>() {
                            @NonNull
                            @Override
                            public Long apply(Throwable throwable) throws Throwable {
                                return 0L;
                            }
                        }).subscribe(aLong -> { });
            }
        }
    }

    @Override
    public void onReqSpeakResp(@NonNull final IResult ret, final int mode, final boolean reserve,final String from, String to, int timeout, int priority, int type) {
        // Responses with any other priority are ignored.
        if (priority == 2) {
            if (ret.isOk()) {
                idle = false;
                final IStore store = ImDispatcher.get().getStore();
                // With no store, the bridge stays non-idle but no recording starts.
                if (store != null) {
                    Application app = MainApplication.getInstance();
                    final ScoStateManager scoStateManager = ScoStateManager.getInstance();
                    scoStateManager.pauseMusicByScoWhenStartIM(app);
                    // Recording is handed to runAfterScoState rather than started directly after
                    // the music pause.
                    scoStateManager.runAfterScoState(() -> {
                        startTalkRecord(scoStateManager, reserve, store, mode, priority);
                    });
                }
            } else {
                // Each of these two error codes shows its own toast. Any other failure code shows
                // nothing.
                if (ret.errCode == -52) {
                    MToast.show("你已被禁言");
                } else if (ret.errCode == -34) {
                    MToast.show(net.fennora.sytaren.ec.R.string.no_has_speak_permission);
                }
            }
        }
    }

    public final void startTalkRecord(ScoStateManager scoStateManager, boolean reserve, IStore store, int mode, int priority) {

        // If neither talking popup is visible, the SCO state is reset and no recording starts.
        if ((!MirrorTalkiePopup.isTalkingPopupShowing() && !MirrorTalkiePopup.isTalkingPopupShowingOnVirtualMap())) {
            scoStateManager.resetBluetoothScoState(false);
            return;
        }
        boolean isSpeechWakeup = EngineManager.getSettings().isSpeechWakeup();
        VoiceController.getController().startIMRecord(MainApplication.getInstance().getApplicationContext(), reserve, store.isHighFrequencyRecord(),
                mode, isSpeechWakeup);
        // The one-second timer is created only for priorities other than 2, and only when no timer
        // exists, so a timer started by onPreReqSpeak is kept.
        if (priority != 2 && countdownDisposable == null) {
            countdownDisposable = Observable.interval(1,
                    TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Function<Throwable, Long>() {
                        @NonNull
                        @Override
                        public Long apply(Throwable throwable) throws Throwable {
                            return 0L;
                        }
                    }).subscribe(this::onCountdownTick);
        }
        if (!MediaProjectService.getInstance().isDAProduct()) {
            PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance().getApplicationContext()).getPXCForCar();
            if (pxc.isConnecting()) {
                pxc.switchEc2Front(" onReqSpeakResp ");
            }
        }
    }

    public final void onCountdownTick(Long along) {

    }

    public synchronized void stopCountdown() {
        // Clearing the field after disposing lets the next request create a new timer.
        if (countdownDisposable != null) {
            if (!countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
            }
            countdownDisposable = null;
        }
    }

    @NonNull
    public static final MirrorTalkieDialog.OnActionListener dialogActionListener = new MirrorTalkieDialog.OnActionListener() {
        @Override
        public void onCountdownFinish() {
            Recorder.getRecorder().stopIMRecorder();
        }

        @Override
        public void onErrorViewTimerRemove() {
            Recorder.getRecorder().stopIMRecorder();
        }

        @Override
        public void onTalkingDialogClick(int type) {
            Recorder.getRecorder().stopIMRecorder();
        }

        @Override
        public void onDialogStop(@NonNull Context context, boolean interruptCounting, boolean immediately) {
            L.d("TalkSdkBrige", "stopSpeak 所有停止说话调用ImTalikngPopup.destory()方法 防止调用多次imAction.stopSpeak()");
            // Interrupted countdowns stop with reason 2 and others with 0. The second argument is
            // the opposite of immediately. The stop hint and the car stop message follow the stop
            // request.
            ImDispatcher.get().stopSpeak(interruptCounting ? 2 : 0, !immediately);
            HintSoundPlayer.playStop(context, immediately);
            ImDispatcher.get().sendStopVoice2Car();
        }
    };
}
