package net.fennora.sytaren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list (its first RecyclerView child) so that a finger sliding over it reports each list
 * position it passes, once per position.
 */
public class SlidingCheckLayout extends FrameLayout {

    public interface OnSlidingPositionListener {
        void onSlidingPosition(int position);
    }

    @Nullable
    public OnSlidingPositionListener listener;
    public int lastPosition = RecyclerView.NO_POSITION;

    public SlidingCheckLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidingPositionListener(@Nullable OnSlidingPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastPosition = RecyclerView.NO_POSITION;
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) getChildAt(i);
                View child = list.findChildViewUnder(event.getX() - list.getLeft(), event.getY() - list.getTop());
                int position = child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    lastPosition = position;
                    if (listener != null) {
                        listener.onSlidingPosition(position);
                    }
                }
                break;
            }
        }
        return true;
    }
}
