package net.fennora.sytaren.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs an action once, just before the view's next frame is drawn.
 */
public class NextDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final View view;
    private final Runnable action;

    private NextDrawListener(View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    public static void onNextDraw(View view, Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new NextDrawListener(view, action));
        view.invalidate();
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        action.run();
        return true;
    }
}
