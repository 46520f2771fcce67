package net.fennora.sytaren.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * A status bar of the car screen (clock, weather, battery, gold-finger marquee), used on the home
 * (usedType 0) or above the layers (usedType 1).
 */
public abstract class BaseSplitScreenStatusBar extends FrameLayout implements OnThemeChangedListener {

    /** 0: home status bar, 1: layer status bar, -1: neither. */
    public int usedType = -1;

    public BaseSplitScreenStatusBar(@NonNull Context context) {
        this(context, null, 0);
    }

    public BaseSplitScreenStatusBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSplitScreenStatusBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onResume();

    public abstract void onDestroy();

    @Override
    public abstract void onThemeChanged(@NonNull Theme theme);

    public abstract void startGoldFingerMarquee();

    public abstract void stopGoldFingerMarquee();
}
