package net.fennora.sytaren.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the camera picture around the scan window, frames the window and tells what to do
 * under it.
 */
public class QrScanHintView extends View {
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private Rect mRect;
    private final List<Rect> mMasks = new ArrayList<>();
    @Nullable
    private String mHint;

    public QrScanHintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMaskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRect(Rect rect, List<Rect> masks, String hint) {
        mRect = rect;
        mMasks.clear();
        mMasks.addAll(masks);
        mHint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Rect mask : mMasks) {
            canvas.drawRect(mask, mMaskPaint);
        }
        if (mRect != null) {
            canvas.drawRect(mRect, mFramePaint);
            if (mHint != null) {
                canvas.drawText(mHint, mRect.centerX(), mRect.bottom + 2 * mTextPaint.getTextSize(), mTextPaint);
            }
        }
    }
}
