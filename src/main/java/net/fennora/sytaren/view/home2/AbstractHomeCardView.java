package net.fennora.sytaren.view.home2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base frame of the home cards that inflate their own layout.
 */
public abstract class AbstractHomeCardView extends FrameLayout {
    public AbstractHomeCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
