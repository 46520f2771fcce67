package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root layout of the phone home that first shows every touch to a listener (e.g. to collapse
 * floats or close voice on a tap elsewhere); the listener may keep the touch.
 */
public class GlobalEventConstrainLayout extends ConstraintLayout {

    @Nullable
    public GlobalEventListener mEventListener;

    public GlobalEventConstrainLayout(Context context) {
        this(context, null);
    }

    public GlobalEventConstrainLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(@Nullable GlobalEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mEventListener != null && mEventListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface GlobalEventListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }
}
