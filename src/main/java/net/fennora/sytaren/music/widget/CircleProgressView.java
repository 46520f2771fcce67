/*
 * A ring-shaped progress indicator that draws a full background circle and, from the top, a
 * clockwise arc for mCurrent out of mMax. buffering() starts a loop on a main-looper handler that
 * steps the progress from 0 to 100 and wraps around every 30 ms. Any direct setProgress call
 * clears the handler's pending messages, which stops that loop. Paint colours are set only by
 * onThemeChanged.
 */
package net.fennora.sytaren.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 一般用于加载缓存过程展示
 */
public class CircleProgressView extends View {
    public Paint mBgPaint;// 背景画笔
    public Paint mProgressPaint;// 进度条画笔
    public int mMax;
    public int mCurrent;
    /**
     * The handler holds the view through a weak reference, so pending messages do not keep a
     * detached view alive.
     */
    public Handler handler = new BufferingHandler(this, Looper.getMainLooper());
    public static final int BUFFERING = 0;
    /**
     * The 4 dp stroke width, set in init and used to inset the drawing rectangle.
     */
    public int stockWidth = 0;
    public RectF mRectf = new RectF();

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 缓存进度条
     */
    public void buffering() {
        handler.sendEmptyMessage(BUFFERING);
    }

    public final void init(Context context) {
        stockWidth = ScreenUtils.dp2px(context, 4);
        // 设置背景画笔
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);// 抗锯齿
        mBgPaint.setStrokeWidth(stockWidth);// 画笔粗细
        mBgPaint.setStyle(Paint.Style.STROKE);// 空心
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);// 设置画笔结束位置的形状，ROUND是以圆点的形式,只能是以Style.STROKE空心样式才生效
        // 设置进度条画笔
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(stockWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rectangle is inset by half the stroke so the stroke stays inside the view bounds.
        mRectf.set(stockWidth / 2f, stockWidth / 2f, getWidth() - stockWidth / 2f, getHeight() - stockWidth / 2f);
        canvas.drawArc(mRectf, 0, 360, false, mBgPaint);// 画圆

        // No progress arc is drawn while mMax is 0 or negative, which also avoids dividing by
        // zero.
        if (mMax <= 0) return;
        // An angle of -90 starts the arc at the top. For example, mCurrent 25 with mMax 100 gives
        // a 90 degree sweep to the right-hand side.
        float sweepAngle = mCurrent * 360f / mMax;
        canvas.drawArc(mRectf, -90, sweepAngle, false, mProgressPaint);// 画弧
    }

    public void onThemeChanged(@NonNull Theme theme) {
        mBgPaint.setColor(theme.color(R.color.c_0));
        mProgressPaint.setColor(theme.color(R.color.c_music));
    }

    public void setMax(int max) {
        mMax = max;
    }

    /**
     * Negative values are logged and dropped. Clearing the handler's messages cancels any
     * buffering loop, so a real progress value takes over from the animation.
     */
    public void setProgress(int current) {
        if (current < 0) {
            L.w(getClass().getSimpleName(), "invalid progress value:" + current);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        mCurrent = current;
        invalidate();
    }

    public static class BufferingHandler extends WeakReferenceHandler<CircleProgressView> {

        public BufferingHandler(CircleProgressView t, Looper mainLooper) {
            super(t, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            CircleProgressView cpv = mWeakReferenceInstance.get();
            if (cpv == null) return;
            switch (msg.what) {
                case BUFFERING:
                    // setProgress clears the queue, so the next step is queued only after it.
                    // Values run 0 to 100, then go back to 0.
                    cpv.setProgress(cpv.mCurrent);
                    cpv.mCurrent++;
                    if (cpv.mCurrent > 100) {
                        cpv.mCurrent = 0;
                    }
                    this.sendEmptyMessageDelayed(BUFFERING, 30);
                    break;
            }
        }
    }
}
