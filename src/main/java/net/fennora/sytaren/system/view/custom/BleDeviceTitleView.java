package net.fennora.sytaren.system.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;

/**
 * Title bar of a BLE device page: the page name (android:text) and a help action reporting it.
 */
public class BleDeviceTitleView extends LinearLayout {

    public interface OnActionListener {
        void onActionClick(String name);
    }

    public final TextView mName;
    public final TextView mAction;
    @Nullable
    public OnActionListener mActionListener;

    public BleDeviceTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mName = new TextView(context);
        mName.setTextSize(18);
        mName.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        if (attrs != null) {
            mName.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(mName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mAction = new TextView(context);
        mAction.setText("?");
        mAction.setTextColor(Color.rgb(0x15, 0x65, 0xC0));
        mAction.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(android.view.View v) {
                if (mActionListener != null) {
                    mActionListener.onActionClick(mName.getText().toString());
                }
            }
        });
        addView(mAction);
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        mActionListener = listener;
    }
}
