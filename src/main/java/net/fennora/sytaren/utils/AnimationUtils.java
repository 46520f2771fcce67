package net.fennora.sytaren.utils;

import android.view.View;

/**
 * Slides a view in from below or out downwards, then sets its visibility.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW_DOWN,
        STATE_HIDDEN_DOWN
    }

    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        if (view == null) {
            return;
        }
        float distance = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().density * 100;
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW_DOWN) {
            view.setTranslationY(distance);
            view.setVisibility(View.VISIBLE);
            view.animate().translationY(0).setDuration(duration).start();
        } else {
            view.animate().translationY(distance).setDuration(duration)
                    .withEndAction(() -> {
                        view.setVisibility(View.GONE);
                        view.setTranslationY(0);
                    }).start();
        }
    }
}
