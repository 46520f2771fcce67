package net.fennora.sytaren.common.view;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;

import net.fennora.sytaren.utils.L;

/**
 * A click listener that drops clicks coming within the interval (ms) after the last one it passed
 * on. A named listener shares its last click time with every listener of that name, so two views
 * of one action cannot both fire within the interval.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final String TAG = "OnSingleClickListener";
    private static final int DEFAULT_INTERVAL = 500;
    private static final java.util.Map<String, Long> sNamedClickTimes = new java.util.HashMap<>();

    private final String mName;
    private final long mInterval;
    private long mLastClickTime;

    public OnSingleClickListener() {
        this(null, DEFAULT_INTERVAL);
    }

    public OnSingleClickListener(long interval) {
        this(null, interval);
    }

    public OnSingleClickListener(String name, long interval) {
        mName = name;
        mInterval = interval;
    }

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        long last;
        synchronized (sNamedClickTimes) {
            last = mName == null ? mLastClickTime : sNamedClickTimes.getOrDefault(mName, 0L);
            if (last != 0 && now - last < mInterval) {
                L.d(TAG, "drop click on " + getViewPath(v));
                return;
            }
            if (mName == null) {
                mLastClickTime = now;
            } else {
                sNamedClickTimes.put(mName, now);
            }
        }
        onSingleClick(v);
    }

    /**
     * The view's id names from the root down, joined by "/", e.g. "root/bar/btn_back"; views
     * without an id count as their class name.
     */
    public static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        Object current = view;
        while (current instanceof View) {
            View v = (View) current;
            String name = v.getClass().getSimpleName();
            if (v.getId() != View.NO_ID) {
                try {
                    name = v.getResources().getResourceEntryName(v.getId());
                } catch (Resources.NotFoundException ignored) {
                    // keeps the class name
                }
            }
            path.insert(0, path.length() == 0 ? name : name + "/");
            ViewParent parent = v.getParent();
            current = parent;
        }
        return path.toString();
    }

    /**
     * Forgets the last click, so the next one passes at once.
     */
    public void resetClickTime() {
        synchronized (sNamedClickTimes) {
            if (mName == null) {
                mLastClickTime = 0;
            } else {
                sNamedClickTimes.remove(mName);
            }
        }
    }
}
