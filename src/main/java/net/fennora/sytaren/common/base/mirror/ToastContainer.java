package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The toast area of a screen (phone, car or map view): shows one message at a time over the page
 * and removes it after its duration; a new message replaces the one showing.
 */
public class ToastContainer extends FrameLayout {

    public static final long DURATION_SHORT = 2000L;

    private final Runnable hide = this::removeAllViews;

    public ToastContainer(@NonNull Context context) {
        this(context, null);
    }

    public ToastContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    public void show(@NonNull CharSequence text, long duration) {
        removeCallbacks(hide);
        removeAllViews();
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad);
        view.setBackground(bg);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        postDelayed(hide, duration);
    }

    /** The message showing now, or null. */
    @Nullable
    public CharSequence getShowingText() {
        return getChildCount() > 0 ? ((TextView) getChildAt(0)).getText() : null;
    }
}
