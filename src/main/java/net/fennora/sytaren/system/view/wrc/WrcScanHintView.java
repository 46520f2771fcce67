/*
 * Shows a scan hint panel with a device icon that keeps crossfading between two images, plus a
 * link that opens a store app. A handler drives the icon loop through steps 0 to 3. Each step
 * starts a 2-second alpha animation whose end callback posts the next step, so the loop keeps
 * itself running until pending messages are removed. show() restarts the loop at step 0, hide()
 * stops it, and onDestroy() also drops the handler so later show() calls cannot restart it.
 */
package net.fennora.sytaren.system.view.wrc;

import static net.fennora.sytaren.system.R.ViewIds.iv_device_icon;
import static net.fennora.sytaren.system.R.ViewIds.tv_goto_market;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.OpenTaobaoTmallApp;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public class WrcScanHintView extends FrameLayout {
    public static final String TAG = "WrcScanHintView";

    /**
     * Nullable because each use is guarded and the handler stops the loop when it is missing.
     */
    @Nullable
    public ImageView vHintIcon;
    @Nullable
    public Handler mHintIconHandler;

    public WrcScanHintView(Context context) {
        this(context, null);
    }

    public WrcScanHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrcScanHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_wrc_scan_hint, this);
        vHintIcon = findViewById(iv_device_icon);

        findViewById(tv_goto_market).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes this view's context, true and an empty string to the helper that opens
                // the store app.
                OpenTaobaoTmallApp.openApp(WrcScanHintView.this.getContext(), true, "");
            }
        });

        // The handler reaches this view through mWeakReferenceInstance and ends the loop once that
        // yields null.
        mHintIconHandler = new WrcScanHintViewHandler(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (vHintIcon != null) vHintIcon.clearAnimation();
        // Message 0 starts the cycle with a fade-out of the image currently set.
        if (mHintIconHandler != null) mHintIconHandler.sendEmptyMessage(0);
    }

    public void hide() {
        setVisibility(GONE);
        if (vHintIcon != null) vHintIcon.clearAnimation();
        // Removing all messages with a null token stops the loop from posting its next step.
        if (mHintIconHandler != null) mHintIconHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        if (vHintIcon != null) vHintIcon.clearAnimation();
        if (mHintIconHandler != null) {
            mHintIconHandler.removeCallbacksAndMessages(null);
            // Once this is null, show() and hide() skip the handler entirely.
            mHintIconHandler = null;
        }
    }

    @NonNull
    public static AlphaAnimation getAlphaAnimation(float start, float end, @NonNull final Runnable runnable) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        // Each step lasts 2000 ms, so one full four-step cycle over both images takes about 8
        // seconds.
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Running the callback only on end chains the steps, so a step begins when the
                // previous fade finishes.
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return alphaAnimation;
    }

    /**
     * Loops the hint icon through fade-out / image swap / fade-in steps, one message per step.
     */
    public static class WrcScanHintViewHandler extends WeakReferenceHandler<WrcScanHintView> {
        public WrcScanHintViewHandler(WrcScanHintView object) {
            super(object);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            WrcScanHintView wrcScanHintView = mWeakReferenceInstance.get();
            // Returning here starts no animation, so no further message is posted and the loop
            // ends.
            if (wrcScanHintView == null || wrcScanHintView.vHintIcon == null) return;

            Animation alphaAnimation = null;
            // Steps 0 and 2 fade out, steps 1 and 3 swap the drawable and fade in, and step 3
            // posts 0 to repeat; any other value leaves alphaAnimation null and does nothing.
            switch (msg.what) {
                case 0:
                    alphaAnimation = getAlphaAnimation(1f, 0f, () -> sendEmptyMessage(1));
                    break;
                case 1:
                    wrcScanHintView.vHintIcon.setImageResource(R.drawable.scan_device_02);
                    alphaAnimation = getAlphaAnimation(0f, 1f, () -> sendEmptyMessage(2));
                    break;
                case 2:
                    alphaAnimation = getAlphaAnimation(1f, 0f, () -> sendEmptyMessage(3));
                    break;
                case 3:
                    wrcScanHintView.vHintIcon.setImageResource(R.drawable.scan_device_01);
                    alphaAnimation = getAlphaAnimation(0f, 1f, () -> sendEmptyMessage(0));
                    break;
            }

            if (alphaAnimation != null) {
                wrcScanHintView.vHintIcon.startAnimation(alphaAnimation);
            }
        }
    }
}
