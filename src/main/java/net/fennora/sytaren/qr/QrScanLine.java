package net.fennora.sytaren.qr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * The line that sweeps down the scan window while the camera looks for a code.
 */
public class QrScanLine extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private Rect mRect;
    private float mFraction;
    @Nullable
    private ValueAnimator mAnimator;

    public QrScanLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** Sweeps inside rect, over and over, until paused. */
    public void setRect(@Nullable Rect rect) {
        mRect = rect;
        pause();
        if (rect == null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void pause() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect != null && mAnimator != null) {
            float y = mRect.top + mRect.height() * mFraction;
            canvas.drawLine(mRect.left, y, mRect.right, y, mPaint);
        }
    }
}
