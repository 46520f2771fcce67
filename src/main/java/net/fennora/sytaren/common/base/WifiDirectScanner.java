/*
 * Wraps the platform Wi-Fi Direct manager in one shared scanner. It starts and stops peer
 * discovery on a shared channel, turns reported peer lists into WifiDirectDevice entries kept both
 * in an address-keyed map and in an ordered list, and tells a registered listener when that set
 * changes. Each named peer in a fresh list is checked against a saved pairing address, a
 * QR-derived device name or a Bluetooth-supplied car identity, and a match may schedule one
 * delayed auto-connect guarded by mAutoConnecting. While that flag is set, updatePeersList,
 * autoConnect and stopScanner return early; it is cleared 500 ms after the delayed connect task
 * starts. Other helpers query connection and group state and pass the results to the receiver,
 * handler and service classes.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SDP.BluetoothP2pDevice;
import net.fennora.sytaren.sdk_communication.SDP.SdpBluetoothUtil;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiUtls;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Instances are normally reached through getInstance. Peer lists are fed in by callers through
 * handlePeersList rather than through this class's own PeerListListener callback.
 */
public class WifiDirectScanner implements WifiP2pManager.PeerListListener {

    private static final String TAG = "WifiDirectScanner";

    /**
     * Created lazily by getInstance and set back to null by destroy, so the next getInstance call
     * builds a fresh scanner.
     */
    public static WifiDirectScanner mInstance;
    /**
     * Holds the most recently scheduled auto-connect task so that autoConnect and stopScanner can
     * cancel it on the executor before it fires.
     */
    public Runnable mConnectToDeviceRunnable;

    /**
     * Double-checked creation: the outer null check skips the lock once an instance exists, and
     * the inner check stops two threads that both saw null from each building a scanner. The
     * context passed on later calls is not used.
     */
    public static WifiDirectScanner getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WifiDirectScanner.class) {
                if (mInstance == null) {
                    mInstance = new WifiDirectScanner(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Chooses how handlePeersList merges peers. True routes to updateDeviceList, which only
     * refreshes or drops known entries; false routes to updatePeersList, which rebuilds
     * everything. It also decides whether stopScanner removes the DNS-SD service request.
     */
    public static boolean mUseTxtRecord = false;

    @Nullable
    public OnWifiDirectDeviceChangeListener mListener;


    /**
     * Null when the manager is missing, when the hotspot was on at construction, when initialize
     * threw, or after destroy. startScanner and stopScanner create it on demand, while
     * requestPeers, getWifiP2pConnectState and getGroupInfoAndConnect need it to be set already.
     */
    @Nullable
    public WifiP2pManager.Channel channel;
    /**
     * Fetched once in the constructor and null when the system service is unavailable; the methods
     * that call into the framework check it first.
     */
    @Nullable
    public final WifiP2pManager mWifiManager;
    /**
     * Only used by stopScanner, which removes it from the channel when mUseTxtRecord is set.
     */
    public WifiP2pDnsSdServiceRequest request = WifiP2pDnsSdServiceRequest.newInstance();
    /**
     * Cleared whenever stopScanner gets past its auto-connect guard.
     */
    public boolean mScanReady = false;

    /**
     * The map and the list hold the same WifiDirectDevice objects, keyed by device address in the
     * map. updatePeersList rebuilds both and updateDeviceList removes from both, so any change
     * must touch both.
     */
    public final Map<String, WifiDirectDevice> mDeviceMap = new HashMap<>();
    public final List<WifiDirectDevice> mDeviceList = new ArrayList<>();
    /**
     * Result of the last discoverPeers call made by startScanner; a BUSY failure leaves the
     * earlier value in place.
     */
    public boolean mDiscoverPeersResult = false;
    /**
     * While set, checkAutoConnect also matches peers against its car name and MAC, and onConnected
     * consumes it once.
     */
    @Nullable
    public BluetoothP2pDevice mBluetoothP2pDevice;

    /**
     * No channel is opened while the Wi-Fi hotspot is on, and an exception from initialize is
     * caught, so construction still succeeds with a null channel. The application context is
     * passed so the channel does not hold the caller's context, and the main looper receives the
     * channel callbacks.
     */
    public WifiDirectScanner(Context context) {
        mWifiManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (mWifiManager == null) {
            return;
        }
        if (!WifiUtls.isWifiApOpen(context)) {
            try {
                channel = mWifiManager.initialize(context.getApplicationContext(),
                        context.getMainLooper(),
                        new ChannelConnectListener());
            } catch (Exception e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    public void setListener(@Nullable OnWifiDirectDeviceChangeListener listener) {
        this.mListener = listener;
    }

    public OnWifiDirectDeviceChangeListener getListener() {
        return mListener;
    }

    /**
     * Empties both collections together so the map and the list stay in step.
     */
    public void clearDeviceList() {
        mDeviceMap.clear();
        mDeviceList.clear();
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while updatePeersList rebuilds the stored
     * list.
     */
    public List<WifiDirectDevice> getDeviceList() {
        return new ArrayList<>(mDeviceList);
    }

    /**
     * Only the device whose id equals the saved wifi_direct_mac_address gets the current time.
     * This lets sortDeviceListData place it ahead of devices carrying older times.
     */
    public final void setDeviceTimestamp(WifiDirectDevice device) {
        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        if (TextUtils.equals(SpUtil.getString(context,
                "wifi_direct_mac_address", null),
                device.getId())) {
            device.setTime(System.currentTimeMillis());
        }
    }

    /**
     * Sorts in place with mComparator; an empty list is returned untouched.
     */
    public final void sortDeviceListData(){
        if(mDeviceList.isEmpty()){
            return;
        }
        Collections.sort(mDeviceList,mComparator);
    }

    /**
     * Orders by time, newest first, because the arguments are swapped inside Long.compare. For
     * times s1=100 and s2=200, Long.compare(200, 100) returns 1, so the 200 entry sorts ahead. A
     * null entry compares as equal to anything.
     */
    public final Comparator<WifiDirectDevice> mComparator = new Comparator<WifiDirectDevice>() {
        @Override
        public int compare(WifiDirectDevice s1, WifiDirectDevice s2) {
            if (s1 == null || s2 == null) {
                return 0;
            }
            return Long.compare(s2.getTime(), s1.getTime());
        }
    };

    /**
     * Its callbacks change no scanner state; they only receive the outcome of service discovery.
     */
    public WifiP2pManager.ActionListener mActionListener = new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
            L.i(TAG, "discoverServices success");
        }

        @Override
        public void onFailure(int i) {
            L.w(TAG, "discoverServices fail, reason is " + i);
        }
    };

    /**
     * 尝试关闭Ap模式
     * @param runnable 逻辑
     */
    public void tryCloseWifiAp(Runnable runnable) {
        // On each non-guard path the runnable is run: after removeGroup succeeds or fails, when no
        // group exists, or at once if the request throws. A null runnable or a missing manager
        // returns without running anything.
        try {
            // Start time on the uptime clock, used only to measure how long group removal took.
            long uptimeMillis = SystemClock.uptimeMillis();
            if (mWifiManager == null || runnable == null) {
                return;
            }
            // Group info arrives asynchronously on the channel's looper, so in the normal path the
            // runnable runs after tryCloseWifiAp has returned.
            mWifiManager.requestGroupInfo(channel, group -> {
                if (group != null) {
                    mWifiManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            L.d(TAG, "tryCloseWifiAp " + group.getNetworkName() + " cost " + (SystemClock.uptimeMillis() - uptimeMillis));
                            runnable.run();
                        }

                        @Override
                        public void onFailure(int i) {
                            runnable.run();
                        }
                    });
                } else {
                    runnable.run();
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
            runnable.run();
        }
    }

    /**
     * 获取context
     *
     * @return Context
     */
    @Nullable
    public final Context getContext() {
        // Always returns the application singleton, so the scanner does not depend on the context
        // given to getInstance or to the constructor.
        return MainApplication.getInstance();
    }

    /**
     * 只限于页面使用，后台调用请指定是否需要校验
     */
    public void startScanner(boolean loading) {
        // Hands the scan to the connect helper's startUIScan instead of calling discoverPeers
        // directly; the loading argument is not read here.
        WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).startUIScan();
    }


     /**
     * 扫描局域网中的P2P设备
     * 指定是否需要checkConnectState
     *
     * @param loading               designate loading
     * @param checkConnectingState designate checkConnectingState
     */
    public void startScanner(boolean loading, boolean checkConnectingState) {
        // Guards run in this order: feature enabled, manager present, hotspot off, context
        // present, no connection in progress when checkConnectingState is set, and, for background
        // scans, no existing P2P link. The first guard that fails returns without touching
        // mDiscoverPeersResult.
        if (!WifiDirectUtil.isEnable()) {
            return;
        }
        if (mWifiManager == null) {
            L.w(TAG, "wifi manager is null");
            return;
        }
        // 热点已开启时不扫描
        if (WifiUtls.isWifiApOpen(MainApplication.getInstance())) {
            L.d(TAG, "wifi ap is open, not scan");
            return;
        }

        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        //如果当前正在连接中，则不要扫描
        if (checkConnectingState && WifiDirectHandler.getInstance(context).isConnecting()) {
            L.d(TAG, "current is doing connecting, not scan");
            return;
        }
        //如果当前不是来自于用户点击扫描按钮，后台扫描情况下，如果已经p2p连接上了，就不再扫描
        if (!loading && WifiDirectService.mWifiDirectConnected) {
            L.i(TAG, "background scanner, wifi direct is connected");
            return;
        }
        L.i(TAG, "start scanning from view:" + loading);
        // Creates a channel without a ChannelListener when none exists yet, for example when the
        // hotspot was on at construction.
        if (channel == null) {
            channel = mWifiManager.initialize(context, context.getMainLooper(), null);
        }
            // The callback records whether discovery started. On BUSY the flag keeps its previous
            // value, because the framework is still busy with an earlier request.
            checkDiscoverState(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "discoverPeers success");
                    mDiscoverPeersResult = true;
                }

                @Override
                public void onFailure(int i) {
                    L.w(TAG, "discoverPeers fail:" + i);
                    //不成功（忙碌除外）时置为false
                    if (i != WifiP2pManager.BUSY) {
                        mDiscoverPeersResult = false;
                    }
                }
            });
    }

    /**
     * Reflects only the latest discoverPeers callback. Since that callback is asynchronous, right
     * after startScanner returns this may still be the old value.
     */
    public boolean getDiscoverPeersResult() {
        return mDiscoverPeersResult;
    }

    @SuppressLint("MissingPermission")
    public final void checkDiscoverState(WifiP2pManager.ActionListener actionListener) {
        L.i(TAG, "discoverPeers, discover stop is: " + WifiDirectService.mDiscoverStateStopped + " mDiscoverPeersResult:" + mDiscoverPeersResult);
        // mDiscoverStateStopped is only read into the string above; it does not gate the
        // discoverPeers call.
        if (mWifiManager != null) {
            mWifiManager.discoverPeers(channel, actionListener);
        }
    }

    public void stopScanner(@Nullable final Runnable runnable) {
        // While an auto-connect is pending the whole stop is skipped, including the runnable, so
        // the scheduled connect is not cancelled and the device list survives.
        if (mAutoConnecting.get()) {
            L.d(TAG, "skip stopPeerDiscovery when mAutoConnecting is true");
            return;
        }
        L.d(TAG, "stopPeerDiscovery");
        mScanReady = false;
        // Cancels any connect task still queued from an earlier autoConnect so it cannot fire
        // after discovery stops.
        if (mConnectToDeviceRunnable != null) {
            L.d(TAG, "stopPeerDiscovery: removeExecuteDelay mConnectToDeviceRunnable="+mConnectToDeviceRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(mConnectToDeviceRunnable);
        }
        if (mWifiManager == null) {
            L.w(TAG, "wifi manager is null");
            return;
        }
        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        // A channel created here gets a ChannelConnectListener, unlike the one created in
        // startScanner.
        if (channel == null) {
            channel = mWifiManager.initialize(context,
                    context.getMainLooper(),
                    new ChannelConnectListener());
            L.d(TAG, "channel is null, initialize new one");
        }

        final long start = System.currentTimeMillis();
        // The caller's runnable runs after either outcome. Only success marks discovery as stopped
        // and clears the map and list, and that flag makes any later connect task return early
        // while it stays true.
        mWifiManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                L.d(TAG, "stopPeerDiscovery success cost: " + (System.currentTimeMillis() - start));
                WifiDirectService.mDiscoverStateStopped = true;
                clearDeviceList();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFailure(int i) {
                L.w(TAG, "stopPeerDiscovery fail:" + i);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        // Issued right after stopPeerDiscovery without waiting for its result.
        if (mUseTxtRecord) {
            mWifiManager.removeServiceRequest(channel, request, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    L.i(TAG, "removeServiceRequest success");
                }

                @Override
                public void onFailure(int i) {
                    L.w(TAG, "removeServiceRequest fail:" + i);
                }
            });
        }
    }

    @Nullable
    public WifiP2pManager.Channel getChannel() {
        return channel;
    }

    public WifiP2pManager getWifiP2pManager(){
        return mWifiManager;
    }

    public void handlePeersList(Collection<WifiP2pDevice> peersList){
        if(peersList == null){
            return;
        }
        // An empty list is still passed on, so updatePeersList clears the device set and
        // updateDeviceList clears it and reports a change.
        if(peersList.isEmpty()){
            L.i(TAG,"wifi direct device list is null");
        }

        if (mUseTxtRecord) {
            updateDeviceList(peersList);
        } else {
            updatePeersList(peersList);
        }
    }

    /**
     * True from the moment autoConnect schedules a connect until 500 ms after that task starts
     * running. While it is set, autoConnect, updatePeersList and stopScanner return early.
     */
    public AtomicBoolean mAutoConnecting = new AtomicBoolean(false);

    public final void autoConnect(WifiP2pDevice device) {
        // Returns early if a connect is already pending, auto-connect is off, the feature is
        // disabled, there is no context, P2P is already connected, or the PXCService car link
        // reports isConnecting.
        if(mAutoConnecting.get()) {
            return;
        }
        if (!WifiDirectService.mAutoConnect) {
            L.i(TAG, "do not auto connect");
            return;
        }
        if (!WifiDirectUtil.isEnable()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        // p2p已连接则不自动连接
        if (WifiDirectService.mWifiDirectConnected) {
            return;
        }

        if (PXCService.getInstance(context).getPXCForCar().isConnecting()) {
            return;
        }
        // Drops a previously queued task so that at most one connect attempt waits on the
        // executor.
        if(mConnectToDeviceRunnable != null) {
            L.d(TAG, "autoConnect: removeExecuteDelay mConnectToDeviceRunnable="+mConnectToDeviceRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(mConnectToDeviceRunnable);
        }
        // The task first schedules the 500 ms reset of mAutoConnecting. It then re-checks
        // connection and discovery state when it actually runs, because either may have changed
        // during the 600 ms delay.
        mConnectToDeviceRunnable = () -> {
            // 代表上一次点击连接流程已经结束
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(()->{
                mAutoConnecting.set(false);
            }, 500);
            L.d(TAG, "autoConnect: mConnectToDeviceRunnable run: "+this);
            if (WifiDirectService.mWifiDirectConnected) {
                return;
            }
            if (WifiDirectService.mDiscoverStateStopped) {
                L.d(TAG, "skip autoConnect because discover state is stop");
                return;
            }
            WifiDirectHandler.getInstance(getContext()).connectToDevice(getContext(), device, false);
        };
        L.d(TAG, "autoConnect: executeDelay 600ms mConnectToDeviceRunnable="+mConnectToDeviceRunnable);
        // The flag is set before scheduling, so a peer list arriving during the delay is skipped
        // by updatePeersList instead of triggering a second connect.
        mAutoConnecting.set(true);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(mConnectToDeviceRunnable,600);
    }

    /**
     * Merges a fresh peer list into the existing entries without adding new ones. A known device
     * with a matching address gets the new WifiP2pDevice, a device missing from the list is
     * dropped, and the listener hears only about removals or an empty list. Example: stored A,B
     * with peers B,C leaves only B, refreshed, and notifies; C is not added.
     */
    public final void updateDeviceList(Collection<WifiP2pDevice> peersList){
        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        List<WifiDirectDevice> deviceList = mDeviceList;
        boolean deviceChanged = false;
        if (peersList == null || peersList.isEmpty()) {
            clearDeviceList();
            deviceChanged = true;
        } else {
            // This loop works on mDeviceList itself, so iterator.remove() drops stale devices from
            // the stored list; they are also removed from mDeviceMap.
            for (Iterator<WifiDirectDevice> iterator = deviceList.iterator(); iterator.hasNext(); ) {
                WifiDirectDevice localDevice = iterator.next();
                boolean matched = false;
                for (WifiP2pDevice device : peersList) {
                    // Addresses are compared exactly, case included.
                    if (TextUtils.equals(device.deviceAddress, localDevice.getWifiP2pDevice().deviceAddress)) {
                        matched = true;
                        localDevice.setWifiP2pDevice(device);
                        break;
                    }
                }
                if (!matched) {
                    deviceChanged = true;
                    iterator.remove();
                    mDeviceMap.remove(localDevice.getId());
                }
            }
        }

        if (deviceChanged) {
            if (mListener != null) {
                mListener.onWifiDirectDeviceChange();
            }
        }
    }

    public void setBluetoothP2pDevice(@Nullable final BluetoothP2pDevice device) {
        this.mBluetoothP2pDevice = device;
    }


    //wifi连接上
    public void onConnected(@NonNull WifiP2pDevice device){
        // On the first connection after a Bluetooth device was set, sends the build-net success
        // notice to its phone Bluetooth device and clears the field, so later connections send
        // nothing.
        L.d(TAG,"onConnected:" + device + ", mBluetoothP2pDevice:" + mBluetoothP2pDevice);
        if(mBluetoothP2pDevice != null){
            SdpBluetoothUtil.sendBuildNetSucceedToCar(mBluetoothP2pDevice.getPhoneBtDevice());
            mBluetoothP2pDevice = null;
        }
    }

    public final void updatePeersList(@NonNull final Collection<WifiP2pDevice> peersList) {
        Context context = getContext();
        if (context == null) {
            L.w(TAG, "context is null");
            return;
        }
        if (mAutoConnecting.get()) {
            L.v(TAG, "skip updatePeersList when auto connect");
            return;
        }


        // concernedMac starts as the saved pairing address and is reassigned inside the loop when
        // a peer's name equals the QR name. Devices after that peer are therefore checked against
        // the new value. Example: saved X and QR peer Q at index 1: device 0 is checked against X,
        // and devices from index 1 on are checked against Q's address, or against null if Q is
        // CONNECTED.
        String concernedMac = SpUtil.getString(context, "wifi_direct_mac_address", null);
        String qrDeviceName = WifiDirectConnectHelper.getInstance(context).getQrDeviceName();
        L.d(TAG, "updatePeersList() saved mac address is:" + concernedMac + ", qrDeviceName:" + qrDeviceName + " peersList:\n" + formatPeerList(peersList));
        // Both collections are rebuilt from scratch from this peer list, so any entry not reported
        // now disappears.
        mDeviceMap.clear();
        synchronized (mDeviceList) {
            mDeviceList.clear();
            for (WifiP2pDevice device : peersList) {
                // Peers with no name are left out of both collections and are never considered for
                // auto-connect.
                if (TextUtils.isEmpty(device.deviceName)) {
                    L.w(TAG, "p2p name is empty, skip this device: " + device.deviceAddress);
                    continue;
                }
                final WifiDirectDevice wifiDevice = new WifiDirectDevice();
                wifiDevice.setId(device.deviceAddress);
                wifiDevice.setName(device.deviceName);

                //判断该端是否要做自动连接的配对
                if (TextUtils.equals(device.deviceName, qrDeviceName)) {
                    L.d(TAG, "find cloud connect device, name: " + device.deviceName + ", address: " + device.deviceAddress);
                    if (device.status == WifiP2pDevice.CONNECTED) {
                        L.d(TAG, "device is connected");
                        concernedMac = null;
                    } else {
                        concernedMac = device.deviceAddress;
                    }
                }
                wifiDevice.setWifiP2pDevice(device);
                // Runs after the id has been set from the address, since the saved-MAC match
                // compares against getId.
                setDeviceTimestamp(wifiDevice);

                mDeviceMap.put(device.deviceAddress, wifiDevice);
                mDeviceList.add(wifiDevice);
                if (device.status != WifiP2pDevice.AVAILABLE) {
                    L.d(TAG, "p2p device:" + device.deviceName + ",mac:" + device.deviceAddress + ",status:" + WifiDirectService.formatStatus(device.status));
                }

                // Each named peer is tested for auto-connect. Once one schedules a connect,
                // mAutoConnecting makes autoConnect return for the rest of this loop.
                checkAutoConnect(device,concernedMac);

                WifiDirectHandler.getInstance(context).checkWifiP2pDevice(device);
            }
        }

        // Sorts after the lock is released, then notifies both the listener and the handler's
        // callback of the new set.
        sortDeviceListData();

        if (mListener != null) {
            mListener.onWifiDirectDeviceChange();
        }
        WifiDirectCallBack callBack = WifiDirectHandler.getInstance(context).getCallBack();
        if (callBack != null) {
            callBack.postEventBusDeviceChange();
        }
    }

    public final void checkAutoConnect(WifiP2pDevice device, String concernedMac){
        // A device accepted by isPairing against concernedMac auto-connects under the current
        // mAutoConnect setting. Otherwise, a case-insensitive name and MAC match against the
        // Bluetooth car info first forces mAutoConnect on.
        if(WifiDirectService.isPairing(device.deviceAddress,concernedMac)){
            autoConnect(device);
        } else if(mBluetoothP2pDevice != null) {
            BluetoothP2pDevice.CarNetDeviceInfo info = mBluetoothP2pDevice.getCarNetDeviceInfo();
            if(info != null && device.deviceName.equalsIgnoreCase(info.getName())
                    && device.deviceAddress.equalsIgnoreCase(info.getMac())){
                WifiDirectService.mAutoConnect = true;
                autoConnect(device);
            }
        }
    }

    /**
     * Empty body: peer lists reach this scanner through handlePeersList and through the listeners
     * passed to requestPeers.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {

    }

    @SuppressLint("MissingPermission")
    public void requestPeers(WifiP2pManager.PeerListListener wifiPeerListener) {
        // Passes the caller's listener straight to the framework; without a manager or channel
        // that listener is never called.
        if (mWifiManager != null && channel != null) {
            mWifiManager.requestPeers(channel, wifiPeerListener);
        } else {
            L.w(TAG, "WifiP2pManager not initialized");
        }
    }

    /**
     * 查询当前是否已有处于连接状态的p2p设备
     */
    @SuppressLint("MissingPermission")
    public void getWifiP2pConnectState(Runnable runnable) {
        // If the service flag already says connected, the runnable runs at once without asking the
        // framework.
        if (WifiDirectService.mWifiDirectConnected) {
            L.i(TAG, "getWifiP2pConnectState wifi direct is connected");
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // Without a manager or channel nothing happens and the runnable is not run.
        if (mWifiManager != null && channel != null) {
            final long start = System.currentTimeMillis();
            L.d(TAG, "getWifiP2pConnectState");
            mWifiManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        if (peers == null) {
                            L.w(TAG, "peers is null");
                            return;
                        }

                        if (peers.getDeviceList() == null) {
                            L.i(TAG, "peers.getDeviceList() is null");
                            return;
                        }
                        L.d(TAG,"onPeersAvailable \n" + formatPeerList(peers.getDeviceList()));
                        boolean connected=false;
                        // Only the first CONNECTED peer is handled, because of the break. Its name
                        // and address are stored and the runnable runs before mWifiDirectConnected
                        // is set, so the runnable still sees the old flag value; group info is
                        // then requested.
                        for (WifiP2pDevice device : peers.getDeviceList()) {
                            if (device.status != WifiP2pDevice.CONNECTED) {
                                continue;
                            }
                            WifiDirectService.mConnectedName = device.deviceName;
                            ClientVerify.mConnectedAddress = device.deviceAddress;
                            L.i(TAG, "wifi direct is connected : " + device.deviceName);
                            connected=true;
                            if (runnable != null) {
                                runnable.run();
                            }
                            WifiDirectService.mWifiDirectConnected = true;
                            L.e(TAG, "setWifiDirectConnected true");
                            mWifiManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                                @Override
                                public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                                    L.d(TAG, "requestGroupInfo() wifiP2pGroup\n " + wifiP2pGroup);
                                    // The connecting UI is shown only when the PXCService car link
                                    // is not already connecting; the group goes to
                                    // WiFiDirectReceiver either way.
                                    if (getContext() != null && !PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
                                        WifiDirectHandler.getInstance(getContext()).showEcConnecting(ClientVerify.mConnectedAddress);
                                    }
                                    WiFiDirectReceiver.updateWifiP2pGroup(wifiP2pGroup);
                                }
                            });

                            break;
                        }

                        if(!connected) {
                            L.i(TAG, "getWifiP2pConnectState wifi direct not connected");
                        }

                        L.i(TAG, "getWifiP2pConnectState cost:" + (System.currentTimeMillis() - start));
                    }

            });
        }
    }

    public void destroy() {
        // This closes the channel (Channel.close exists from API 27) and drops the static
        // reference; the next getInstance builds a new scanner and a new channel.
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            channel.close();
            channel = null;
        }
        mInstance = null;
    }

    /**
     * 获取连接信息与组信息并交给WiFiDirectReceiver处理
     */
    public void getGroupInfoAndConnect() {
        if (mWifiManager == null) {
            L.w(TAG, "wifi manager is null");
            return;
        }
        if (channel == null) {
            L.i(TAG, "channel is null");
            return;
        }
        // Two chained requests: connection info is handled first and goes to handleConnectionInfo
        // even when null. Group info is requested only inside that callback, so saving the group
        // always follows the connection step.
        mWifiManager.requestConnectionInfo(channel,new WifiP2pManager.ConnectionInfoListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                WiFiDirectReceiver.handleConnectionInfo(wifiP2pInfo,null);
                if(wifiP2pInfo != null){
                    L.d(TAG,"getGroupInfoAndConnect:" + wifiP2pInfo.groupOwnerAddress);
                }

                mWifiManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                    @Override
                    public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                        WiFiDirectReceiver.saveConnectInfo(wifiP2pGroup,false);
                    }
                });
            }
        });
    }

    /**
     * Given to initialize when the constructor or stopScanner opens a channel; its private
     * constructor keeps other classes from creating one.
     */
    public static class ChannelConnectListener implements WifiP2pManager.ChannelListener {
        private ChannelConnectListener() {
        }

        @Override
        public void onChannelDisconnected() {
            L.d(TAG, "wifiDirect channel disconnected !");
        }
    }

    /**
     * Fired after updatePeersList rebuilds the set and after updateDeviceList removes entries. It
     * carries no arguments, so listeners read the current set through getDeviceList.
     */
    public interface OnWifiDirectDeviceChangeListener {
        /**
         * when wifi direct device changed
         */
        void onWifiDirectDeviceChange();
    }

    /**
     * Builds a JSON array with one "address, name, status" string per peer, printed with two-space
     * indentation. On JSONException an empty string is returned.
     */
    public static String formatPeerList(@NonNull final Collection<WifiP2pDevice> peerList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (WifiP2pDevice peer : peerList) {
                jsonArray.put(peer.deviceAddress + ", " + peer.deviceName + ", " +formatStatus(peer.status));
            }

            return  jsonArray.toString(2);

        }catch(JSONException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * UNAVAILABLE and any unrecognised code both map to "UNAVAILABLE".
     */
    public static String formatStatus(int status){
        switch (status){
            case WifiP2pDevice.CONNECTED:
                return "CONNECTED";
            case WifiP2pDevice.INVITED:
                return "INVITED";
            case WifiP2pDevice.FAILED:
                return "FAILED";
            case WifiP2pDevice.AVAILABLE:
                return "AVAILABLE";
            case WifiP2pDevice.UNAVAILABLE:
            default:
                return "UNAVAILABLE";
        }
    }

}
