/*
 * Lists wireless devices found by a scan in a RecyclerView and tracks at most one row that is
 * currently connecting. Scan results arrive through onScanDevice, where the address-keyed map
 * tells new devices, which are appended, from repeats, which are refreshed in place.
 * mConnectingDevicePosition is shared between that method, the adapter's bind code and the reset
 * methods. It controls which row shows its connecting indicator, and while it is set it blocks
 * further connect clicks. A row click marks that row and reports the device to the listener, and
 * onNotifyConnectingDevice or resetConnectingDevicePosition clears the mark.
 */
package net.fennora.sytaren.system.view.wrc;

import static net.fennora.sytaren.system.R.ViewIds.tv_address;
import static net.fennora.sytaren.system.R.ViewIds.tv_connecting;
import static net.fennora.sytaren.system.R.ViewIds.tv_name;
import static net.fennora.sytaren.system.R.ViewIds.v_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.common.recycler.RecyclerAdapter;
import net.fennora.sytaren.common.recycler.RecyclerViewHolder;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.L;

public class WrcDeviceScanView extends RecyclerView {
    public static final String TAG = "WrcDeviceScanView";

    public ScanDevicesAdapter mAdapter;
    @NonNull
    public Map<String, IWrcDevice> mScanData = new HashMap<>();
    /**
     * -1 means no connection in progress; any other value is the adapter position whose
     * tv_connecting indicator is visible.
     */
    public int mConnectingDevicePosition = -1;

    public OnActionListener mActionListener;

    public WrcDeviceScanView(@NonNull Context context) {
        this(context, null);
    }

    public WrcDeviceScanView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrcDeviceScanView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ScanDevicesAdapter();
        mAdapter.setItemLayout(R.layout.fragment_scan_device_item);
        setAdapter(mAdapter);
    }

    public void onScanDevice(@NonNull IWrcDevice wrcDevice, boolean isConnecting) {
        // A device with a null or empty address is dropped completely, with no row and no listener
        // callback.
        if (wrcDevice.address != null && wrcDevice.address.length() > 0) {
            // put returns the previous value for that address, so null marks a first sighting.
            IWrcDevice device = mScanData.put(wrcDevice.address, wrcDevice);
            L.d(TAG, "onScanDevice() put: " + device + " autoConnect: " + isConnecting);
            if (device == null) {
                mAdapter.add(wrcDevice);
                // The new device was appended, so its position is count minus one; for example,
                // three items after the add give position 2.
                int position = mAdapter.getItemCount() - 1;
                if (position >= 0) {
                    if (isConnecting) {
                        // Refresh the row that was marked before so its indicator is rebound
                        // hidden once the mark moves.
                        if (mConnectingDevicePosition != -1) {
                            mAdapter.notifyItemChanged(mConnectingDevicePosition);
                        }
                        mConnectingDevicePosition = position;
                    }
                    mAdapter.notifyItemInserted(position);
                }
            } else {
                // A negative result skips all notifications, though the map already holds the new
                // object.
                int position = mAdapter.getPosition(wrcDevice);
                if (position >= 0) {
                    if (isConnecting) {
                        if (mConnectingDevicePosition != -1) {
                            mAdapter.notifyItemChanged(mConnectingDevicePosition);
                        }
                        mConnectingDevicePosition = position;
                    }
                    mAdapter.notifyItemChanged(position);
                }
            }
            // Fires for both new and refreshed devices, but not for rejected ones.
            if (mActionListener != null) {
                mActionListener.onScanDevicesDataChange();
            }
        }
    }

    /**
     * The full rebind runs on a later layout pass, after the position has been reset, so every
     * indicator comes back hidden.
     */
    public void onNotifyConnectingDevice() {
        mAdapter.notifyDataSetChanged();
        mConnectingDevicePosition = -1;
    }

    /**
     * Leaves mConnectingDevicePosition as it is; resetConnectingDevicePosition clears that
     * separately.
     */
    public void clearScanCache() {
        mScanData.clear();
        mAdapter.clear();
    }

    public boolean isDeviceEmpty() {
        return mAdapter.getItemCount() <= 0;
    }

    public void resetConnectingDevicePosition() {
        mConnectingDevicePosition = -1;
    }

    /**
     * True from a connect click, or a scan flagged as connecting, until one of the reset methods
     * runs.
     */
    public boolean isOnHandConnecting() {
        return mConnectingDevicePosition != -1;
    }

    public void setActionListener(OnActionListener actionListener) {
        mActionListener = actionListener;
    }

    public class ScanDevicesAdapter extends RecyclerAdapter<IWrcDevice> {

        private ScanDevicesAdapter() {
        }

        @Override
        public void convert(@NonNull RecyclerViewHolder viewHolder, @NonNull final IWrcDevice device, final int position) {
            viewHolder.setText(tv_name, device.name);
            viewHolder.setText(tv_address, device.getShowMac());
            viewHolder.setVisibility(tv_connecting, mConnectingDevicePosition == position ? VISIBLE : GONE);
            viewHolder.setOnClickListener(v_item, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // While any connection is pending, a click only shows a toast, with one
                    // message for the row already connecting and another for any other row.
                    if (mConnectingDevicePosition != -1) {
                        if (mConnectingDevicePosition == position) {
                            CToast.show("当前设备正在连接,请稍后点击");
                        } else {
                            CToast.show("当前已有设备正在连接,请稍后点击");
                        }
                    } else {
                        // The indicator is set directly on this holder instead of through a
                        // notify, and the mark is recorded before the listener is called.
                        viewHolder.setVisibility(tv_connecting, VISIBLE);
                        mConnectingDevicePosition = position;
                        if (mActionListener != null) {
                            mActionListener.onClickConnectedDevice(device);
                        }
                    }
                }
            });
        }
    }

    public interface OnActionListener {
        void onClickConnectedDevice(IWrcDevice device);

        void onScanDevicesDataChange();
    }
}
