package net.fennora.sytaren.common.base.mirror.anim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A layer's enter or exit animation; onEnd runs once it has finished.
 */
public abstract class Anim {

    public static final long DURATION = 250L;

    public abstract void start(@NonNull View view, @Nullable Runnable onEnd);
}
