package net.fennora.sytaren.common.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a press when it ends: cancel is true when the finger left the view or the gesture was
 * cancelled, false for a real click. The touch is not consumed.
 */
public abstract class OnTouchClickListener implements View.OnTouchListener {

    public abstract void onSingleClick(View v, boolean cancel);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                onSingleClick(v, !inside);
                break;
            case MotionEvent.ACTION_CANCEL:
                onSingleClick(v, true);
                break;
            default:
                break;
        }
        return false;
    }
}
