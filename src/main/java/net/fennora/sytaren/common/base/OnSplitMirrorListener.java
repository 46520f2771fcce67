package net.fennora.sytaren.common.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Told by SplitMirrorImageManager when the split-screen mirror starts, shows a frame, moves and
 * stops.
 */
public interface OnSplitMirrorListener {

    void onStartMirror(@NonNull Rect startRect, boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim);

    void onMirror(@NonNull Bitmap bitmap);

    void onSplitMirrorPositionChanged(@NonNull SplitMirrorPosition position);

    void onStopMirror(boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim);
}
