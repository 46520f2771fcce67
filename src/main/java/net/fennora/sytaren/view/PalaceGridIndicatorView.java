package net.fennora.sytaren.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * The page dots under a paged grid: one dot a page, the current one marked; a tap on a dot asks
 * for its page.
 */
public class PalaceGridIndicatorView extends LinearLayout {

    /** A dot was tapped. */
    public interface OnSelectedIndexChanged {
        void onSelectedIndexChanged(int index);
    }

    @Nullable
    private OnSelectedIndexChanged mListener;
    private int mSelected;
    private int mSelectedColor;
    private int mNormalColor;

    public PalaceGridIndicatorView(Context context) {
        this(context, null);
    }

    public PalaceGridIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        applyColors(ThemeManager.get().getTheme(context));
    }

    public void setOnSelectedIndexChanged(@Nullable OnSelectedIndexChanged listener) {
        mListener = listener;
    }

    /** One dot for each of count pages, the selected one marked. */
    public void createIndicators(int count, int selected) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            final int index = i;
            dot.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelectedIndexChanged(index);
                }
            });
            addView(dot, params);
        }
        onPageSelected(Math.max(0, Math.min(selected, count - 1)));
    }

    public void onPageSelected(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? mSelectedColor : mNormalColor);
            getChildAt(i).setBackground(dot);
        }
    }

    public void onThemeChanged(@NonNull Theme theme) {
        applyColors(theme);
        onPageSelected(mSelected);
    }

    private void applyColors(@NonNull Theme theme) {
        mSelectedColor = theme.color(R.color.P_Text_main);
        mNormalColor = theme.color(R.color.P_Text_scend);
    }
}
