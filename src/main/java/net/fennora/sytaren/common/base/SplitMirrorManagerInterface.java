package net.fennora.sytaren.common.base;

import android.media.projection.MediaProjection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What callers use of the split-screen mirror (SplitMirrorManager.getInstance()).
 */
public interface SplitMirrorManagerInterface {

    boolean supportSplitMirror();

    void initSplitDisplay(@NonNull SplitMirrorConfig config);

    void setOnSplitMirrorListener(@Nullable OnSplitMirrorListener listener);

    void setMediaProjection(@Nullable MediaProjection mediaProjection);

    MediaProjection getMediaProjection();

    boolean canTrueMirror();

    boolean onMirroring();

    void restartMirror();

    void restartMirror(boolean useAnim);

    void stopMirror();

    void stopMirror(boolean useAnim);

    void setSplitMirrorPosition(@NonNull SplitMirrorPosition position);

    SplitMirrorPosition getSplitMirrorPosition();

    int getOrientation();

    int getDisplayOrientation();

    void release();
}
