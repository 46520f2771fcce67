package net.fennora.sytaren.navi.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Slides a panel in or out; the caller starts the animator.
 */
public class AnimatorUtil {

    /** Moves target from (fromX, fromY) to (toX, toY) in durationMs, then runs onEnd. */
    public static Animator getTranslationAnimator(float fromX, float toX, float fromY, float toY, long durationMs,
                                                  View target, Runnable onEnd) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY));
        animator.setDuration(durationMs);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        return animator;
    }
}
