package net.fennora.sytaren.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * Loading state of a car page: a spinner tinted for the theme.
 */
public class MirrorLoadingView extends FrameLayout implements OnThemeChangedListener {

    public final ProgressBar vProgress;

    public MirrorLoadingView(Context context) {
        this(context, null);
    }

    public MirrorLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vProgress = new ProgressBar(context);
        vProgress.setIndeterminate(true);
        addView(vProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vProgress.setIndeterminateTintList(ColorStateList.valueOf(theme.isDark() ? 0xFFFFFFFF : 0xFF3A7BFF));
    }
}
