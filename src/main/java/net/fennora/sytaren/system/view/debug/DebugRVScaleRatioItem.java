/*
 * Debug row with a spinner for choosing a scale ratio kept in DebugManager. The spinner is filled
 * with five fixed ratios and preselected from the stored ratio. Its selected text is tinted from
 * the phone theme. Each later selection is written straight back to DebugManager.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public class DebugRVScaleRatioItem extends ConstraintLayout {
    public static final String TAG = "DebugRVScaleRatioItem";
    /**
     * Items are Float values, shown by the ArrayAdapter through their toString.
     */
    public final Spinner vRvScaleRatioSpinner;

    public DebugRVScaleRatioItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugRVScaleRatioItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugRVScaleRatioItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_rv_sacle_ratio_item, this);
        vRvScaleRatioSpinner = findViewById(R.id.spinner_rv_scale_ratio);
        initSpinner();
    }

    public final void initSpinner() {
        // Fixed choices; the selection listener maps a position in this list back to a ratio.
        final List<Float> scaleRatio = Arrays.asList(1.0f, 1.5f, 2.f, 2.5f, 3.f);
        ArrayAdapter<Float> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, scaleRatio);
        vRvScaleRatioSpinner.setAdapter(adapter);
        float value = DebugManager.get().getRvScaleRatio();
        try {
            // indexOf compares boxed Floats with equals, so the stored ratio must match one of the
            // five exactly, or indexOf gives -1. Any exception from setSelection is logged instead
            // of aborting construction.
            vRvScaleRatioSpinner.setSelection(scaleRatio.indexOf(value), true);
        } catch (Exception e) {
            L.e(TAG, e);
        }

        // getSelectedView can be null before the spinner has laid out. instanceof is false for
        // null, so tinting is then skipped.
        View vItemSelect = vRvScaleRatioSpinner.getSelectedView();
        if(vItemSelect instanceof TextView){
            ((TextView) vItemSelect).setTextColor(ThemeManager.get().getPhoneTheme().color(R.color.c_t1));
        }

        // The listener is attached after the initial selection. Each selection stores the ratio at
        // its position; for example, position 2 stores 2.0.
        vRvScaleRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugManager.get().setRvScaleRatio(scaleRatio.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
