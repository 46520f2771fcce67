package net.fennora.sytaren.common.base;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.utils.L;

/**
 * Entry to the Wi-Fi Direct link: scan pacing (WifiDirectExecutor), connecting to a peer
 * (WifiDirectHandler), the P2P broadcasts (WiFiDirectReceiver) and, once the group is formed,
 * the PXC connect to the car that owns the group.
 */
public class WifiDirectConnectHelper {

    private static final String TAG = "WifiDirectConnectHelper";
    /** The car's PXC connect port, as on the WLAN (MDNSClient/ParallelConnect). */
    public static final int PXC_CONNECT_PORT = 10930;

    public static volatile WifiDirectConnectHelper sInstance;

    public final Context mContext;
    @Nullable
    public WifiDirectExecutor mExecutor;
    @Nullable
    public WiFiDirectReceiver mReceiver;
    @Nullable
    public QrResult mQrResult;
    @Nullable
    public OnConnectResultListener mConnectResultListener;

    public WifiDirectConnectHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static WifiDirectConnectHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WifiDirectConnectHelper.class) {
                if (sInstance == null) {
                    sInstance = new WifiDirectConnectHelper(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void init() {
        L.d(TAG, "init");
        if (mExecutor == null) {
            mExecutor = new WifiDirectExecutor(mContext);
        }
        if (mReceiver == null) {
            mReceiver = new WiFiDirectReceiver();
            mContext.registerReceiver(mReceiver, WiFiDirectReceiver.createIntentFilter());
        }
    }

    public synchronized void destroy() {
        L.d(TAG, "destroy");
        if (mExecutor != null) {
            mExecutor.stopBackgroundScan();
            mExecutor.destroy();
            mExecutor = null;
        }
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mConnectResultListener = null;
    }

    public void startBackgroundScan() {
        if (mExecutor != null) {
            mExecutor.startBackgroundScan();
        }
    }

    public void stopBackgroundScan() {
        if (mExecutor != null) {
            mExecutor.stopBackgroundScan();
        }
    }

    public void startUIScan() {
        if (mExecutor != null) {
            mExecutor.startUIScan();
        }
    }

    /** Restarts the background polling; force restarts it even while it runs. */
    public void startWifiDirectExecutor(boolean force) {
        if (mExecutor != null) {
            mExecutor.startBackgroundScan(force);
        }
    }

    public void stopWifiDirectExecutor() {
        if (mExecutor != null) {
            mExecutor.stopUIScan();
            mExecutor.stopBackgroundScan();
        }
    }

    public void resetExecutorState() {
        if (mExecutor != null) {
            mExecutor.reset();
        }
    }

    public void connectDevice(@Nullable WifiDirectDevice device, @Nullable OnConnectResultListener listener) {
        if (device == null || device.getWifiP2pDevice() == null) {
            L.w(TAG, "connectDevice: no device");
            if (listener != null) {
                listener.onConnectResult(false);
            }
            return;
        }
        mConnectResultListener = listener;
        WifiDirectHandler.getInstance(mContext).connectToDevice(mContext, device.getWifiP2pDevice(), true);
    }

    /**
     * Connects the PXC link to the group owner once the group is formed. Returns false when the
     * phone owns the group or no group is formed.
     */
    public boolean connectPxc(@Nullable WifiP2pInfo info, @Nullable WifiP2pGroup group) {
        L.d(TAG, "connectPxc: " + info + ", group: " + group);
        boolean ret = false;
        if (info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null) {
            WifiDirectHandler handler = WifiDirectHandler.getInstance(mContext);
            handler.removeDelayTaskWhenStartNewConnect();
            handler.resetAutoConnectState();
            String interfaceName = group != null ? group.getInterface() : null;
            ret = MDNSClient.getInstance().connectnByWiFiDirect(info.groupOwnerAddress, PXC_CONNECT_PORT, interfaceName);
        }
        OnConnectResultListener listener = mConnectResultListener;
        mConnectResultListener = null;
        if (listener != null) {
            listener.onConnectResult(ret);
        }
        return ret;
    }

    /** The car was found on the WLAN: P2P polling is no longer needed. */
    public void onFindDeviceWifi(String ecName) {
        L.d(TAG, "onFindDeviceWifi: " + ecName);
        stopBackgroundScan();
    }

    /** The car was found over Wi-Fi Direct and is being connected: polling stops meanwhile. */
    public void onFindDeviceP2P(String ecName, String reason) {
        L.d(TAG, "onFindDeviceP2P: " + ecName + ", reason: " + reason);
        stopBackgroundScan();
    }

    @Nullable
    public String getQrDeviceName() {
        QrResult qrResult = mQrResult;
        return qrResult != null ? qrResult.getName() : null;
    }

    public void clearQrResult() {
        mQrResult = null;
    }

    public interface OnConnectResultListener {
        void onConnectResult(boolean success);
    }
}
