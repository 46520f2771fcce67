package net.fennora.sytaren.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.DimenRes;

/**
 * Clips a view to a rounded rectangle.
 */
public class OutlineProvider extends ViewOutlineProvider {

    private final float radius;
    private final boolean byHeight;

    private OutlineProvider(float radius, boolean byHeight) {
        this.radius = radius;
        this.byHeight = byHeight;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        float r = byHeight ? view.getHeight() / 2f : radius;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
    }

    /** Corners of radius px. */
    public static void clipRoundRect(View view, float radius) {
        clip(view, new OutlineProvider(radius, false));
    }

    /** Corners of the radius given by a dimension resource. */
    public static void clipRoundRect(View view, @DimenRes int radiusRes) {
        clipRoundRect(view, view.getResources().getDimension(radiusRes));
    }

    /** Round ends: the radius is half the view's height. */
    public static void clipRoundRectByHeight(View view) {
        clip(view, new OutlineProvider(0, true));
    }

    private static void clip(View view, OutlineProvider provider) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(provider);
        view.setClipToOutline(true);
    }
}
