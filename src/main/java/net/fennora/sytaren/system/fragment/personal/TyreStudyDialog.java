/*
 * Dialog that counts down TIME seconds while sensors are being bound, and adds a cycling row of
 * dots to the hint text. Showing the dialog starts a one-second RxJava interval, and dismissing it
 * disposes that interval. Both events are also passed to an optional OnActionListener. When the
 * countdown reaches zero the dialog dismisses itself. Theme changes recolour the background and
 * both texts, using the views bound in initView.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.dialog.VirtualBaseDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;

public class TyreStudyDialog extends VirtualBaseDialog {

    @Nullable
    public Disposable mTimerSubscription;
    /**
     * Countdown length in seconds, boxed as a Long and unboxed in the tick arithmetic.
     */
    public static final Long TIME = 120L;
    public static final String TEXT_HINT = "正在绑定传感器";
    public TextView mHintText;
    public TextView mCountDownText;
    public OnActionListener mActionListener;
    public View vRoot;

    public TyreStudyDialog(@NonNull VirtualDialogLayer dialogLayer) {
        super(dialogLayer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_tyre_study);
        initView();
    }

    public void initView(){
        mHintText = (TextView) findViewById(R.id.tv_hint);
        mCountDownText = (TextView) findViewById(R.id.tv_count_down);
        vRoot = findViewById(R.id.v_root);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The timer starts before the listener hears of the display.
        startTimer();
        if (null != mActionListener){
            mActionListener.onDisplay();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        stopTimer();
        if (null != mActionListener){
            mActionListener.onDismiss();
        }
    }

    // Counts down from TIME seconds, cycling the dots after the hint text every tick
    public final void startTimer() {
        // The guard stops a second call from subscribing a second, overlapping interval.
        if (null == mTimerSubscription) {
            // The interval emits 0 at once and then one more value every second on the computation
            // scheduler; observing on the main thread lets the callback touch views.
            mTimerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Function<Throwable, Long>() {
                        @NonNull
                        @Override
                        public Long apply(Throwable throwable) {
                            return 0L;
                        }
                    })
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long elapsed) {
                            // Example: elapsed 0 shows "120S" with one dot; elapsed 3 shows "117S"
                            // with none; elapsed 120 gives 0 and dismisses the dialog instead of
                            // showing "0S".
                            long temp = TIME-elapsed;
                            if (temp <= 0) {
                                dismiss();
                                return;
                            }
                            mCountDownText.setText(String.format("%sS", temp));
                            // Moves the dots through 1, 2, 3 and then none, one step per tick,
                            // because the tick count is offset by one.
                            int modulus = (int) ((elapsed + 1) % 4);
                            switch (modulus) {
                                case 0:
                                    mHintText.setText(TEXT_HINT);
                                    break;
                                case 1:
                                    mHintText.setText(String.format("%s%s", TEXT_HINT, "."));
                                    break;
                                case 2:
                                    mHintText.setText(String.format("%s%s", TEXT_HINT, ".."));
                                    break;
                                case 3:
                                    mHintText.setText(String.format("%s%s", TEXT_HINT, "..."));
                                    break;
                            }

                        }
                    });
        }
    }

    public final void stopTimer() {
        if (null != mTimerSubscription) {
            // Dispose is only called on a live subscription, and the field is cleared either way
            // so a later startTimer can subscribe again.
            if (!mTimerSubscription.isDisposed()) {
                mTimerSubscription.dispose();
            }
            mTimerSubscription = null;
        }
    }

    public void setActionListener(OnActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Uses vRoot and both text views, so it depends on initView having already run.
        vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_bg));
        mHintText.setTextColor(theme.color(R.color.C_Pop_Text_Main));
        mCountDownText.setTextColor(theme.color(R.color.C_Pop_Text_Main));
    }

    /**
     * Callbacks fired after the dialog is shown (onDisplay) and after it is dismissed (onDismiss).
     */
    public interface OnActionListener {
        void onDisplay();

        void onDismiss();
    }
}
