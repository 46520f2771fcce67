package net.fennora.sytaren.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

/**
 * Wi-Fi P2P broadcasts: state, discovery, peers and connection changes. A formed group where the
 * car is the owner hands the link on to the PXC connect (WifiDirectConnectHelper.connectPxc).
 */
public class WiFiDirectReceiver extends BroadcastReceiver {

    private static final String TAG = "WiFiDirectReceiver";

    @Nullable
    public static volatile WifiP2pGroup sWifiP2pGroup;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        L.d(TAG, "onReceive: " + action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            WifiDirectService.mWifiDirectEnable = state == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
            WifiDirectService.mDiscoverStateStopped = state == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED;
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            final WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
            scanner.requestPeers(peers -> scanner.handlePeersList(peers.getDeviceList()));
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            handleConnectionInfo(info, group);
            saveConnectInfo(group, true);
        }
    }

    /**
     * A formed group marks Wi-Fi Direct connected and connects the PXC link to the group owner;
     * anything else marks it disconnected.
     */
    public static void handleConnectionInfo(@Nullable WifiP2pInfo info, @Nullable WifiP2pGroup group) {
        L.d(TAG, "handleConnectionInfo: " + info);
        if (group != null) {
            updateWifiP2pGroup(group);
        }
        if (info != null && info.groupFormed && info.groupOwnerAddress != null) {
            WifiDirectService.mWifiDirectConnected = true;
            WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).connectPxc(info, sWifiP2pGroup);
        } else {
            WifiDirectService.mWifiDirectConnected = false;
        }
    }

    public static void updateWifiP2pGroup(@Nullable WifiP2pGroup group) {
        L.d(TAG, "updateWifiP2pGroup: " + group);
        sWifiP2pGroup = group;
    }

    /**
     * Remembers the group owner (the car) as the device to pair with next time and tells the
     * scanner that it is connected; fromBroadcast only tells where the group came from.
     */
    public static void saveConnectInfo(@Nullable WifiP2pGroup group, boolean fromBroadcast) {
        L.d(TAG, "saveConnectInfo fromBroadcast:" + fromBroadcast + ", group:" + group);
        if (group == null || group.isGroupOwner() || group.getOwner() == null) {
            return;
        }
        updateWifiP2pGroup(group);
        WifiDirectService.saveMacAddress(group.getOwner().deviceAddress);
        WifiDirectService.mConnectedName = group.getOwner().deviceName;
        WifiDirectScanner.getInstance(MainApplication.getInstance()).onConnected(group.getOwner());
    }
}
