/*
 * Finds, connects and disconnects a Bluetooth LE head-up display through the shared BleDispatcher.
 * The fragment registers itself as the dispatcher's HUD listener in onViewCreated and removes
 * itself in onDestroy. On start it either shows the already connected device or begins a scan.
 * Scan, connect, disconnect and error callbacks then switch between the scan hint, the device list
 * and the connected-device panel. While scanning, an RxJava interval animates trailing dots on the
 * scan button, and a 20-second delayed task restarts the UI scan if no device is reported. A
 * shared connect timer sends countdown seconds to the connected panel and opens a retry dialog
 * when it reaches zero.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.common.base.BaseDialog;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.utils.BleConnectTimerHelper;
import net.fennora.sytaren.system.view.hud.HudDeviceConnectedView;
import net.fennora.sytaren.system.view.hud.HudDeviceScanView;
import net.fennora.sytaren.system.view.hud.HudScanHintView;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class HUDMainFragment extends BleFragment implements OnHudConnectListener {
    public ConstraintLayout clRoot;
    public LayerStandardTitleView vTitleView;
    public HudDeviceScanView vDeviceScan;
    public HudScanHintView vScanHint;
    public TextView vStartScan;
    public HudDeviceConnectedView vDeviceConnected;

    public String mStartScanText;
    @Nullable
    public Disposable mScanTextSubscribe;

    /**
     * onScanStart posts this with a 20000 ms delay, and onScanDevice and onDestroy remove it. It
     * therefore runs only when no device is reported within 20 seconds of a scan start.
     */
    @NonNull
    public final Runnable mNoDevcieFoundRunnable = () -> {
        L.d("HUDMainFragment", "mNoDevcieFoundRunnable run");
        BleDispatcher.get().startUIScan();
    };

    @Override
    public String getSelfTag() {
        return "HUDMainFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hud_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clRoot = view.findViewById(R.ViewIds.cl_root);
        vTitleView = view.findViewById(R.ViewIds.title_view);
        vDeviceScan = view.findViewById(R.ViewIds.device_scan);
        // Setting every animation duration to zero and turning off change animations makes rows
        // updated by repeated scan results, including RSSI-only updates, change in place without
        // animating.
        RecyclerView.ItemAnimator itemAnimator = vDeviceScan.getItemAnimator();
        if(itemAnimator instanceof SimpleItemAnimator) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        vScanHint = view.findViewById(R.ViewIds.scan_hint);
        vStartScan = view.findViewById(R.ViewIds.tv_start_scan);
        vDeviceConnected = view.findViewById(R.ViewIds.device_connected);
        // The title back arrow uses the same processBack path as other back handling.
        vTitleView.setOnTitleBackClickListener(() -> processBack());
        vStartScan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startScan();
            }
        });
        vDeviceScan.setActionListener(new HudDeviceScanView.OnActionListener() {
            @Override
            public void onScanDevicesDataChange() {
                vScanHint.hide();
                vDeviceScan.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickConnectedDevice(IDevice device) {
                BleDispatcher.get().connectHudDevice(device);
            }
        });
        vDeviceConnected.setActionListener(() -> {
            // Picks the dialog factory by Config.isMotoOrEasyRide. If the factory returns null,
            // nothing is shown. Confirming disconnects the HUD, passing true.
            BaseDialog dialog = Config.isMotoOrEasyRide() ? VirtualDialogFactory.create(StandardDialog.class)
                    : DialogFactory.createDialog(MirrorStandardDialog.class);

            if(null != dialog) {
                dialog.setTitle(R.string.disconnect_ble_device);
                dialog.setContent(R.string.phone_and_ble_device_disconnect);
                dialog.setActionListener(new StandardDialog.OnActionListener() {
                    @Override
                    public void onEnterClick() {
                        BleDispatcher.get().disconnectHudDevice(true);
                    }
                });
                dialog.show();
            }
        });

        // The dispatcher is initialised for the HUD type before this fragment registers as its
        // listener. onActivityCreated later reads the connected device from it.
        BleDispatcher.get().init(getContext(), SupportType.Type.HUD);
        BleDispatcher.get().setHudConnectListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timer callback is registered here and unregistered in onDestroy.
        BleConnectTimerHelper.get().registerTimerCallback(timerCallback);

        IDevice connectedDevice = BleDispatcher.get().getHudConnectedDevice();
        // With no connected device, the hint shows and a scan starts. Otherwise the connected
        // panel gets the device and version, and its status line is filled below.
        if(connectedDevice == null) {
            vScanHint.show();
            startScan();
        } else {
            vScanHint.hide();
            vDeviceScan.setVisibility(View.GONE);
            vDeviceConnected.show();
            vDeviceConnected.setDevice(connectedDevice);
            vDeviceConnected.setVersion(connectedDevice);
            vTitleView.setTitle(R.string.my_ble_devices);
            // While the connect timer is running, the status comes through the timer callback.
            // Otherwise it depends on whether the car link from PXCService reports connecting.
            if (BleConnectTimerHelper.get().isTiming()) {
                BleConnectTimerHelper.get().callBackAtOnce();
            } else {
                if (PXCService.getInstance(mActivity).getPXCForCar().isConnecting()) {
                    vDeviceConnected.setTvStatusToNavi();
                } else {
                    vDeviceConnected.setTvStatusByIds(R.string.already_disconnected_restart_app_or_use_hud);
                }
            }
        }

    }

    @Override
    public void onScanStart() {
        // Arms the no-device rescan; a device reported through onScanDevice cancels it.
        CBThreadPoolExecutor.runOnMainThread(mNoDevcieFoundRunnable, 20000L);
    }

    /**
     * The retry dialog can't be cancelled by back or an outside touch, and it stays open when
     * projection connects. Cancel only sets the disconnected status text.
     */
    public final void showTryAgainDialog() {
        MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        if(null != dialog) {
            dialog.setContent(R.string.dialog_try_again_connect);
            dialog.setCancelText(R.string.easy_conn_dialog_cancel);
            dialog.setEnterText(R.string.again_connect);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDismissOnProjectionConnected(false);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onCancelClick() {
                    vDeviceConnected.setTvStatusByIds(R.string.already_disconnected_restart_app_or_use_hud);
                }
                @Override
                public void onEnterClick() {
                    // The dialog is dismissed before the connection check, so it also closes when
                    // the toast path is taken.
                    dialog.dismiss();
                    // The hotspot is sent over BLE only while the HUD is still connected;
                    // otherwise the user is asked to connect Bluetooth first.
                    if (!BleDispatcher.get().isHudConnected()) {
                        MToast.show(R.string.please_connect_bluetooth_before_use);
                        return;
                    }
                    BleDispatcher.get().sendHotspot2CarByBle(true);
                }
            });
        }
        // The dialog is shown only when the factory produced one and it isn't already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * With Bluetooth off, scanning stops and the screen goes back to idle: panel hidden, list
     * cleared and hidden, hint visible, and the button re-enabled with the search text. The
     * onStopScan text is overwritten afterwards.
     */
    @Override
    public void onBluetoothDisable() {
        BleDispatcher.get().stopScan();
        onStopScan();
        vDeviceConnected.hide();
        vDeviceScan.onNotifyConnectingDevice();
        vDeviceScan.clearScanCache();
        vDeviceScan.setVisibility(View.GONE);
        vScanHint.show();
        stopScanTextAnimator();
        vStartScan.setText(R.string.search_wrc);
        vStartScan.setEnabled(true);
    }

    @Override
    public void onScanDevice(@NonNull IDevice device, boolean isRssiOnly) {
        vDeviceScan.onScanDevice(device, isRssiOnly);
        // Any reported device cancels the pending no-device rescan before the superclass handles
        // the scan result.
        CBThreadPoolExecutor.removeOnMainDelayRunnable(mNoDevcieFoundRunnable);
        super.onScanDevice();
    }

    /**
     * Performs the same reset as onBluetoothDisable, but keeps the hint hidden, shows the
     * connected panel for the device and switches the title.
     */
    @Override
    public void onDeviceConnected(@NonNull IDevice device) {
        BleDispatcher.get().stopScan();
        onStopScan();
        vDeviceScan.onNotifyConnectingDevice();
        vDeviceScan.clearScanCache();
        vDeviceScan.setVisibility(View.GONE);
        vScanHint.hide();
        stopScanTextAnimator();
        vStartScan.setText(R.string.search_wrc);
        vStartScan.setEnabled(true);
        vDeviceConnected.setDevice(device);
        vDeviceConnected.show();
        vTitleView.setTitle(R.string.my_ble_devices);
    }

    @Override
    public void onDeviceDisconnected(IDevice device, int errorCode) {
        L.d(getSelfTag(), "onDeviceDisconnected() code: " + errorCode);
        vDeviceConnected.hide();
        vDeviceScan.onNotifyConnectingDevice();
        // The hint appears only when the list has no devices. A new scan starts after every
        // disconnect.
        if(vDeviceScan.isDeviceEmpty()) {
            vScanHint.show();
        }
        startScan();
        String msg = getDisconnectMessage(errorCode);
        // getDisconnectMessage can return an empty string for an error code; in that case no toast
        // is shown.
        if(msg.length() > 0) {
            CToast.show(msg);
        }
        vTitleView.setTitle(R.string.nearby_ble_devices);
    }

    @Override
    public boolean onBackPressed() {
        // In moto or easy-ride mode the layer manager gets the back press first; if it consumes
        // it, the superclass is skipped.
        if(Config.isMotoOrEasyRide() && LayerManager.get().onPhoneBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onReadDeviceInfo(@NonNull IDevice device) {
        vDeviceConnected.setVersion(device);
    }

    @Override
    public void onStartScan() {
        L.d(getSelfTag(), "onStartScan()");
        // The base text is captured here and read by the animator on every tick.
        mStartScanText = getResources().getString(R.string.searching_ble_devices);
        vStartScan.setEnabled(false);
        // The animator is stopped first because startScanTextAnimator does nothing while a
        // subscription exists. Restarting this way begins the dots again from the new base text.
        stopScanTextAnimator();
        startScanTextAnimator();
    }

    @Override
    public void onStopScan() {
        L.d(getSelfTag(), "onStopScan()");
        stopScanTextAnimator();
        vStartScan.setText(R.string.again_search);
        vStartScan.setEnabled(true);
    }

    @Override
    public void onError(@NonNull IErrorEvent e) {
        // When the adapter is disabled the error is only logged. Otherwise it is shown as a toast
        // such as "message code:5".
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            L.d(getSelfTag(), "onError() BluetoothAdapter.getDefaultAdapter().isEnabled()");
        } else {
            CToast.show(String.format("%s code:%s", e.message, e.code));
        }
        // Clears the list's connecting state after any error.
        vDeviceScan.onNotifyConnectingDevice();
    }

    @Override
    public void onScanError(@NonNull String errorMessage) {
        CToast.show(errorMessage);

    }

    public final void startScanTextAnimator() {
        if(null == mScanTextSubscribe) {
            // The interval emits 0, 1, 2, ... once per second, starting at once, and index is (n +
            // 1) % 4. Tick 0 shows one dot, tick 1 two, tick 2 three, tick 3 the bare text, and
            // the cycle repeats. Ticks are delivered on the main thread, so the view is touched
            // there.
            mScanTextSubscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(throwable -> 0L)
                    .subscribe(aLong -> {
                        int index = (int) ((aLong + 1) % 4);

                        switch (index) {
                            case 0:
                                vStartScan.setText(mStartScanText);
                                break;
                            case 1:
                                vStartScan.setText(String.format("%s%s", mStartScanText, "."));
                                break;
                            case 2:
                                vStartScan.setText(String.format("%s%s", mStartScanText, ".."));
                                break;
                            case 3:
                                vStartScan.setText(String.format("%s%s", mStartScanText, "..."));
                                break;
                        }
                    });
        }
    }

    /**
     * Disposing and nulling lets the next startScanTextAnimator call create a new subscription.
     */
    public final void stopScanTextAnimator() {
        if(null != mScanTextSubscribe) {
            if(!mScanTextSubscribe.isDisposed()) {
                mScanTextSubscribe.dispose();
            }
            mScanTextSubscribe = null;
        }
    }

    /**
     * A second value of 0 opens the retry dialog and sets the disconnected status; positive values
     * show the waiting countdown. The null check skips updates before the views are bound.
     */
    public final BleConnectTimerHelper.TimerCallback timerCallback = new BleConnectTimerHelper.TimerCallback() {
        @Override
        public void onTimer(int second) {
            if (vDeviceConnected != null) {
                if (second == 0) {
                    showTryAgainDialog();
                    vDeviceConnected.setTvStatusByIds(R.string.already_disconnected_restart_app_or_use_hud);
                } else {
                    vDeviceConnected.setTvStatusToWaiting(second);
                }
            }
        }

        @Override
        public void onTimerStop() {
            // When the timer stops, the status falls back to the same disconnected text.
            setTvStatusToHUD();
        }
    };

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // Colors come from ThemeManager's current theme for this context, not from the theme
        // passed in.
        Theme theme2 = ThemeManager.get().getTheme(getContext());
        clRoot.setBackgroundColor(theme2.color(R.color.P_Scend_bg));
        if (vDeviceScan != null) {
            vDeviceScan.refreshTheme();
        }
        vScanHint.onThemeChanged(theme2);
        if (vDeviceConnected != null) {
            vDeviceConnected.onThemeChanged(theme2);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what was set up: the pending rescan, the timer callback, the dispatcher listener,
        // the dot animation and the connected panel.
        super.onDestroy();
        CBThreadPoolExecutor.removeOnMainDelayRunnable(mNoDevcieFoundRunnable);
        BleConnectTimerHelper.get().unregisterTimerCallback();
        BleDispatcher.get().removeHudConnectListener(this);
        stopScanTextAnimator();
        if (vDeviceConnected != null) {
            vDeviceConnected.onDestroy();
        }
    }

    public void setTvStatusToHUD() {
        if (vDeviceConnected != null) {
            vDeviceConnected.setTvStatusByIds(R.string.already_disconnected_restart_app_or_use_hud);
        }
    }

    @Override
    public void onPXCConnectStateChange(boolean connected) {
        // The status switches to navigation only while the car link reports connecting; otherwise
        // it is left unchanged.
        if (PXCService.getInstance(mActivity).getPXCForCar().isConnecting()) {
            if (vDeviceConnected != null) {
                vDeviceConnected.setTvStatusToNavi();
            }
        }
    }
}
