package net.fennora.sytaren.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 说话音量条：宽度随音量（0~1）变化
 */
public class TalkingVolumeView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mVolume;

    public TalkingVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x2E, 0x9B, 0xFF));
    }

    public void refreshVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * mVolume, getHeight(), mPaint);
    }
}
