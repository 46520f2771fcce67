/*
 * Connects the app to a specific Wi-Fi access point by SSID and password, then asks MDNSClient to
 * connect to a server at a known IP over that network. On Android Q and later it issues a
 * NetworkRequest with a WifiNetworkSpecifier and reacts in a NetworkCallback; older versions are
 * handed to WifiNetworkOwnerBelowQ. The singleton keeps the active callback, the obtained Network
 * and the server IP. It reports progress through an optional WifiNetworkOwnerCallback that shows
 * and dismisses connecting and mirroring dialogs. setIpAddress should be called before the network
 * becomes available, because tryConnectToServer runs once from onAvailable and stops when the IP
 * is null.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.MDNSClient;

public class WifiNetworkOwner {
    private static final String TAG = "WifiNetworkOwner";

    public static volatile WifiNetworkOwner mInstance;
    public final ConnectivityManager mConnectivityManager;
    @Nullable
    public ConnectivityManager.NetworkCallback mNetworkCallback;
    @Nullable
    public String mIpAddress;
    @Nullable
    public WifiNetworkOwnerCallback mWifiNetworkOwnerCallback;
    @Nullable
    public Network mNetwork;
    @NonNull
    public final Runnable mMirroringTimeoutRunnable = () -> dismissMirroringDialog(false);

    public WifiNetworkOwner() {
        mConnectivityManager = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; construction relies on
     * MainApplication.getInstance() returning the application.
     */
    public static WifiNetworkOwner getInstance() {
        if (null == mInstance) {
            synchronized (WifiNetworkOwner.class) {
                if (null == mInstance) {
                    mInstance = new WifiNetworkOwner();
                }
            }
        }
        return mInstance;
    }

    public void requestWifiConnection(String ssid, String password) {
        int currentOSVersion = Build.VERSION.SDK_INT;
        L.d(TAG, "current os version is: " + currentOSVersion);
        if (currentOSVersion >= Build.VERSION_CODES.Q) {
            if (null != mWifiNetworkOwnerCallback) {
                mWifiNetworkOwnerCallback.showConnectingDialog();
            }
            // The connecting dialog is shown first, then the request is made on the main thread
            // after a 500 ms delay.
            CBThreadPoolExecutor.runOnMainThread(() -> requestWifiConnectionInner(ssid, password), 500L);
        } else {
            new WifiNetworkOwnerBelowQ().requestWifiConnection(ssid, password);
        }
    }

    public void setIpAddress(@Nullable String ip) {
        mIpAddress = ip;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void requestWifiConnectionInner(String ssid, String password) {
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);
        if (!TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }

        WifiNetworkSpecifier wifiNetworkSpecifier = builder
                .build();

        
        // Asks for a Wi-Fi network matching the specifier that need not reach the internet, while
        // requiring the not-restricted and trusted capabilities.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .build();

        // Drops any earlier request first, so only one callback is registered and callbacks from
        // an old request cannot touch the new state.
        unregisterNetworkCallback();
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                L.d(TAG, "Wi-Fi connected! Bound to this app.");
                MDNSClient.getInstance().setApNetwork(network);
                mNetwork = network;
                tryConnectToServer();
                if (null != mWifiNetworkOwnerCallback) {
                    mWifiNetworkOwnerCallback.dismissConnectingDialog();
                    mWifiNetworkOwnerCallback.apConnectResult(true, ssid);
                    mWifiNetworkOwnerCallback.showMirroringDialog();
                    // Scheduled only when a UI callback is set; dismissMirroringDialog cancels it.
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(mMirroringTimeoutRunnable, 30000);
                }
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                L.w(TAG, "Wi-Fi connection failed!");
                if (null != mWifiNetworkOwnerCallback) {
                    mWifiNetworkOwnerCallback.dismissConnectingDialog();
                    mWifiNetworkOwnerCallback.apConnectResult(false, ssid);
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                L.d(TAG, "Wi-Fi connection lost!");
                MDNSClient.getInstance().setApNetwork(null);
                // mNetwork is left as it was; only the MDNS client's network is cleared and the
                // request released.
                unregisterNetworkCallback();
            }
        };
        try {
            mConnectivityManager.requestNetwork(request, mNetworkCallback);
        } catch (Exception e) {
            L.e(TAG, e);
            // Clearing the field keeps a later unregisterNetworkCallback from unregistering a
            // callback that was never registered.
            mNetworkCallback = null;
            if (null != mWifiNetworkOwnerCallback) {
                mWifiNetworkOwnerCallback.dismissConnectingDialog();
                mWifiNetworkOwnerCallback.apConnectResult(false, ssid);
            }
        }
    }

    public void unregisterNetworkCallback() {
        if (null != mNetworkCallback) {
            L.d(TAG, "unregisterNetworkCallback");
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    /**
     * Cancels the pending timeout, closes the mirroring dialog, and reports a timeout only when
     * mirroringConnected is false; passing true cancels the wait without the timeout report.
     */
    public void dismissMirroringDialog(boolean mirroringConnected) {
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(mMirroringTimeoutRunnable);
        if (null != mWifiNetworkOwnerCallback) {
            mWifiNetworkOwnerCallback.dismissMirroringDialog();
            if (!mirroringConnected) {
                mWifiNetworkOwnerCallback.onMirroringTimeout();
            }
        }
    }

    public void setWifiNetworkOwnerCallback(@Nullable WifiNetworkOwnerCallback callback) {
        mWifiNetworkOwnerCallback = callback;
    }

    @Nullable
    public Network getNetwork() {
        return mNetwork;
    }

    /**
     * Needs a Network, an IP, capabilities and link properties; any missing piece ends the attempt
     * with a log line and no retry. Otherwise it resolves the IP and asks MDNSClient to connect on
     * port 10930 through the network's interface name.
     */
    public void tryConnectToServer() {
        L.d(TAG, "tryConnectToServer(): " + mIpAddress);
        if (null == mConnectivityManager) {
            return;
        }
        if (null == mNetwork) {
            L.w(TAG, "network is null!");
            return;
        }
        if (null == mIpAddress) {
            L.w(TAG, "ip is null!");
            return;
        }
        NetworkCapabilities nc = mConnectivityManager.getNetworkCapabilities(mNetwork);
        if (null == nc) {
            L.w(TAG, "NetworkCapabilities is null!");
            return;
        }
        LinkProperties linkProperties = mConnectivityManager.getLinkProperties(mNetwork);
        if (null != linkProperties) {
            String networkInterface = linkProperties.getInterfaceName();
            L.d(TAG, "Interface Name: " + networkInterface);
            try {
                // getByName parses a literal address without a lookup; a host name would instead
                // trigger DNS resolution, and failure is only logged.
                InetAddress address = InetAddress.getByName(mIpAddress);
                L.d(TAG, "connectByAp: " + MDNSClient.getInstance().connectByAp(address, 10930, networkInterface));
            } catch (UnknownHostException e) {
                L.e(TAG, e);
            }
        } else {
            L.w(TAG, "LinkProperties is null!");
        }
    }
}
