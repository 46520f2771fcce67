package net.sytaren.baidumap.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helpers for the map module's views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Runs action once the view has been laid out with a size: at once when it already has one,
     * else after the next layout pass that gives it one.
     */
    public static void ensureViewLayoutComplete(View view, Runnable action) {
        if (view.isLaidOut() && view.getWidth() > 0 && view.getHeight() > 0) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    action.run();
                }
            }
        });
    }
}
