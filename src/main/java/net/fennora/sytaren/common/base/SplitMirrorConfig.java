/*
 * Holds portrait and landscape rects plus display metrics for split mirroring, built through
 * Builder, which rejects any missing part. The objects are stored by reference, so later changes
 * to the passed Rect or DisplayMetrics show through the getters.
 */
package net.fennora.sytaren.common.base;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class SplitMirrorConfig {

    public final @NonNull Rect portraitRect;
    public final @NonNull Rect landscapeRect;
    public final @NonNull DisplayMetrics splitDisplayMetrics;

    public SplitMirrorConfig(@NonNull Rect portraitRect, @NonNull Rect landscapeRect,
                             @NonNull DisplayMetrics displayMetrics) {
        this.portraitRect = portraitRect;
        this.landscapeRect = landscapeRect;
        this.splitDisplayMetrics = displayMetrics;
    }

    public
    @NonNull
    Rect getPortraitRect() {
        return portraitRect;
    }

    public
    @NonNull
    Rect getLandscapeRect() {
        return landscapeRect;
    }

    public
    @NonNull
    DisplayMetrics getSplitDisplayMetrics() {
        return splitDisplayMetrics;
    }

    @Override
    public @NonNull
    String toString() {
        return "SplitMirrorConfig{" +
                "portraitRect=" + portraitRect +
                ", landscapeRect=" + landscapeRect +
                ", splitDisplayMetrics=" + splitDisplayMetrics +
                '}';
    }

    /**
     * Fields stay unchecked and may be null until build is called.
     */
    public static class Builder {

        public Rect portraitRect;
        public Rect landscapeRect;
        public DisplayMetrics splitDisplayMetrics;

        public Builder setPortraitRect(@NonNull Rect rect) {
            this.portraitRect = rect;
            return this;
        }

        public Builder setLandscapeRect(@NonNull Rect rect) {
            this.landscapeRect = rect;
            return this;
        }

        public Builder setSplitDisplayMetrics(@NonNull DisplayMetrics splitDisplayMetrics) {
            this.splitDisplayMetrics = splitDisplayMetrics;
            return this;
        }

        /**
         * Throws a RuntimeException naming the first missing value, testing portrait, then
         * landscape, then metrics.
         */
        public SplitMirrorConfig build() {
            if (portraitRect == null) {
                throw new RuntimeException("portraitRect null");
            }
            if (landscapeRect == null) {
                throw new RuntimeException("landscapeRect null");
            }
            if (splitDisplayMetrics == null) {
                throw new RuntimeException("splitDisplayMetrics null");
            }
            return new SplitMirrorConfig(portraitRect, landscapeRect, splitDisplayMetrics);
        }
    }
}
