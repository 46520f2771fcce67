package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Debug row for editing a dpi value. Every edit that parses as an int is written straight to the "SP_DPI" preference;
 * there is no separate save step.
 */
public class DebugAppDpiItem extends ConstraintLayout {

    public EditText itemDpi;

    public DebugAppDpiItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugAppDpiItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugAppDpiItem(@NonNull Context context, @Nullable AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        inflate(context, R.layout.debug_app_dpi_item, this);
        itemDpi = findViewById(R.id.item_dpi);
        itemDpi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString().trim();
                if (TextUtils.isEmpty(data)) {
                    // A cleared field stores 0, the same value setDpi treats as unset.
                    SpUtil.put(getContext(), "SP_DPI", 0);
                } else {
                    try {
                        Integer dpi = Integer.valueOf(data);
                        SpUtil.put(getContext(), "SP_DPI", dpi);
                    } catch (NumberFormatException e) {
                        // Text that does not parse as an int leaves the stored value as it is.
                    }
                }
            }
        });
    }

    /**
     * Only positive values are shown; 0 or less leaves the field as it is. Setting the text fires
     * afterTextChanged, so the value is also written back to "SP_DPI".
     */
    public void setDpi(int dpi) {
        if (dpi > 0) {
            itemDpi.setText(String.valueOf(dpi));
        }
    }
}
