/*
 * Connects this device to a Wi-Fi Direct (P2P) peer and keeps track of which peer address has been
 * paired. connectToDevice is the entry point: it backs off while the car link is still connecting,
 * and otherwise hands off to tryConnect. tryConnect picks a strategy from the peer's current
 * status and usually ends in connect, which builds a WifiP2pConfig and calls
 * WifiP2pManager.connect. Every framework call reads the manager and channel from the
 * WifiDirectScanner singleton and returns early if either is null. The paired peer's address is
 * stored in shared preferences under one key, which the save, read, check and remove helpers
 * share.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class WifiDirectService {
    /**
     * When true, isPairing returns false whatever addresses it is given.
     */
    public static boolean mWifiDirectConnected = false;
    public static boolean mWifiDirectEnable = false;
    public static boolean mDiscoverStateStopped = true;
    public static final String SP_KEY_WIFI_DIRECT_USE = "WIFI_DIRECT_CONNECT_USE";
    public static final boolean WIFI_DIRECT_ENABLE = true;
    public static boolean showWifiDirectDialog;
    public static boolean mAutoConnect = true;
    public static String mConnectedName;

    /**
     * The tag is only logged, so the log shows which caller last changed mAutoConnect.
     */
    public static void setAutoConnect(boolean autoConnect, String tag) {
        mAutoConnect = autoConnect;
        L.c("WifiDirectService", "setAutoConnect:" + autoConnect + " from:" + tag);
    }

    public static void connectToDevice(Context context, final WifiP2pDevice device, final WifiP2pManager.ActionListener listener) {
        PXCService pxcService = PXCService.getInstance(context);
        // While the car link is still connecting, the pending auto-connect state and its delayed
        // runnables are cleared. The method then returns without calling the listener, so the
        // caller gets no callback in this case.
        if (pxcService.getPXCForCar().isConnecting()) {
            L.i("WifiDirectService", "pxc is connecting, skip connectToDevice");
            WifiDirectHandler.getInstance(context).resetAutoConnectState();
            WifiDirectHandler.getInstance(context).removeAllDelayRunnable();
            return;
        }

        WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        WifiP2pManager manager = scanner.getWifiP2pManager();
        if (manager == null) {
            L.w("WifiDirectService", "wifi manager is null");
            return;
        }
        // tryConnect checks the manager again and also checks the channel, so a null channel is
        // caught there.
        tryConnect(context, device, listener);
    }

    public static void tryConnect(final Context context, final WifiP2pDevice device, final WifiP2pManager.ActionListener listener) {
        WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        final WifiP2pManager manager = scanner.getWifiP2pManager();
        if (manager == null) {
            L.w("WifiDirectService", "wifi manager is null");
            return;
        }

        WifiP2pManager.Channel channel = scanner.getChannel();
        if (channel == null) {
            L.w("WifiDirectService", "channel is null");
            return;
        }

        L.d("WifiDirectService", "tryConnect to " + device.deviceName + ",status:" + formatStatus(device.status));

        // Results arrive asynchronously through listener; a null manager or channel above returns
        // without ever calling it.
        switch (device.status) {
            case WifiP2pDevice.INVITED:
                // An outstanding invitation is cancelled before a new connect is tried, so the new
                // request does not meet the old one. If the cancel fails, its reason code goes
                // straight to the listener and no connect is attempted.
                manager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        L.d("WifiDirectService", " cancel connect success");
                        // The retry runs 500 ms later on the shared thread pool rather than inside
                        // the cancel callback.
                        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                            connect(context, device, listener);
                        }, 500);
                    }

                    @Override
                    public void onFailure(int reason) {
                        L.e("WifiDirectService", "cancelConnect onFailure :" + reason);
                        if (null != listener) {
                            listener.onFailure(reason);
                        }
                    }
                });
                break;

            case WifiP2pDevice.AVAILABLE:
                connect(context, device, listener);
                break;

            case WifiP2pDevice.CONNECTED:
                L.i("WifiDirectService", "device is connected, isGroupOwner:" + device.isGroupOwner());
                // A connected peer is reconnected only when it is the group owner. Otherwise the
                // listener gets reason 0, which is WifiP2pManager.ERROR.
                if (device.isGroupOwner()) {
                    connect(context, device, listener);
                } else if (listener != null) {
                    listener.onFailure(0);
                } else {
                    L.e("WifiDirectService", " listener is null ");
                }
                break;

            case WifiP2pDevice.FAILED:
                connect(context, device, listener);
                break;

            // UNAVAILABLE and any unlisted status also go straight to connect, just as AVAILABLE
            // and FAILED do.
            default:
                connect(context, device, listener);
                break;
        }
    }

    /**
     * The missing-permission lint check is suppressed, so the caller must already hold the runtime
     * permissions that WifiP2pManager.connect requires.
     */
    @SuppressLint("MissingPermission")
    public static void connect(Context context, WifiP2pDevice device, WifiP2pManager.ActionListener listener) {
        WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        WifiP2pManager manager = scanner.getWifiP2pManager();
        if (manager == null) {
            L.w("WifiDirectService", "wifi manager is null");
            return;
        }

        WifiP2pManager.Channel channel = scanner.getChannel();
        if (channel == null) {
            L.w("WifiDirectService", "channel is null");
            return;
        }

        WifiP2pConfig config = new WifiP2pConfig();

        config.deviceAddress = device.deviceAddress;

        // A value of -1 leaves the group-owner choice to the system. A debug override can set a
        // fixed intent instead.
        if (DebugManager.get().enableChangeGroupOwnerIntent()) {
            config.groupOwnerIntent = DebugManager.get().getGroupOwnerIntent();
        } else {
            config.groupOwnerIntent = -1;
        }

        // The first WPS method the peer supports is chosen, in the order push-button, keypad,
        // display. If the peer supports none, the config keeps its default WPS setup.
        if (device.wpsPbcSupported()) {
            config.wps.setup = WpsInfo.PBC;
        } else if (device.wpsKeypadSupported()) {
            config.wps.setup = WpsInfo.KEYPAD;
        } else if (device.wpsDisplaySupported()) {
            config.wps.setup = WpsInfo.DISPLAY;
        } else {
            L.d("WifiDirectService", "not to set WpsInfo");
        }

        L.d("WifiDirectService", "connecting to " + device + "\nWifiP2pConfig:" + config);

        // Success or failure of the connection request is reported asynchronously to listener.
        manager.connect(channel, config, listener);
    }

    public static void cancelConnect(Context context, WifiP2pManager.ActionListener listener) {
        WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        WifiP2pManager manager = scanner.getWifiP2pManager();
        if (manager == null) {
            L.w("WifiDirectService", "wifi manager is null");
            return;
        }

        WifiP2pManager.Channel channel = scanner.getChannel();
        if (channel == null) {
            L.w("WifiDirectService", "channel is null");
            return;
        }
        // The log runs right after the request is issued, before its result is known.
        manager.cancelConnect(channel, listener);
        L.d("WifiDirectService", "cancelConnect");
    }

    public static void disconnect(Context context) {
        L.d("WifiDirectService", "do disconnect operation");
        WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        WifiP2pManager manager = scanner.getWifiP2pManager();
        if (manager == null) {
            L.w("WifiDirectService", "wifi manager is null");
            return;
        }

        WifiP2pManager.Channel channel = scanner.getChannel();
        if (channel == null) {
            L.w("WifiDirectService", "channel is null");
            return;
        }

        // Removing the current P2P group tears down the connection. The outcome is only logged and
        // is not passed to any caller.
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                L.i("WifiDirectService", "disconnect success");
            }

            @Override
            public void onFailure(int i) {
                L.i("WifiDirectService", "remove group fail:" + i);
            }
        });
    }

    /**
     * 已经配对
     */
    public static boolean isPairing(String name, String saveMac) {
        // TextUtils.equals treats two nulls as equal and otherwise compares content. For example,
        // ("AA", "AA") gives true when not connected.
        String savedMacAddress = saveMac;
        if (mWifiDirectConnected) {
            return false;
        } else {
            return TextUtils.equals(savedMacAddress, name);
        }
    }

    public static void removeSavedMacAddress(Context context) {
        // A null value means hasSavedMacAddress will return false afterwards.
        SpUtil.put(context, "wifi_direct_mac_address", null);
    }

    /**
     * The application context is used here and in getSavedMacAddress, while remove and has take a
     * caller context. All four use the same preference key.
     */
    public static void saveMacAddress(String macAddress) {
        L.d("WifiDirectService", "saveMacAddress: " + macAddress);
        SpUtil.put(MainApplication.getInstance(), "wifi_direct_mac_address", macAddress);
    }

    public static String getSavedMacAddress() {
        return SpUtil.getString(MainApplication.getInstance(), "wifi_direct_mac_address", null);
    }

    public static boolean hasSavedMacAddress(Context context) {
        String savedMacAddress = SpUtil.getString(context, "wifi_direct_mac_address", null);
        // Both a missing value and an empty string count as no saved address.
        return !TextUtils.isEmpty(savedMacAddress);
    }

    /**
     * 将手机状态格式化为字符串
     * <p/>
     * 至少:availible/connected/failed/invited/unavaliable
     *
     * @param status 状态码
     */
    public static String formatStatus(int status) {
        // Turns a status code into a readable name for the log lines above.
        switch (status) {
            case WifiP2pDevice.AVAILABLE:
                return "AVAILABLE";
            case WifiP2pDevice.CONNECTED:
                return "CONNECTED";
            case WifiP2pDevice.FAILED:
                return "FAILED";
            case WifiP2pDevice.INVITED:
                return "INVITED";
            case WifiP2pDevice.UNAVAILABLE:
                return "UNAVAILABLE";
            default:
                break;
        }
        // Any status code not handled above, for example 99, falls through to this fallback
        // string.
        return "UNKONWN";
    }
}
