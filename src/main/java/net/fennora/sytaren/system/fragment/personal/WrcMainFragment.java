package net.fennora.sytaren.system.fragment.personal;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnWrcConnectListener;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.common.base.BaseDialog;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.view.wrc.WrcDeviceConnectedView;
import net.fennora.sytaren.system.view.wrc.WrcDeviceScanView;
import net.fennora.sytaren.system.view.wrc.WrcScanHintView;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

/**
 * The steering-wheel remote (WRC) page of the personal center: a scan hint while nothing is
 * found, the remotes found nearby (a tap connects one), or the connected remote with its version
 * (a tap offers to disconnect it). HomeWrcManager hands the WRC events to this page while it is on
 * top.
 */
public class WrcMainFragment extends BleFragment implements OnWrcConnectListener {
    public LayerStandardTitleView vTitleView;
    public WrcDeviceScanView vDeviceScan;
    public WrcScanHintView vScanHint;
    public TextView vStartScan;
    public WrcDeviceConnectedView vDeviceConnected;

    /**
     * With nothing found 20 seconds after a scan starts, the scan starts again.
     */
    @NonNull
    public final Runnable mNoDeviceFoundRunnable = () -> BleDispatcher.get().startUIScan();

    @Override
    public String getSelfTag() {
        return "WrcMainFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wrc_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vTitleView = view.findViewById(R.ViewIds.title_view);
        vDeviceScan = view.findViewById(R.ViewIds.device_scan);
        vScanHint = view.findViewById(R.ViewIds.scan_hint);
        vStartScan = view.findViewById(R.ViewIds.tv_start_scan);
        vDeviceConnected = view.findViewById(R.ViewIds.device_connected);
        vTitleView.setTitle(R.string.nearby_ble_devices);
        vTitleView.setOnTitleBackClickListener(() -> processBack());
        vStartScan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startScan();
            }
        });
        vDeviceScan.setActionListener(new WrcDeviceScanView.OnActionListener() {
            @Override
            public void onClickConnectedDevice(IWrcDevice device) {
                BleDispatcher.get().connectWrcDevice(device);
            }

            @Override
            public void onScanDevicesDataChange() {
                vScanHint.hide();
                vDeviceScan.setVisibility(View.VISIBLE);
            }
        });
        vDeviceConnected.setActionListener(() -> {
            BaseDialog dialog = Config.isMotoOrEasyRide() ? VirtualDialogFactory.create(StandardDialog.class)
                    : DialogFactory.createDialog(MirrorStandardDialog.class);
            if (dialog != null) {
                dialog.setTitle(R.string.disconnect_ble_device);
                dialog.setContent(R.string.phone_and_ble_device_disconnect);
                dialog.setActionListener(new StandardDialog.OnActionListener() {
                    @Override
                    public void onEnterClick() {
                        BleDispatcher.get().disconnectWrcDevice(true);
                    }
                });
                dialog.show();
            }
        });
        BleDispatcher.get().init(getContext(), SupportType.Type.WRC);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IWrcDevice connected = BleDispatcher.get().getWrcConnectedDevice();
        if (connected == null) {
            vScanHint.show();
            startScan();
        } else {
            showConnected(connected);
            vDeviceConnected.setVersion(connected);
        }
    }

    public final void showConnected(@NonNull IWrcDevice device) {
        vScanHint.hide();
        vDeviceScan.onNotifyConnectingDevice();
        vDeviceScan.clearScanCache();
        vDeviceScan.setVisibility(View.GONE);
        vDeviceConnected.setDevice(device);
        vDeviceConnected.show();
        vStartScan.setText(R.string.search_wrc);
        vStartScan.setEnabled(true);
        vTitleView.setTitle(R.string.my_ble_devices);
    }

    @Override
    public void onScanStart() {
        CBThreadPoolExecutor.runOnMainThread(mNoDeviceFoundRunnable, 20000L);
    }

    @Override
    public void onBluetoothDisable() {
        BleDispatcher.get().stopScan();
        vDeviceConnected.hide();
        vDeviceScan.onNotifyConnectingDevice();
        vDeviceScan.clearScanCache();
        vDeviceScan.setVisibility(View.GONE);
        vScanHint.show();
        vStartScan.setText(R.string.search_wrc);
        vStartScan.setEnabled(true);
    }

    @Override
    public void onStartScan() {
        vStartScan.setText(R.string.searching_ble_devices);
        vStartScan.setEnabled(false);
    }

    @Override
    public void onScanDevice(@NonNull IWrcDevice device, boolean isBaseBle) {
        CBThreadPoolExecutor.removeOnMainDelayRunnable(mNoDeviceFoundRunnable);
        vDeviceScan.onScanDevice(device, isBaseBle);
        onScanDevice();
    }

    @Override
    public void onStopScan() {
        vStartScan.setText(R.string.again_search);
        vStartScan.setEnabled(true);
    }

    @Override
    public void onScanError(@NonNull String msg) {
        CToast.show(msg);
    }

    @Override
    public void onDeviceConnected(@NonNull IWrcDevice device) {
        BleDispatcher.get().stopScan();
        showConnected(device);
    }

    @Override
    public void onDeviceDisconnected(@Nullable IWrcDevice device, int code) {
        L.d(getSelfTag(), "onDeviceDisconnected() code: " + code);
        vDeviceConnected.hide();
        vDeviceScan.onNotifyConnectingDevice();
        if (vDeviceScan.isDeviceEmpty()) {
            vScanHint.show();
        }
        vTitleView.setTitle(R.string.nearby_ble_devices);
        startScan();
        String msg = getDisconnectMessage(code);
        if (msg.length() > 0) {
            CToast.show(msg);
        }
    }

    @Override
    public void onError(IErrorEvent event) {
        // With Bluetooth off the error is only logged.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            CToast.show(String.format("%s code:%s", event.message, event.code));
        } else {
            L.d(getSelfTag(), "onError() with Bluetooth off");
        }
        vDeviceScan.onNotifyConnectingDevice();
    }

    @Override
    public void onRegisterKeyAction(@NonNull IWrcDevice device) {
        L.d(getSelfTag(), "onRegisterKeyAction() " + device.name);
    }

    @Override
    public void onReadDeviceInfo(@NonNull IWrcDevice device) {
        vDeviceConnected.setVersion(device);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CBThreadPoolExecutor.removeOnMainDelayRunnable(mNoDeviceFoundRunnable);
        if (vScanHint != null) {
            vScanHint.onDestroy();
        }
    }
}
