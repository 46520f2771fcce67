package net.fennora.sytaren.common.base.mirror.anim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Slides the view from (fromX, fromY) to (toX, toY), in pixels.
 */
public class TranslateAnim extends Anim {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;

    public TranslateAnim(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    public void start(@NonNull View view, @Nullable Runnable onEnd) {
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.animate().translationX(toX).translationY(toY).setDuration(DURATION)
                .withEndAction(() -> {
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }).start();
    }
}
