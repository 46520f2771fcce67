/*
 * Debug row for overriding the group owner intent value held by DebugManager. Checking the box
 * reveals the value and two step buttons, and reports the enabled flag. Each button reads the
 * current value from DebugManager, moves it by one within its bound, shows it and hands it to the
 * optional OnActionListener, which must store it. setEnableChangeGroupOwnerIntent restores the
 * label and the checked state from the host.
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

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.system.R;

public class DebugP2PItem extends ConstraintLayout {

    public final MaterialButton vGroupOwnerIntentAdd;

    public final MaterialButton vGroupOwnerIntentReduce;

    public final MaterialTextView vGroupOwnerIntent;

    public final MaterialCheckBox vCheckBox;

    /**
     * Null until setOnActionListener is called. Callbacks are skipped meanwhile, but the view
     * still updates its own visibility and label.
     */
    @Nullable
    public OnActionListener onActionListener;

    public DebugP2PItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugP2PItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugP2PItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_p2p_item, this);

        vGroupOwnerIntent = findViewById(R.id.tv_group_owner_intent);
        vGroupOwnerIntentAdd = findViewById(R.id.btn_group_owner_intent_add);
        vGroupOwnerIntentReduce = findViewById(R.id.btn_group_owner_intent_reduce);
        vCheckBox = findViewById(R.id.v_checked);
        initListener();
    }

    private void initListener() {
        vCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The value label and step buttons are VISIBLE only while checked, GONE otherwise.
            if (isChecked) {
                vGroupOwnerIntent.setVisibility(View.VISIBLE);
                vGroupOwnerIntentAdd.setVisibility(View.VISIBLE);
                vGroupOwnerIntentReduce.setVisibility(View.VISIBLE);
            } else {
                vGroupOwnerIntent.setVisibility(View.GONE);
                vGroupOwnerIntentAdd.setVisibility(View.GONE);
                vGroupOwnerIntentReduce.setVisibility(View.GONE);
            }
            if (onActionListener != null) {
                onActionListener.enableChangeGroupOwnerIntent(isChecked);
            }
        });

        vGroupOwnerIntentAdd.setOnClickListener(v -> {
            // Reads from DebugManager rather than the label, so a second press repeats the same
            // step unless the listener saved the first result.
            int intent = DebugManager.get().getGroupOwnerIntent();
            // Adds only while the stored value is under 15; for example, 14 becomes 15 and further
            // presses are ignored.
            if (intent >= 15) return;
            intent = intent + 1;
            vGroupOwnerIntent.setText(String.format("%s", intent));
            if (onActionListener != null) {
                onActionListener.updateOwnerIntent(intent);
            }
        });

        vGroupOwnerIntentReduce.setOnClickListener(v -> {
            int intent = DebugManager.get().getGroupOwnerIntent();
            // Subtracts only while the stored value is above -1, so the lowest reachable value is
            // -1; for example, 0 becomes -1.
            if (intent <= -1) return;
            intent = intent - 1;
            vGroupOwnerIntent.setText(String.format("%s", intent));
            if (onActionListener != null) {
                onActionListener.updateOwnerIntent(intent);
            }
        });
    }

    public void setOnActionListener(@Nullable OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Sets the label before the checkbox. setChecked notifies the listener only when the checked
     * state changes.
     */
    public void setEnableChangeGroupOwnerIntent(boolean isEnable, int intent) {
        vGroupOwnerIntent.setText(String.format("%s", intent));
        vCheckBox.setChecked(isEnable);
    }

    public interface OnActionListener {
        void enableChangeGroupOwnerIntent(boolean isEnable);

        void updateOwnerIntent(int intent);
    }
}
