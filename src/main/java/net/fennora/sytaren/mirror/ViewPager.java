package net.fennora.sytaren.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Pager of the home pages; swiping can be turned off so that only code changes the page.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public boolean mUserInputEnabled = true;
    /** Part of the page width a swipe must move before the pager follows it. */
    public float mHorizontalMinPageOffset;
    public float mDownX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return mUserInputEnabled;
    }

    public void setHorizontalMinPageOffset(float offset) {
        mHorizontalMinPageOffset = offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mUserInputEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) < getWidth() * mHorizontalMinPageOffset) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mUserInputEnabled && super.onTouchEvent(ev);
    }
}
