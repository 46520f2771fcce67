package net.fennora.sytaren.common.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that drops clicks within the interval (ms) after the last one passed on.
 */
public abstract class OnItemSingleClickListener implements AdapterView.OnItemClickListener {
    private final long mInterval;
    private long mLastClickTime;

    public OnItemSingleClickListener() {
        this(500);
    }

    public OnItemSingleClickListener(long interval) {
        mInterval = interval;
    }

    public abstract void onItemSingleClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
            return;
        }
        mLastClickTime = now;
        onItemSingleClick(parent, view, position, id);
    }
}
