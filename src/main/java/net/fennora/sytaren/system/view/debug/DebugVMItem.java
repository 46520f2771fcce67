package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.fennora.sytaren.system.R;

/**
 * Debug row of the virtual machine: a log switch, the path of the local ROM, and a button that
 * opens the VM debug page.
 */
public class DebugVMItem extends ConstraintLayout {
    public TextView vRomInfo;
    public MaterialCheckBox vCheckBox;
    public View vOpenVM;
    @Nullable
    public OnActionListener mActionListener;

    public interface OnActionListener {
        void onChecked(boolean isChecked);

        void OnActionOpenVM();

        /** Scan a QR code for the VM ROM path. */
        void OnActionOpenQR();
    }

    public DebugVMItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.debug_vm_item, this);
        vRomInfo = findViewById(R.id.tv_rom_info);
        vCheckBox = findViewById(R.id.v_checked);
        vOpenVM = findViewById(R.id.btn_open_vm);
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        vOpenVM.setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.OnActionOpenVM();
            }
        });
        findViewById(R.id.btn_open_qr).setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.OnActionOpenQR();
            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (buttonView, isChecked) -> {
        if (mActionListener != null) {
            mActionListener.onChecked(isChecked);
        }
    };

    /** Sets the switch without telling the listener. */
    public void setChecked(boolean checked) {
        vCheckBox.setOnCheckedChangeListener(null);
        vCheckBox.setChecked(checked);
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    public void setLocalRomInfo(String path) {
        vRomInfo.setText(path);
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }
}
