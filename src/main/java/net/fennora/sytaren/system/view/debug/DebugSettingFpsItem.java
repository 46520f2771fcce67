/*
 * Debug row for the frame-rate setting: three radio buttons map to the EcFps levels stored through
 * SpUtil, and a checkbox toggles the max-60 flag in DebugManager. The constructor shows the stored
 * values first and attaches listeners only afterwards, so restoring the UI writes nothing back.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.EcFps;
import net.fennora.sytaren.utils.SpUtil;

public class DebugSettingFpsItem extends ConstraintLayout {

    public final RadioGroup rgSettingFps;

    public final MaterialRadioButton mrbFpsHigh;
    public final MaterialRadioButton mrbFpsMiddle;
    public final MaterialRadioButton mrbFpsLow;

    public final MaterialCheckBox vMax60CheckBox;

    public DebugSettingFpsItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugSettingFpsItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugSettingFpsItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_setting_fps_item, this);

        rgSettingFps = findViewById(R.id.rg_setting_fps);
        mrbFpsHigh = findViewById(R.id.mrb_fps_high);
        mrbFpsMiddle = findViewById(R.id.mrb_fps_middle);
        mrbFpsLow = findViewById(R.id.mrb_fps_low);
        vMax60CheckBox = findViewById(R.id.v_max_60_checked);

        initShow();
        initListener();
    }

    /**
     * Public and final, so it can be called again after construction. Once listeners exist, any
     * change it makes is written back to storage, though with the values it just read.
     */
    public final void initShow() {
        vMax60CheckBox.setChecked(DebugManager.get().isSupportMax60Fps());

        EcFps ecFps = SpUtil.getEcFps();
        // A value outside these three cases leaves the radio buttons as the layout set them.
        switch (ecFps){
            case HIGH:
                mrbFpsHigh.setChecked(true);
                break;
            case MIDDLE:
                mrbFpsMiddle.setChecked(true);
                break;
            case LOW:
                mrbFpsLow.setChecked(true);
                break;
        }
    }


    private void initListener(){
        // Maps the checked radio id to its EcFps level. Any other id, including -1 from
        // clearCheck, is ignored.
        rgSettingFps.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.mrb_fps_high){
                SpUtil.setEcFps(EcFps.HIGH);
            }else if(checkedId == R.id.mrb_fps_middle){
                SpUtil.setEcFps(EcFps.MIDDLE);
            }else if(checkedId == R.id.mrb_fps_low){
                SpUtil.setEcFps(EcFps.LOW);
            }
        });

        // Writes the flag to DebugManager immediately on every change, with no listener in
        // between.
        vMax60CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DebugManager.get().setSupportMax60Fps(isChecked);
        });
    }
}
