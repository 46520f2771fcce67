package net.fennora.sytaren.system.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.common.view.OnSingleClickListener;

/**
 * One tyre on the sensor-study page: its position, the bound sensor (or none) and a bind action.
 */
public class TPMSTyreStudyView extends LinearLayout {
    public static final String[] POSITIONS = {"左前", "右前", "左后", "右后"};

    public interface OnActionListener {
        void onBindClickListener();
    }

    public final TextView mInfo;
    public final TextView mBind;
    @Nullable
    public ITyre mTyre;
    @Nullable
    public OnActionListener mActionListener;

    public TPMSTyreStudyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInfo = new TextView(context);
        mInfo.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        addView(mInfo);
        mBind = new TextView(context);
        mBind.setText("绑定");
        mBind.setTextColor(Color.WHITE);
        mBind.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        mBind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(android.view.View v) {
                if (mActionListener != null) mActionListener.onBindClickListener();
            }
        });
        addView(mBind);
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        mActionListener = listener;
    }

    public void setTyre(@Nullable ITyre tyre) {
        mTyre = tyre;
        mInfo.setText(TPMSChangeTyreView.describe(tyre));
    }
}
