package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Cover of the phone home shown while the motorbike's keys cannot drive it; it only stops the
 * touches underneath.
 */
public class MotoKeyInvalidView extends FrameLayout {

    public MotoKeyInvalidView(Context context) {
        this(context, null);
    }

    public MotoKeyInvalidView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        setOnClickListener(null);
        setVisibility(GONE);
    }
}
