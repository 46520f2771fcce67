/*
 * Debug row that lets a tester switch navigation emulation on or off, switch navigation's own GPS
 * source, and nudge the emulated speed in steps of 10. The row holds no speed of its own. Each
 * toggle and button press goes to the optional OnActionListener. The speed label is drawn from
 * Constant.EMULATOR_NAVIGATION_SPEED or from the value passed to setEmulateNavigation. Call
 * setListener before setEmulateNavigation if restored checkbox states should reach the listener,
 * because the checked-change callbacks fire from setChecked when the state changes.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import net.fennora.sytaren.common.Constant;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.L;

public class DebugEmulateNavigationItem extends ConstraintLayout {
    public static final String TAG = "DebugEmulateNavigationItem";

    public final MaterialTextView tvSpeedAdjust;

    public final MaterialButton btnSpeedAdjustAdd;

    public final MaterialButton btnSpeedAdjustReduce;

    public final MaterialCheckBox vCheckBox;

    /**
     * Stays null until setListener is called. Every callback checks it, so events before then are
     * dropped, though the visibility changes still happen locally.
     */
    @Nullable
    public OnActionListener listener;

    public final MaterialCheckBox vCheckedNaviInnerGps;

    public DebugEmulateNavigationItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugEmulateNavigationItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListener(@Nullable OnActionListener listener) {
        this.listener = listener;
    }

    public DebugEmulateNavigationItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById lookups, or the final
        // fields would be null.
        inflate(context, R.layout.debug_emulate_navigation_item, this);

        tvSpeedAdjust = findViewById(R.id.tv_speed_adjust);
        btnSpeedAdjustAdd = findViewById(R.id.btn_speed_adjust_add);
        btnSpeedAdjustReduce = findViewById(R.id.btn_speed_adjust_reduce);
        vCheckedNaviInnerGps = findViewById(R.id.v_checked_navi_inner_gps);
        vCheckBox = findViewById(R.id.v_checked);
        // Listeners are attached before any setChecked call, so later restores through
        // setEmulateNavigation reach them.
        initListener();

        // Seeds the label so it shows a number before the host restores the real speed.
        updateEmulatorSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
    }

    private void initListener() {
        // The speed label and both step buttons are shown only while emulation is checked. When
        // unchecked they are GONE, so they take no layout space.
        vCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvSpeedAdjust.setVisibility(View.VISIBLE);
                btnSpeedAdjustAdd.setVisibility(View.VISIBLE);
                btnSpeedAdjustReduce.setVisibility(View.VISIBLE);
            } else {
                tvSpeedAdjust.setVisibility(View.GONE);
                btnSpeedAdjustAdd.setVisibility(View.GONE);
                btnSpeedAdjustReduce.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.enableEmulator(isChecked);
            }
        });

        vCheckedNaviInnerGps.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.enableNaviInnerGps(isChecked);
                // Logged only when a listener exists, since it sits inside the null check.
                L.e(TAG, "vCheckedNaviInnerGps: " + isChecked);
            }
        });

        btnSpeedAdjustAdd.setOnClickListener(v -> {
            if (listener != null) {
                // Sends a relative step of +10, not an absolute speed; the host applies it.
                listener.updateEmulatorSpeed(10);
            }
            // The label is then rebuilt from Constant.EMULATOR_NAVIGATION_SPEED, so it shows
            // whatever that field holds after the listener ran.
            updateEmulatorSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
        });

        btnSpeedAdjustReduce.setOnClickListener(v -> {
            if (listener != null) {
                listener.updateEmulatorSpeed(-10);
            }
            updateEmulatorSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
        });
    }

    /**
     * Formats the label as a fixed prefix plus the integer; for example, 60 gives the prefix
     * followed by "60".
     */
    private void updateEmulatorSpeed(int speed) {
        final String tips = "导航速度：" + speed;
        tvSpeedAdjust.setText(tips);
    }

    /**
     * The label is set first. Each setChecked then fires its listener only if the checked state
     * actually changes, so restoring an unchanged state stays silent. If the emulation box was
     * already unchecked, the speed controls keep the visibility the layout gave them.
     */
    public void setEmulateNavigation(boolean isEnable, boolean isNaviInnerGps, int speed) {
        updateEmulatorSpeed(speed);
        vCheckBox.setChecked(isEnable);
        vCheckedNaviInnerGps.setChecked(isNaviInnerGps);
    }

    public interface OnActionListener {
        void enableEmulator(boolean isEnable);

        void enableNaviInnerGps(boolean isEnable);

        /**
         * Receives the signed step, +10 or -10 when called from this view.
         */
        void updateEmulatorSpeed(int acceleration);
    }
}
