package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * Notice bubble of the car's map screen: the latest music, call or message notice with its icon;
 * a call notice can close itself after a while.
 */
public class VirtualCycleShowNoticeLayout extends LinearLayout implements OnThemeChangedListener {

    public static final long PHONE_HIDE_DELAY = 5000L;

    public final ImageView vIcon;
    public final TextView vText;
    private final Runnable mHideRunnable = this::hideNotice;

    public VirtualCycleShowNoticeLayout(Context context) {
        this(context, null);
    }

    public VirtualCycleShowNoticeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        vIcon = new ImageView(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(vIcon, new LayoutParams(size, size));
        vText = new TextView(context);
        vText.setSingleLine(true);
        addView(vText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void showNotice(@Nullable String text, @DrawableRes int icon) {
        removeCallbacks(mHideRunnable);
        vText.setText(text);
        vIcon.setImageResource(icon);
        setVisibility(VISIBLE);
    }

    public void hideNotice() {
        removeCallbacks(mHideRunnable);
        setVisibility(GONE);
    }

    public void hidePhoneLater() {
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, PHONE_HIDE_DELAY);
    }

    public void setMinAndMaxWidth(float minWidth, float maxWidth) {
        vText.setMinWidth((int) minWidth);
        vText.setMaxWidth((int) maxWidth);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vText.setTextColor(theme.isDark() ? 0xFFFFFFFF : 0xFF202124);
    }
}
