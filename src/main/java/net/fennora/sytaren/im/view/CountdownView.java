/*
 * Base view for timed popups: it counts a whole-second budget down on a one-second timer, tells
 * subclasses when to show the remaining time, and tells the listener when time runs out. The timer
 * starts when the view is added and stops when it is removed or detached, except during a view
 * switch. Subclasses override onTimeVisibility and refreshVolume as needed; here both do nothing.
 */
package net.fennora.sytaren.im.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.BaseProjectableActivity;

/**
 * 倒计时View
 */
class CountdownView extends TalkingBaseView {

    protected OnActionListener mActionListener;
    protected int mCountdownTime;
    @Nullable
    public Disposable countdownDisposable;

    public CountdownView(@NonNull Context context, int countdownTime, OnActionListener actionListener) {
        super(context);
        this.mCountdownTime = countdownTime;
        this.mActionListener = actionListener;
    }

    public void refreshVolume(float value) {

    }

    public void onTimeVisibility(boolean isShow, int countdownTime) {

    }

    /**
     * 倒计时结束的监听
     */
    public interface OnActionListener {
        void onCountdownFinish();
    }

    @Override
    public void onAdd() {
        startCountdown();
    }

    @Override
    public void onDetachedFromWindow() {
        // While a view switch is under way, the detach is passed on without stopping the timer, so
        // the countdown survives being moved.
        if (BaseProjectableActivity.sSwitchingView.get()) {
            super.onDetachedFromWindow();
            return;
        }
        stopCountdown();
        super.onDetachedFromWindow();
    }

    @Override
    public void onRemove() {
        stopCountdown();
    }

    public final void onTick(Long tick) {
        mCountdownTime--;
        // Starting from 10, the fifth tick leaves 5 and shows the time. With a listener set, the
        // tenth tick leaves 0, fires onCountdownFinish and stops the timer, then still reports 0
        // as shown.
        boolean isShowTime = mCountdownTime < 6;
        if (isShowTime && mCountdownTime < 1) {
            if (mActionListener != null) {
                mActionListener.onCountdownFinish();
                stopCountdown();
            }
        }
        onTimeVisibility(isShowTime, mCountdownTime);
    }

    public synchronized void startCountdown() {
        // A null disposable means no timer is running, so a second start is ignored; stopCountdown
        // sets it back to null.
        if (countdownDisposable == null) {
            countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Function<Throwable, Long>() {
                        @NonNull
                        @Override
                        public Long apply(Throwable throwable) {
                            return 0L;
                        }
                    })
                    .subscribe(CountdownView.this::onTick);
        }
    }

    public synchronized void stopCountdown() {
        if (countdownDisposable != null) {
            if (!countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
            }
            countdownDisposable = null;
        }
    }

}
