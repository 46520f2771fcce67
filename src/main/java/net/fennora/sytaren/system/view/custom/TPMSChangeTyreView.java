package net.fennora.sytaren.system.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.ITyre;

/**
 * One tyre on the tyre-swap page; checked (blue) while it waits for the tyre to swap with.
 */
public class TPMSChangeTyreView extends TextView implements Checkable {
    @Nullable
    public ITyre mTyre;
    public boolean mChecked;

    public TPMSChangeTyreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.rgb(0x21, 0x21, 0x21));
        setChecked(false);
    }

    /** Position, sensor id and readings of a tyre, as the TPMS pages show them. */
    public static String describe(@Nullable ITyre tyre) {
        if (tyre == null) {
            return "";
        }
        String position = tyre.position >= 0 && tyre.position < TPMSTyreStudyView.POSITIONS.length
                ? TPMSTyreStudyView.POSITIONS[tyre.position] : String.valueOf(tyre.position);
        return position + " " + (tyre.sensorId == null ? "--" : tyre.sensorId)
                + "\n" + tyre.pressure + "kPa " + tyre.temperature + "℃";
    }

    public void setTyre(@Nullable ITyre tyre) {
        mTyre = tyre;
        setText(describe(tyre));
    }

    @Nullable
    public ITyre getTyre() {
        return mTyre;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setBackgroundColor(checked ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.rgb(0xF5, 0xF5, 0xF5));
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
