package net.fennora.sytaren.system.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything but the square window that an avatar is clipped to.
 */
public class ClipView extends View {
    /** Side of the window as a part of the view's shorter side. */
    public static final float FRAME_RATIO = 0.8f;

    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(2);
    }

    /** The clip window of a view of this size, centred. */
    public static RectF frame(int width, int height) {
        float side = Math.min(width, height) * FRAME_RATIO;
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = frame(getWidth(), getHeight());
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mPath, mShade);
        canvas.drawRect(frame, mBorder);
    }
}
