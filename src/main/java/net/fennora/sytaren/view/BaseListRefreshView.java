package net.fennora.sytaren.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * Header or footer of a car list while it refreshes or loads more: a spinner and a text.
 */
public class BaseListRefreshView extends LinearLayout implements OnThemeChangedListener {

    public final ProgressBar vProgress;
    public final TextView vText;

    public BaseListRefreshView(Context context) {
        this(context, null);
    }

    public BaseListRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        vProgress = new ProgressBar(context);
        vProgress.setIndeterminate(true);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(vProgress, new LayoutParams(size, size));
        vText = new TextView(context);
        vText.setText(R.string.mirror_loading);
        addView(vText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        int color = theme.isDark() ? 0xFFFFFFFF : 0xFF202124;
        vText.setTextColor(color);
        vProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
