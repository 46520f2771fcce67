/*
 * Debug row for overriding the MVW word value held by DebugManager. A checkbox enables the
 * override and reveals a value label with add and reduce buttons, and a separate button asks for a
 * details page. The view only reads DebugManager. Each new value, the enabled flag and the page
 * request go to the optional OnActionListener. Values move in steps of 50, kept between 500 and
 * 1500 by the click guards.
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

public class DebugMVWWordItem extends ConstraintLayout {

    public final MaterialButton vMvwWordIntentAdd;

    public final MaterialButton vMvwWordIntentReduce;

    public final MaterialButton btnMvmWordPage;

    public final MaterialTextView vMvwWordIntent;

    public final MaterialCheckBox vCheckBox;

    /**
     * Null until set. All three callbacks are skipped while it is null, though the visibility and
     * label updates still happen.
     */
    @Nullable
    public OnActionListener onActionListener;

    public DebugMVWWordItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugMVWWordItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugMVWWordItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before the lookups below.
        inflate(context, R.layout.debug_wvw_word_item, this);

        vMvwWordIntent = findViewById(R.id.tv_mvm_word_intent);
        vMvwWordIntentAdd = findViewById(R.id.btn_mvm_word_intent_add);
        vMvwWordIntentReduce = findViewById(R.id.btn_mvm_word_intent_reduce);
        btnMvmWordPage = findViewById(R.id.btn_mvm_word_page);
        vCheckBox = findViewById(R.id.v_checked);
        initListener();
    }

    private void initListener() {
        vCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The label and step buttons are VISIBLE only while the override is checked and GONE
            // otherwise; the page button is not affected.
            if (isChecked) {
                vMvwWordIntent.setVisibility(View.VISIBLE);
                vMvwWordIntentAdd.setVisibility(View.VISIBLE);
                vMvwWordIntentReduce.setVisibility(View.VISIBLE);
            } else {
                vMvwWordIntent.setVisibility(View.GONE);
                vMvwWordIntentAdd.setVisibility(View.GONE);
                vMvwWordIntentReduce.setVisibility(View.GONE);
            }
            if (onActionListener != null) {
                onActionListener.enableChangeMVWWordIntent(isChecked);
            }
        });

        vMvwWordIntentAdd.setOnClickListener(v -> {
            // Each press starts from the value stored in DebugManager, not from the label.
            // Repeated presses only add up if the listener stores the new value back.
            int wordIntent = DebugManager.get().getMvwWordIntent();
            // Increases only while the stored value is below 1500; for example, 1450 becomes 1500
            // and later presses do nothing.
            if (wordIntent >= 1500) return;
            wordIntent += 50;
            vMvwWordIntent.setText(String.format("%s", wordIntent));
            if (onActionListener != null) {
                onActionListener.updateMVWWordIntent(wordIntent);
            }
        });

        vMvwWordIntentReduce.setOnClickListener(v -> {
            int wordIntent=  DebugManager.get().getMvwWordIntent();
            // Decreases only while the stored value is above 500; for example, 550 becomes 500 and
            // then stops.
            if (wordIntent <= 500) return;
            wordIntent -= 50;
            vMvwWordIntent.setText(String.format("%s", wordIntent));
            if (onActionListener != null) {
                onActionListener.updateMVWWordIntent(wordIntent);
            }
        });
        // Only forwards the request; the view does not open any page itself.
        btnMvmWordPage.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.toSettingDetail();
            }
        });
    }

    public void setOnActionListener(@Nullable OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * The label is written first. setChecked fires the checkbox listener, and so
     * enableChangeMVWWordIntent, only when the checked state changes.
     */
    public void setEnableChangeMvwWord(boolean isEnable, int intent) {
        vMvwWordIntent.setText(String.format("%s", intent));
        vCheckBox.setChecked(isEnable);
    }

    public interface OnActionListener {
        void enableChangeMVWWordIntent(boolean isEnable);

        void updateMVWWordIntent(int intent);

        void toSettingDetail();
    }
}
