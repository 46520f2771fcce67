package net.fennora.sytaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

/**
 * Phone-side float of the projection: a small lock button that covers the phone's screen with a
 * black lock view while the car shows it; a tap on the lock view or the activity's resume takes
 * the cover away (NiLockFloatManager).
 */
public class NiLockFloatLayout extends FrameLayout {

    private static final String TAG = "NiLockFloatLayout";

    public final ImageView vLockButton;
    public final View vLockView;

    public NiLockFloatLayout(Context context) {
        this(context, null);
    }

    public NiLockFloatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vLockView = new View(context);
        vLockView.setBackgroundColor(Color.BLACK);
        vLockView.setVisibility(GONE);
        vLockView.setOnClickListener(v -> hideLockView());
        addView(vLockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        vLockButton = new ImageView(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xCC3A7BFF);
        vLockButton.setImageDrawable(shape);
        vLockButton.setContentDescription("lock");
        vLockButton.setOnClickListener(v -> showLockView());
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(vLockButton, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void showLockView() {
        L.d(TAG, "showLockView");
        vLockView.setVisibility(VISIBLE);
        vLockButton.setVisibility(GONE);
    }

    public void hideLockView() {
        L.d(TAG, "hideLockView");
        vLockView.setVisibility(GONE);
        vLockButton.setVisibility(VISIBLE);
    }

    public boolean isShowingLockView() {
        return getVisibility() == VISIBLE && vLockView.getVisibility() == VISIBLE;
    }

    /** The user is back in the activity: the phone is in use again, so the cover goes. */
    public void Resume() {
        if (vLockView.getVisibility() == VISIBLE) {
            hideLockView();
        }
    }
}
