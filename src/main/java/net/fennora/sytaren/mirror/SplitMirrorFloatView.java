package net.fennora.sytaren.mirror;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;

/**
 * Floating home button over the car's pages (e.g. the browser) while the side bar is hidden or
 * the split-screen mirror runs.
 */
public class SplitMirrorFloatView extends FrameLayout {

    public final TextView vHome;

    public SplitMirrorFloatView(Context context) {
        this(context, null);
    }

    public SplitMirrorFloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vHome = new TextView(context);
        vHome.setText("Home");
        vHome.setTextColor(0xFFFFFFFF);
        vHome.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xCC3A7BFF);
        vHome.setBackground(shape);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(vHome, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setHomeClickListener(@Nullable OnSingleClickListener listener) {
        vHome.setOnClickListener(listener);
    }
}
