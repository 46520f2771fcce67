/*
 * Shows the currently connected wireless device and, optionally, its version inside a vertical
 * LinearLayout built from an inflated layout with two rows of the same shape. The connected row
 * shows name and address, and the version row reuses the same two text ids as a fixed label and a
 * value. A tap on the connected row is forwarded to the registered OnActionListener. Callers
 * should call show() before setVersion(), because show() hides the version row again.
 */
package net.fennora.sytaren.system.view.wrc;

import static net.fennora.sytaren.system.R.ViewIds.tv_address;
import static net.fennora.sytaren.system.R.ViewIds.tv_name;
import static net.fennora.sytaren.system.R.ViewIds.v_connected_item;
import static net.fennora.sytaren.system.R.ViewIds.v_version_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;

public class WrcDeviceConnectedView extends LinearLayout {

    /**
     * Name and address text views of the connected row, filled by setDevice.
     */
    public TextView vDeviceName;
    public TextView vDeviceMac;
    public View vVersionItem;
    public TextView vVersionCode;

    /**
     * May stay null, in which case taps on the connected row do nothing.
     */
    public OnActionListener mActionListener;

    public WrcDeviceConnectedView(Context context) {
        this(context, null);
    }

    public WrcDeviceConnectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrcDeviceConnectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflate attaches the layout to this view, so it must run before any findViewById below.
        inflate(context, R.layout.view_ble_device_connected, this);

        // Both rows carry tv_name and tv_address, so lookups are scoped to each row to reach the
        // right copy rather than the first match from the root.
        View vConnectedItem = findViewById(v_connected_item);
        vDeviceName = vConnectedItem.findViewById(tv_name);
        vDeviceMac = vConnectedItem.findViewById(tv_address);
        vConnectedItem.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mActionListener != null) {
                    mActionListener.onDisconnectedYetDeviceClick();
                }
            }
        });

        vVersionItem = findViewById(v_version_item);
        // In the version row, tv_name holds the fixed label and tv_address holds the version
        // value.
        TextView vVersionName = vVersionItem.findViewById(tv_name);
        vVersionCode = vVersionItem.findViewById(tv_address);
        vVersionName.setText(R.string.wrc_version);
    }

    /**
     * Only fills text and leaves visibility to show() and hide().
     */
    public void setDevice(@NonNull IWrcDevice device) {
        vDeviceName.setText(device.name);
        vDeviceMac.setText(device.getShowMac());
    }

    /**
     * Makes the version row visible, and it stays so until the next show() call hides it.
     */
    public void setVersion(@NonNull IWrcDevice device) {
        vVersionCode.setText(device.getShowVersionCode());
        vVersionItem.setVisibility(VISIBLE);
    }

    public void show() {
        // Starts each showing with the version row hidden until setVersion supplies a value.
        vVersionItem.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setActionListener(OnActionListener actionListener) {
        mActionListener = actionListener;
    }

    public interface OnActionListener {
        void onDisconnectedYetDeviceClick();
    }
}
