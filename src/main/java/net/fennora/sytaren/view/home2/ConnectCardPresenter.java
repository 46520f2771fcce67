package net.fennora.sytaren.view.home2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SDP.SdpBluetoothUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Works out the car connection state shown by the home's connect views and runs their buttons:
 * scan, reconnect, disconnect.
 */
public class ConnectCardPresenter {
    private static final String TAG = "ConnectCardPresenter";
    public static final int STATUS_CONNECTED_USB = 1;
    public static final int STATUS_CONNECTED_WIFI = 2;
    public static final int STATUS_PROJECTING_USB = 6;
    public static final int STATUS_PROJECTING_WIFI = 7;
    /** Not connected, but a car was linked before. */
    public static final int STATUS_RECONNECT = 8;
    /** Never linked to a car. */
    public static final int STATUS_NOT_CONNECTED = 9;
    /** Connected, with the disconnect button shown. */
    public static final int STATUS_DISCONNECT = 10;

    @NonNull
    private final Context context;
    @Nullable
    private IConnectCardUI ui;
    private int status = -1;

    public ConnectCardPresenter(@NonNull Context context, @NonNull IConnectCardUI ui) {
        this.context = context;
        this.ui = ui;
    }

    public int getStatus() {
        return status;
    }

    private int computeStatus() {
        PXCForCar pxc = PXCService.getInstance(context).getPXCForCar();
        if (pxc.isConnecting()) {
            int transport = PXCForCar.getTransportType();
            boolean usb = transport == 0 || transport == 1;
            if (MediaProjectService.getInstance().isProjectionConnected()) {
                return usb ? STATUS_PROJECTING_USB : STATUS_PROJECTING_WIFI;
            }
            return usb ? STATUS_CONNECTED_USB : STATUS_CONNECTED_WIFI;
        }
        boolean linkedBefore = !SpUtil.getBoolean(context, "CONNECT_FIRST", true)
                || !SpUtil.getString(context, "WIFI_CONNECTED_INFOS", "").isEmpty();
        return linkedBefore ? STATUS_RECONNECT : STATUS_NOT_CONNECTED;
    }

    private void setStatus(int newStatus, String from) {
        L.d(TAG, from + " status " + status + " -> " + newStatus);
        status = newStatus;
        if (ui != null) {
            ui.onStatusChanged(newStatus);
        }
    }

    public void checkedConnectState(String from) {
        setStatus(computeStatus(), from);
    }

    public void onPXCConnectStatusChanged(String from) {
        checkedConnectState(from);
    }

    public void onProjectionStatusChanged(String from) {
        checkedConnectState(from);
    }

    /**
     * Offers disconnecting while a car is connected.
     */
    public void showDisconnectView() {
        if (PXCService.getInstance(context).getPXCForCar().isConnecting()) {
            setStatus(STATUS_DISCONNECT, "showDisconnectView");
        }
    }

    /**
     * The connect view's button: disconnect when offered, reconnect to the last car, or scan for
     * a new one.
     */
    public void onClick() {
        PXCForCar pxc = PXCService.getInstance(context).getPXCForCar();
        if (status == STATUS_DISCONNECT) {
            pxc.switchEc2Background("disconnect");
            pxc.addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(context));
        } else if (status == STATUS_RECONNECT) {
            CBThreadPoolExecutor.runOnSubThread(SdpBluetoothUtil::connectToBtAndGetWifiDirectInfo);
        } else if (status == STATUS_NOT_CONNECTED) {
            HomeTitleView.toQrFragment(context);
        }
    }

    /**
     * The scan button: opens the QR scan whatever the state.
     */
    public void onClick(String title) {
        L.d(TAG, "onClick() " + title);
        HomeTitleView.toQrFragment(context);
    }

    public void destroy() {
        ui = null;
    }
}
