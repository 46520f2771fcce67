/*
 * Lists HUD devices found by a scan and tracks which one is being connected to. onScanDevice keeps
 * one entry per address in mScanData. It appends new devices to ScanDevicesAdapter or refreshes
 * the existing row, and it marks a row as connecting when auto-connect is asked for.
 * mConnectingDevicePosition is shared by the scan path and the row click handler: -1 means no
 * connection is in progress, and while it holds a position every tap is refused.
 * onNotifyConnectingDevice ends the connecting state.
 */
package net.fennora.sytaren.system.view.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.common.recycler.RecyclerAdapter;
import net.fennora.sytaren.common.recycler.RecyclerViewHolder;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public class HudDeviceScanView extends RecyclerView {
    public static final String TAG = "HudDeviceScanView";

    public ScanDevicesAdapter mAdapter;
    public OnActionListener mActionListener;
    /**
     * The map is keyed by address, so a device seen again replaces its entry instead of adding a
     * row.
     */
    public @NonNull Map<String, IDevice> mScanData = new HashMap<>();
    /**
     * Holds the adapter position of the row showing the connecting label, or -1 when there is
     * none.
     */
    public int mConnectingDevicePosition = -1;

    public HudDeviceScanView(@NonNull Context context) {
        this(context, null);
    }

    public HudDeviceScanView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HudDeviceScanView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A zero change duration makes notifyItemChanged rebind rows without the change animation.
        getItemAnimator().setChangeDuration(0);
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ScanDevicesAdapter();
        mAdapter.setItemLayout(R.layout.fragment_scan_device_item);
        setAdapter(mAdapter);
    }

    /**
     * synchronized serialises concurrent calls that touch the map and the position. Blank or null
     * addresses are ignored.
     */
    public synchronized void onScanDevice(@NonNull IDevice device, boolean autoConnect) {
        L.d(TAG, String.format("onScanDevice : device address : %s", device.address));
        if (device.address == null || device.address.length() <= 0) return;
        IDevice obj = mScanData.put(device.address, device);
        L.d(TAG, "onScanDevice() put: " + obj + " autoConnect: " + autoConnect);
        // put returns the previous value, so null means the address is new. For example, the first
        // new device with autoConnect gets i = 0 and becomes the connecting row.
        if (obj == null) {
            mAdapter.add(device);
            int i = mAdapter.getItemCount() - 1;
            if (i >= 0) {
                if (autoConnect) {
                    if (mConnectingDevicePosition != -1) {
                        // The old connecting row is rebound so its label hides, since convert only
                        // shows the label where the position matches.
                        mAdapter.notifyItemChanged(mConnectingDevicePosition);
                    }
                    mConnectingDevicePosition = i;
                }
                mAdapter.notifyItemInserted(i);
            }
        } else {
            int position = mAdapter.getPosition(device);
            if (position >= 0) {
                if (autoConnect) {
                    if (mConnectingDevicePosition != -1) {
                        mAdapter.notifyItemChanged(mConnectingDevicePosition);
                    }
                    mConnectingDevicePosition = position;
                }
                // A repeat sighting just rebinds its row.
                mAdapter.notifyItemChanged(position);
            }
        }
        if (mActionListener != null) mActionListener.onScanDevicesDataChange();
    }

    public void onNotifyConnectingDevice() {
        mAdapter.notifyDataSetChanged();
        // notifyDataSetChanged only schedules the rebind, so the reset still takes effect before
        // rows bind and every connecting label ends up hidden.
        mConnectingDevicePosition = -1;
    }

    public void clearScanCache() {
        mScanData.clear();
        // The map and the adapter are cleared together, so later scans re-add rows for addresses
        // seen before.
        mAdapter.clear();
    }

    public void refreshTheme() {
        // Rebinding every row makes convert read the current theme again.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public boolean isDeviceEmpty() {
        return mAdapter.getItemCount() <= 0;
    }

    public void setActionListener(OnActionListener listener) {
        this.mActionListener = listener;
    }

    public interface OnActionListener {
        void onClickConnectedDevice(IDevice connected);
        void onScanDevicesDataChange();
    }

    public class ScanDevicesAdapter extends RecyclerAdapter<IDevice> {

        private ScanDevicesAdapter() {}

        @Override
        public void convert(@NonNull final RecyclerViewHolder holder, @NonNull final IDevice device, final int position) {
            // The theme is fetched on every bind, which is how refreshTheme recolours existing
            // rows.
            Theme theme = ThemeManager.get().getTheme(getContext());
            holder.getView(R.id.v_item).setBackgroundColor(theme.color(R.color.P_List_bg));
            ((TextView) holder.getView(R.id.tv_name)).setTextColor(theme.color(R.color.P_Text_main));
            ((TextView) holder.getView(R.id.tv_address)).setTextColor(theme.color(R.color.P_Text_scend));
            ((TextView) holder.getView(R.id.tv_connecting)).setTextColor(theme.color(R.color.P_Text_scend));
            holder.setText(R.id.tv_name, device.name);
            holder.setText(R.id.tv_address, device.getShowMac());
            holder.setVisibility(R.id.tv_connecting, (mConnectingDevicePosition == position) ? VISIBLE : GONE);
            holder.setOnClickListener(R.id.v_item, new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    // Only one connection runs at a time. Any tap while a position is held shows a
                    // toast, whose text depends on whether the tapped row is the connecting one,
                    // and does nothing else.
                    if (mConnectingDevicePosition != -1) {
                        if (mConnectingDevicePosition == position) {
                            CToast.show("当前设备正在连接,请稍后点击");
                        } else {
                            CToast.show("当前已有设备正在连接,请稍后点击");
                        }
                        return;
                    }
                    // The label is shown on this holder at once instead of waiting for a rebind.
                    holder.setVisibility(R.id.tv_connecting, VISIBLE);
                    mConnectingDevicePosition = position;
                    if (mActionListener != null) mActionListener.onClickConnectedDevice(device);
                }
            });
        }
    }
}
