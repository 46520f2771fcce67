// Stand-in for the uCrop library (the served com.yalantis:ucrop:2.2.0-native is built on the support
// library, not AndroidX, and crops in Android-only native code): the crop rectangle, centred in the view at
// the target aspect ratio, with an optional frame and grid.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class OverlayView extends View {
    private final RectF mCropViewRect = new RectF();
    private final Paint mPaint = new Paint();
    private float mTargetAspectRatio;
    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;

    public OverlayView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
        invalidate();
    }

    void setTargetAspectRatio(float ratio) {
        mTargetAspectRatio = ratio;
        updateRect(getWidth(), getHeight());
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect(w, h);
    }

    private void updateRect(int w, int h) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        if (mTargetAspectRatio > 0 && width > 0 && height > 0) {
            if (width / height > mTargetAspectRatio) {
                float cw = height * mTargetAspectRatio;
                left += (width - cw) / 2;
                width = cw;
            } else {
                float ch = width / mTargetAspectRatio;
                top += (height - ch) / 2;
                height = ch;
            }
        }
        mCropViewRect.set(left, top, left + Math.max(0, width), top + Math.max(0, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mPaint);
        }
        if (mShowCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / 3;
                float y = mCropViewRect.top + mCropViewRect.height() * i / 3;
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mPaint);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mPaint);
            }
        }
    }
}
