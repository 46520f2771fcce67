/*
 * Finds peer services advertised over mDNS on the device's usable IPv4 interfaces and runs a TCP
 * handshake with each one found. A Wi-Fi broadcast receiver and the public start, stop and connect
 * calls post messages 2, 3 and 4 or a connect round to one handler thread. Those messages run
 * startDiscoveryInternal and stopDiscoveryInternal, which build or tear down one JmDNS instance
 * per interface in mdnsServices. Each instance's listener writes resolved services into
 * mResolvedServerInfos and schedules mConnectServerRunnable, which tries them through
 * tryConnectToServer and then reschedules itself. Refuse lists filter addresses before a
 * handshake, and an optional main-thread timer calls stop after a timeout.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.DNSTaskStarter;
import javax.jmdns.impl.JmDNSImpl;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WifiUtls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Its state is shared by the connect handler
 * thread, the broadcast receiver, JmDNS listener callbacks and the main-thread timer, so the lists
 * and the map are guarded by their own monitors and the lifecycle methods are synchronized on the
 * instance.
 */
public class MDNSClient {
    /**
     * Instance name a discovered service must have, ignoring case, after serviceAdded and
     * serviceResolved strip a trailing " (n)" counter from the event name.
     */
    private static final String MDNS_SERVER_NAME = "FennoRa";
    @NonNull
    private static final String MDNS_SRV_TYPE = "_FennoRa._tcp.local.";
    private static final String TAG = "MDNSClient";
    public static MDNSClient sInstance;
    /**
     * Bound to the looper of the "MDNS-Connect" thread started in the constructor. Discovery
     * start, stop and connect rounds therefore run one after another on that thread, off the main
     * thread.
     */
    public final ConnectHandler mConnectHandler;
    /**
     * Bounded retry of startDiscoveryInternal. maxTry is the remaining budget and each run uses
     * one try. Worked case with a budget of 10 and every start failing: attempts run at 0, 1.5, 3
     * … 13.5 s, which is 10 attempts. The run at 15 s sees maxTry 0 and does nothing. stop sets
     * the budget to 0, so a repost that is still queued runs as a no-op.
     */
    public final RunnableWithParameter<Integer> discoverRunnable = new RunnableWithParameter<Integer>() {
        public int maxTry = 10;
        // Makes a run that starts while another is still in progress return at once without using
        // a try.
        public boolean mRunning;

        @Override
        public void setParameter(Integer i) {
            maxTry = i;
        }

        @NonNull
        @Override
        public Integer getParameter() {
            return maxTry;
        }

        @Override
        public void run() {
            if (!mRunning) {
                mRunning = true;
                // Post-decrement: the test uses the old value. When the budget is 0 it becomes -1
                // and nothing runs.
                if (maxTry-- > 0) {
                    final boolean discovering = startDiscoveryInternal();
                    if (!discovering) {
                        // Only a false result reposts. A true result, which includes the
                        // already-discovering and LHU shortcuts, ends the retries.
                        mConnectHandler.postDelayed(this, 1500);
                    }
                }
                mRunning = false;
            }
        }
    };
    /**
     * Host address strings that tryConnectToServerInternal skips. The list is filled by
     * add2CarExitRefuseList and emptied by clearCarExitRefuseList, apart from mRefuseIPList, so
     * each list can be cleared on its own.
     */
    public final List<String> mCarExitRefuseIPList = new ArrayList<>();
    @NonNull
    public final Runnable mConnectServerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                // A round makes no attempt while PXCForCar is connecting or already C2P connected.
                if (!MDNSClient.this.mPxcForcar.isConnecting() && !MDNSClient.this.mPxcForcar.isC2PConnected()) {
                    // The round walks a snapshot. Failed entries removed through it.remove leave
                    // the copy only, so they stay in mResolvedServerInfos and are tried again next
                    // round.
                    List<ServerInfo> serverInfos = new ArrayList<>(MDNSClient.this.mResolvedServerInfos);
                    if (!serverInfos.isEmpty()) {
                        L.d("MDNSClient", "serverInfos " + serverInfos);
                        Iterator<ServerInfo> it = serverInfos.iterator();
                        while (it.hasNext()) {
                            ServerInfo serverInfo = it.next();
                            // This is true only when a handshake returned 1. That includes
                            // aborting because ParallelConnect is already connected.
                            if (MDNSClient.this.tryConnectToServer(serverInfo, "mConnectServerRunnable")) {
                                L.v("MDNSClient", "connectServer cost:" + (System.currentTimeMillis() - startTime));
                                try {
                                    // After a stop result the round waits 300 ms and skips the
                                    // remaining entries. An interrupt ends the loop the same way.
                                    Thread.sleep(300);
                                    break;
                                } catch (InterruptedException e) {
                                    L.e("MDNSClient", e);
                                    break;
                                }
                            } else {
                                L.v("MDNSClient", "connectServer failure remove serverInfo:" + serverInfo + ", cost:" + (System.currentTimeMillis() - startTime));
                                it.remove();
                            }
                        }
                    } else {
                        L.w("MDNSClient", "mConnectServerRunnable: serverInfos.size==0");
                    }
                }
                // Checked again because the loop above may have just connected. Listeners are
                // re-registered only if it did not.
                if (!MDNSClient.this.mPxcForcar.isConnecting() && !MDNSClient.this.mPxcForcar.isC2PConnected()) {
                    if (!MDNSClient.this.mdnsServices.isEmpty()) {
                        // Held so that start and stop on the same map cannot add or remove
                        // instances while each listener is removed and added again for the service
                        // type.
                        synchronized (MDNSClient.this.mdnsServices) {
                            for (JmDNS jmDNS : mdnsServices.keySet()) {
                                ServiceListener listener = MDNSClient.this.mdnsServices.get(jmDNS);
                                jmDNS.removeServiceListener(MDNSClient.MDNS_SRV_TYPE, listener);
                                jmDNS.addServiceListener(MDNSClient.MDNS_SRV_TYPE, listener);
                            }
                        }
                    } else {
                        L.w("MDNSClient", "mConnectServerRunnable: mdnsServices.size == 0");
                    }
                } else {
                    L.v("MDNSClient", "check connect c2p:" + MDNSClient.this.mPxcForcar.isConnecting() + ", p2c:" + MDNSClient.this.mPxcForcar.isC2PConnected());
                }
                // Reschedules itself every 2 s during the first 120 s after discovery started,
                // otherwise every 10 s. Pending messages 2, 3 and 4 are kept.
                if (mConnectHandler != null) {
                    long scanDelay = getScanDelayTime();
                    // Removing first keeps at most one queued copy, since serviceResolved and the
                    // connect methods also post this runnable.
                    mConnectHandler.removeCallbacks(mConnectServerRunnable);
                    mConnectHandler.postDelayed(mConnectServerRunnable, scanDelay);
                    L.v(TAG, "ConnectServerRunnable scanDelayTime:" + scanDelay);
                }
            } catch (Throwable e2) {
                L.e(TAG, e2);
            }
        }
    };
    @NonNull
    public final PXCForCar mPxcForcar = PXCService.getInstance(context()).getPXCForCar();
    /**
     * Filled by add2RefuseList and matched against address.getHostAddress() strings in
     * tryConnectToServerInternal, whatever the add method's parameter is named.
     */
    public final List<String> mRefuseIPList = new ArrayList<>();
    @NonNull
    public final List<ServerInfo> mResolvedServerInfos = new ArrayList<>();
    @Nullable
    public Network mNetwork;
    /**
     * Start of the current discovery. getScanDelayTime uses it to tell whether the fast 120 s
     * window is still open.
     */
    public long mStartDiscoveryTime = 0;
    /**
     * True only while the body of startDiscoveryInternal runs; its finally block resets it.
     */
    public boolean mDiscovering = false;
    /**
     * True until the first discovery in the process, which builds, tears down and rebuilds every
     * instance. Later discoveries only add instances.
     */
    public AtomicBoolean isFirst = new AtomicBoolean(true);
    @Nullable
    public BroadcastReceiver mBroadcastReceiver = null;
    @Nullable
    public WifiManager.MulticastLock multicastLock = null;
    /**
     * Last NetworkInfo state seen. It lets the receiver react only to a change into CONNECTED.
     */
    public NetworkInfo.State mWifiConnectState = NetworkInfo.State.UNKNOWN;
    @NonNull
    public final HashMap<JmDNS, JMDnsServiceListener> mdnsServices = new HashMap<>();
    /**
     * Busy flag. While one handshake runs, tryConnectToServerInternal returns -1 to any other
     * caller.
     */
    public final AtomicBoolean onTryConnectToServer = new AtomicBoolean(false);

    public boolean needTimer = false;
    public TimeOutListener timeOutListener;
    /**
     * Milliseconds. The timer adds 1000 per tick, so 30000 is reached on the 30th tick, about 30 s
     * after start.
     */
    public int TIME_OUT = 30 * 1000;
    /**
     * Elapsed timer time in ms. 0 means idle, and startTimer only posts when this is 0 or less, so
     * a running timer is not started a second time.
     */
    public int currentTime = 0;
    /**
     * Runs on the main looper, so the timeout does not depend on the connect thread being free.
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper());
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            currentTime += 1000;
            // The tick reposts before it checks. On timeout stopTimer removes that fresh post, so
            // the chain ends.
            timerHandler.postDelayed(timerRunnable, 1000);
            if (currentTime >= TIME_OUT) {
                L.d(TAG, "MDNS discovery TIME_OUT");
                stopTimer();
                // Timeout stops discovery as well, through the same message-4 path used by stop.
                stop();
            }
        }
    };

    /**
     * Each instance owns its own handler thread. Since sInstance is created once, one thread
     * exists per process.
     */
    public MDNSClient() {
        HandlerThread handlerThread = new HandlerThread("MDNS-Connect");
        handlerThread.start();
        mConnectHandler = new ConnectHandler(handlerThread.getLooper());
    }

    @NonNull
    public static Context context() {
        // Application context from the MainApplication singleton. It is used for the receiver, the
        // Wi-Fi service, package names and the handshake command, so it cannot be an Activity.
        return MainApplication.getInstance().getApplicationContext();
    }

    @NonNull
    public static synchronized MDNSClient getInstance() {
        MDNSClient mDNSClient;
        synchronized (MDNSClient.class) {
            if (sInstance == null) {
                sInstance = new MDNSClient();
            }
            mDNSClient = sInstance;
        }
        return mDNSClient;
    }

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public void setNeedTimer(boolean needTimer) {
        this.needTimer = needTimer;
    }

    /**
     * Does nothing unless setNeedTimer(true) was called earlier.
     */
    public void startTimer() {
        if (needTimer) {
            if (currentTime <= 0 ) {
                timerHandler.post(timerRunnable);
            }
        }
    }

    /**
     * Resets the count and removes the pending tick. It calls the listener on every call, not only
     * when TIME_OUT was reached.
     */
    public void stopTimer() {
        L.d("MDNSClient", "stopTimer()  timeout");
        currentTime = 0;
        timerHandler.removeCallbacks(timerRunnable);
        if (timeOutListener != null) {
            timeOutListener.onTimeOut();
        }
    }

    public interface TimeOutListener {
        void onTimeOut();
    }

    public void executeDiscoverDelay() {
        // Restart request. Any pending start, stop or restart is dropped so only the latest
        // request runs. A stop already queued by stop() is cancelled here.
        L.ps(TAG, "executeDiscoverDelay()");
        mConnectHandler.removeMessages(2);
        mConnectHandler.removeMessages(3);
        mConnectHandler.removeMessages(4);
        // After 500 ms message 2 tears discovery down, resets the retry budget to 10 and starts
        // again.
        mConnectHandler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Compares huname through TextUtils.equals, which counts two nulls as equal. A null deviceName
     * therefore matches an entry whose huname is null.
     */
    public boolean isP2PDeviceInList(String deviceName) {
        synchronized (mResolvedServerInfos) {
            for (ServerInfo info : mResolvedServerInfos) {
                if (info == null) {
                    continue;
                }
                if (TextUtils.equals(deviceName, info.huname)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs once until destroy is called. The receiver is registered on context(), and the argument
     * is only logged.
     */
    public final synchronized void init(@NonNull Context context) {
        if (mBroadcastReceiver != null) {
            return;
        }
        L.ps(TAG, "init() context: " + context + ", context(): " + context());
        ParallelConnect.INSTANCE.init();
        mWifiConnectState = NetworkInfo.State.UNKNOWN;
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                String action = intent.getAction();
                int wifiApState;
                boolean isConnection;
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // Wi-Fi on/off changes are only logged; discovery is restarted by the network
                    // and AP branches.
                    wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    L.d(TAG, "onWifiStateChanged wifiState:" + wifiApState);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo == null) {
                        return;
                    }

                    NetworkInfo.State state = networkInfo.getState();
                    L.i(TAG, "NETWORK_STATE_CHANGED_ACTION: From: " + mWifiConnectState + " TO: " + state);
                    // Worked case: UNKNOWN to CONNECTED triggers a restart, but a repeated
                    // CONNECTED broadcast does not, because the stored state already equals it.
                    isConnection = state == NetworkInfo.State.CONNECTED && mWifiConnectState != state;
                    mWifiConnectState = state;
                    if (isConnection) {
                        // The ".qr" package records the new state but skips the restart.
                        if (MainApplication.getInstance().getPackageName().equals("net.fennora.sytaren.qr")) {
                            return;
                        }
                        executeDiscoverDelay();
                    }
                } else {
                    // Supplicant and AP state broadcasts land here. A restart happens when the
                    // "wifi_state" extra is 13 or the "connected" extra is true. Extras that are
                    // missing default to -1 and false.
                    wifiApState = intent.getIntExtra("wifi_state", -1);
                    isConnection = intent.getBooleanExtra("connected", false);
                    L.d(TAG, "restart discovery! when " + intent.getAction() + " ,wifiApState:" + wifiApState + " ,connected:" + isConnection);
                    if (wifiApState == 13 || isConnection) {
                        executeDiscoverDelay();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registered on the same context() that destroy unregisters from.
        context().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver, then posts the delayed teardown through stop, so the connect
     * thread still does the work.
     */
    public final synchronized void destroy() {
        if (mBroadcastReceiver != null) {
            context().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        stop();
    }

    /**
     * 连接服务器
     *
     * @param address
     * @param port
     * @return 是否需要继续连接
     */
    public final boolean tryConnectToServer(@NonNull InetAddress address, int port, @Nullable InetAddress localHostAddress) {
        // Uses a 3000 ms connect and read timeout. Both -1 (skip) and 0 (retry) map to true, as in
        // "keep connecting"; only 1 maps to false.
        int ret = tryConnectToServerInternal(address, port, localHostAddress, 3000);
        return ret != 1;
    }

    // ret -1 skip this address, 0 retry, 1 stop
    public final int tryConnectToServerInternal(@NonNull InetAddress address, int port, @Nullable InetAddress localHostAddress, int timeout) {
        L.cd(TAG, "tryConnectToServer: serverAddress=" + address + " ,localHostAddress=" + localHostAddress + " ,timeOut=" + timeout);
        final String IP = address.getHostAddress();

        if (mRefuseIPList.contains(IP)) {
            L.w(TAG, "skip by in refuse IP list:" + IP);
            return -1;
        }
        if (mCarExitRefuseIPList.contains(IP)) {
            L.w(TAG, "skip by in car exit refuse IP list:" + IP);
            return -1;
        }
        if (onTryConnectToServer.get()) {
            L.e(TAG, "return because onTryConnectToServer");
            return -1;
        }

        onTryConnectToServer.set(true);

        String logInfo = "connect to " + IP + ":" + port;
        Socket socket = new Socket();
        try {
            if (localHostAddress != null) {
                // Port 0 lets the system pick the local port. A failed bind is only logged, and
                // the connect goes ahead unbound.
                InetSocketAddress localSocketAddress = new InetSocketAddress(localHostAddress, 0);
                try {
                    socket.bind(localSocketAddress);
                } catch (Throwable e) {
                    L.e(TAG, e);
                }
                logInfo = logInfo + " bind to " + localSocketAddress;
            }
            ParallelConnect connectMgr = ParallelConnect.INSTANCE;
            // If another channel has already connected, the handshake is skipped and 1 is
            // returned, so every caller stops trying.
            if (connectMgr.isConnected()) {
                L.d(TAG, "10930 already connected by another channel during connection, abort mDNS connect");
                return 1;
            }
            if (mNetwork != null) {
                // Routes the socket over the given Network. Failure here is an IOException, which
                // yields 0.
                mNetwork.bindSocket(socket);
            }
            socket.connect(new InetSocketAddress(address, port), timeout);
            // The same timeout bounds the connect and every read in waitResponse.
            socket.setSoTimeout(timeout);
            OutputStream outputStream = socket.getOutputStream();
            ECP_PXC_MDNS_RESPOND sender = new ECP_PXC_MDNS_RESPOND(context());
            sender.sendCmd(outputStream);
            Status ret = sender.waitResponse(socket.getInputStream());
            L.cd(TAG, logInfo + " respone:" + ret);
            if (ret == Status.OK) {
                int responseCmdType = sender.getResponseCmdType();
                sender.setHostAddress(IP);
                // A reply is valid only when its command type is the request's CMD plus 1. Any
                // other reply means 0, so the caller retries.
                if (responseCmdType != sender.getCMD() + 1) {
                    return 0;
                } else if (connectMgr.isConnected()) {
                    // 多通道连接前已经判断过, 取消连接
                    L.d(TAG, "10930 already connected by another channel after response, abort mDNS connect");
                    return 1;
                }
                // Parses the JSON status. isAccept becomes true only when the status is "true",
                // ignoring case.
                sender.onResponse();
                if (sender.isAccept()) {
                    // Acceptance is reported to the PXC callback, and 1 stops all further
                    // attempts.
                    this.mPxcForcar.mPxcCallback.onMdnsFindEntry();
                    return 1;
                }
            }
        } catch (IOException e3) {
            L.cd(TAG, "==>" + e3.getMessage() + "," + address.getHostAddress() + ":" + port);
            return 0;
        } catch (Exception e4) {
            L.e(TAG, "tryConnectToServer: " + e4);
            return -1;
        } finally {
            onTryConnectToServer.set(false);
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e4) {
                    L.e(TAG, e4);
                }
            }
        }
        // Reached when the status was not OK or the peer did not accept.
        return 0;
    }

    public void setApNetwork(@Nullable Network network) {
        L.d(TAG, "setApNetwork: " + network);
        mNetwork = network;
    }

    /**
     * Returns true only when some address gave a stop result. Worked case for one address that
     * keeps timing out: retry starts at 3, then 3, 2, 1 pass the test and 0 fails, so it gets 4
     * attempts of 500 ms each. A -1 moves on to the next address at once.
     */
    public final boolean tryConnectToServer(ServerInfo serverInfo, String from) {
        L.cd(TAG, "from " + from + " tryConnectToServer() " + serverInfo);
        @NonNull InetAddress[] hosts = serverInfo.addresses;
        if (hosts.length == 0) {
            L.d(TAG, "hosts is empty");
            return false;
        }
        // Used only as a check that at least one usable interface exists; the map itself is not
        // read.
        @NonNull HashMap<String, InetAddress> interfaceHashMap = findValidInterface(false);
        if (interfaceHashMap.isEmpty()) {
            L.e(TAG, "Not Valid Interface!!");
            return false;
        }
        if (this.mPxcForcar.isConnecting()) {
            L.e(TAG, "skip when pxc P2C connecting!!");
            return false;
        }
        if (this.mPxcForcar.isC2PConnected()) {
            L.e(TAG, "skip when pxc C2P connected!!");
            return false;
        }
        if (PXCService.getInstance(context()).getPXCForAutoTest().isConnecting()) {
            L.e(TAG, "skip when auto testing!!");
            return false;
        }
        String currentDeviceHUID = serverInfo.huid;
        // A huid is checked only when the service advertised a non-empty one.
        if (currentDeviceHUID != null && !currentDeviceHUID.isEmpty() && ClientVerify.isInRefuseList(currentDeviceHUID)) {
            L.e(TAG, "skip by in refuseList:" + currentDeviceHUID);
            return false;
        }

        if (!mPxcForcar.mPxcCallback.isMdnsConnectReady()) {
            L.d(TAG, "skip connect when mdns is not ready");
            return false;
        }

        try {
            if (canBuildNetwork(serverInfo.packageName, serverInfo.channel, serverInfo.flavor)) {
                // Resolved entries carry mdnsService.getName(), the name their JmDNS instance was
                // created with, which is the interface name. Entries built by connectByAp are
                // named "ap" and match neither prefix.
                if (serverInfo.localHostName.startsWith("wlan")) {
                    WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).onFindDeviceWifi(serverInfo.ecName);
                } else if (serverInfo.localHostName.startsWith("p2p")) {
                    WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).onFindDeviceP2P(serverInfo.ecName, "tryConnectToServer");
                }

                for (@NonNull InetAddress host : hosts) {
                    int retry = 3;
                    int ret;
                    do {
                        ret = tryConnectToServerInternal(host, serverInfo.port, serverInfo.localHostAddress, 500);
                        if (ret == 1) {
                            return true;
                        }
                    } while (ret == 0 && retry-- > 0);
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return false;
    }

    /**
     * Any of the four build flags allows every service. Otherwise the comparisons ignore case and
     * handle null. Worked case: the empty package of a manual ServerInfo matches neither package
     * test, so unless the app is the ".qr" package the result comes from checkFlavor with empty
     * flavor and channel.
     */
    public static boolean canBuildNetwork(@Nullable String servicePackageName, @Nullable String channel, @Nullable String flavor) {
        if (BuildConfigBridge.getImpl().isPipeSdk()) {
            return true;
        }
        if (BuildConfigBridge.getImpl().isSdk()) {
            return true;
        }
        if (BuildConfigBridge.getImpl().isVivo()) {
            return true;
        }
        if (BuildConfigBridge.getImpl().isMotoTool()) {
            return true;
        }
        String currentPackageName = context().getPackageName();
        // A missing or empty own package name refuses every service that reaches this test.
        if (currentPackageName == null || currentPackageName.length() <= 0) {
            L.e(TAG, "canConnect return false currentPackageName:" + currentPackageName);
            return false;
        }
        if ("net.fennora.sytaren.qr".equals(currentPackageName)) {
            return true;
        }
        if (StringsKt.equals(currentPackageName, servicePackageName, true)) {
            return true;
        }
        if (StringsKt.equals("net.fennora.sytaren.neutral", servicePackageName, true)) {
            return true;
        }
        L.d("MDNSClient", "canBuildNetwork() servicePackageName:" + servicePackageName + ", currentPackageName: " + currentPackageName + ", flavor: " + flavor + ", channel: " + channel);
        return ECP_C2P_CLIENT_INFO.checkFlavor(flavor, channel);
    }

    public final long getScanDelayTime() {
        // Worked cases: not connected and discovery started 30 s ago gives 2000 ms. Started 150 s
        // ago gives 10000 ms. Connecting or C2P connected gives 10000 ms at any time.
        return !mPxcForcar.isConnecting() && !mPxcForcar.isC2PConnected() && System.currentTimeMillis() - mStartDiscoveryTime < 120000 ? 2000L : 10000L;
    }

    public void startDiscovery() {
        // Only a pending message 3 is replaced, so repeated calls within 500 ms merge into one
        // start. A pending restart or stop stays queued.
        mConnectHandler.removeMessages(3);
        mConnectHandler.sendEmptyMessageDelayed(3, 500);
    }

    /**
     * A true result means no retry is needed: the start worked, another start is running, or the
     * build is LHU. A false result means busy, no usable instance, or an exception.
     * discoverRunnable retries on false.
     */
    public final synchronized boolean startDiscoveryInternal() {
        if (BuildConfigBridge.getImpl().isLHU()) {
            return true;
        }
        if (mDiscovering) {
            L.e(TAG, "skip by discovering");
            return true;
        }
        if (mPxcForcar.isConnecting()) {
            L.e(TAG, "skip discover when pxcforcar p2c connecting!!");
            return false;
        }
        if (mPxcForcar.isC2PConnected()) {
            L.e(TAG, "skip discover when pxcforcar c2p connected!!");
            return false;
        }
        if (PXCService.getInstance(context()).getPXCForAutoTest().isConnecting()) {
            L.e(TAG, "skip discover when auto testing!!");
            return false;
        }
        try {
            L.cd("MDNSClient", "startDiscoveryInternal()---------");
            mDiscovering = true;
            // The timer starts before the clock is stamped. It is a no-op unless needTimer is set.
            startTimer();
            mStartDiscoveryTime = System.currentTimeMillis();
            synchronized (mdnsServices) {
                WifiManager manager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    // The previous lock is released before it is replaced, so at most one lock
                    // from this class is held at a time.
                    if (multicastLock != null) {
                        multicastLock.release();
                    }
                    multicastLock = manager.createMulticastLock(TAG);
                    if (multicastLock != null) {
                        multicastLock.setReferenceCounted(true);
                        multicastLock.acquire();
                    }
                }
                // Logging enabled, so skipped interfaces are shown for this discovery.
                @NonNull HashMap<String, InetAddress> interfaceHashMap = findValidInterface(true);

                // On this channel wlan0 is skipped while connected on a 2.4 GHz network
                if (ChannelUtil.isYQHQ02Channel() && interfaceHashMap.containsKey("wlan0")) {
                    int connectedWifiFreq = WifiUtls.getConnectedWifiFrenquenfy(context().getApplicationContext());
                    L.d(TAG, "startDiscovery: wlan0 " + connectedWifiFreq);
                    // The frequency is read in MHz; values between 2000 and 5000 are the range
                    // this check matches.
                    if (connectedWifiFreq > 2000 && connectedWifiFreq < 5000) {
                        interfaceHashMap.remove("wlan0");
                    }
                }

                // The first discovery does a full cycle: it creates an instance per interface,
                // tears down every instance in the map, clears the map, then creates fresh ones.
                // Later discoveries keep the old instances, and an instance whose interface has
                // disappeared stays in the map.
                if (isFirst.get()) {
                    isFirst.set(false);
                    Iterator<String> iterator = interfaceHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String networkName = iterator.next();
                        // JmDNS.create can throw an IOException. It is caught at the end of the
                        // method, which then returns false, so discoverRunnable may retry.
                        JmDNS jmdns = JmDNS.create(interfaceHashMap.get(networkName), networkName);
                        JMDnsServiceListener listener = new JMDnsServiceListener(jmdns);
                        jmdns.addServiceListener(MDNS_SRV_TYPE, listener);
                        mdnsServices.put(jmdns, listener);
                        L.d(TAG, "JMDNSLife startDiscovery() first addServiceListener    -> @" + jmdns.hashCode() + " " + jmdns.getName() + " " + jmdns.getInetAddress());
                    }

                    for (Map.Entry<JmDNS, JMDnsServiceListener> entry : mdnsServices.entrySet()) {
                        JmDNS jmdns = entry.getKey();
                        JMDnsServiceListener listener = entry.getValue();

                        if (jmdns != null) {
                            jmdns.removeServiceListener(MDNS_SRV_TYPE, listener);
                            if ((jmdns instanceof JmDNSImpl)) {
                                JmDNSImpl jmdnsImpl = (JmDNSImpl) jmdns;
                                // When cancelState reports not ready, timers and the task starter
                                // are disposed by hand unless the instance is already closing.
                                // Either way, an instance that is not canceled is closed, and
                                // unregisterAllServices runs after.
                                if (!jmdnsImpl.cancelState()) {
                                    L.e(TAG, "JMDNSLife cancelState not ready! @" + jmdns.hashCode() + " isClosing = " + jmdnsImpl.isClosing());
                                    if (!jmdnsImpl.isClosing()) {
                                        jmdnsImpl.cancelTimer();
                                        jmdnsImpl.cancelStateTimer();
                                        DNSTaskStarter.Factory.getInstance().disposeStarter(jmdnsImpl);
                                    }
                                } else {
                                    L.e(TAG, "JMDNSLife close @" + jmdns.hashCode());
                                    jmdnsImpl.close();
                                }
                                if (!jmdnsImpl.isCanceled()) {
                                    jmdnsImpl.close();
                                }
                                jmdns.unregisterAllServices();
                            }
                            L.d(TAG, "JMDNSLife startDiscovery() first removeServiceListener -> @" + jmdns.hashCode() + " " + entry.getKey().getName() + " " + entry.getKey().getInetAddress());
                        }
                    }

                    // The map is cleared so the rebuild below starts from empty, and no closed
                    // instance stays reachable.
                    mdnsServices.clear();

                    iterator = interfaceHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String networkName = iterator.next();
                        JmDNS jmdns = JmDNS.create(interfaceHashMap.get(networkName), networkName);
                        JMDnsServiceListener listener = new JMDnsServiceListener(jmdns);
                        jmdns.addServiceListener(MDNS_SRV_TYPE, listener);
                        L.d(TAG, "JMDNSLife startDiscovery() addServiceListener    -> @" + jmdns.hashCode() + " " + jmdns.getName() + " " + jmdns.getInetAddress());
                        mdnsServices.put(jmdns, listener);
                    }
                } else {
                    // Old instances are matched by address, not by interface name. An interface
                    // whose IPv4 address changed gets a new instance.
                    for (Map.Entry<String, InetAddress> entry : interfaceHashMap.entrySet()) {
                        String networkName = entry.getKey();
                        InetAddress address = entry.getValue();
                        boolean finded = false;
                        for (JmDNS mdns : mdnsServices.keySet()) {
                            if (mdns == null) {
                                continue;
                            }
                            InetAddress inetAddress = mdns.getInetAddress();
                            if (inetAddress == null) {
                                continue;
                            }
                            if (inetAddress.equals(address)) {
                                finded = true;
                                L.d(TAG, "find old jmdns: " + entry);
                                break;
                            }
                        }
                        if (!finded) {
                            JmDNS jmdns = JmDNS.create(address, networkName);
                            JMDnsServiceListener listener = new JMDnsServiceListener(jmdns);
                            jmdns.addServiceListener(MDNS_SRV_TYPE, listener);
                            L.d(TAG, "JMDNSLife startDiscovery() addServiceListener    -> @" + jmdns.hashCode() + " " + jmdns.getName() + " " + jmdns.getInetAddress());
                            mdnsServices.put(jmdns, listener);
                        }
                    }
                }

            }
            // With at least one instance, cached devices are tried through ParallelConnect. Every
            // queued callback and message is then cleared, including pending start and stop
            // messages and discoverRunnable reposts, and the first round is scheduled. Worked
            // case: the clock was stamped just above and nothing is connected, so the delay is
            // 2000 ms.
            if (!mdnsServices.isEmpty()) {
                ParallelConnect.INSTANCE.tryConnectCachedDevices();

                mConnectHandler.removeCallbacksAndMessages(null);
                mConnectHandler.postDelayed(mConnectServerRunnable, getScanDelayTime());

                return true;
            }
            return false;
        } catch (Exception e2) {
            L.e("MDNSClient", e2);
            return false;
        } finally {
            // Runs after either return, so mDiscovering never stays true past this call.
            mDiscovering = false;
            L.d("MDNSClient", "startDiscovery() cost:" + (System.currentTimeMillis() - mStartDiscoveryTime));
        }
    }

    public final synchronized void stop() {
        L.cd(TAG, "stop() ");
        if (this.mConnectHandler != null) {
            // Zeroing the budget makes any queued discoverRunnable repost do nothing.
            this.discoverRunnable.setParameter(0);
            this.mConnectHandler.removeCallbacksAndMessages(null); // 停止所有任务
            // The teardown runs 500 ms later as message 4, after every other queued task has been
            // dropped.
            this.mConnectHandler.sendEmptyMessageDelayed(4, 500);
        }
    }

    /**
     * Runs on the connect thread for messages 2 and 4. It holds the instance monitor and the
     * mdnsServices lock for the whole teardown. Each instance is cast to JmDNSImpl; a failure of
     * any kind is caught per instance, so the remaining instances are still torn down.
     */
    public final synchronized void stopDiscoveryInternal() {
        final long startTime = System.currentTimeMillis();
        synchronized (mResolvedServerInfos) {
            mResolvedServerInfos.clear();
        }

        synchronized (mdnsServices) {
            for (JmDNS mmDNS : mdnsServices.keySet()) {
                try {
                    mmDNS.removeServiceListener(MDNS_SRV_TYPE, mdnsServices.get(mmDNS));
                    JmDNSImpl jmdnsImpl = (JmDNSImpl) mmDNS;
                    if (!jmdnsImpl.cancelState()) {
                        L.e(TAG, "JMDNSLife cancelState not ready! @" + mmDNS.hashCode() + ", isClosing = " + jmdnsImpl.isClosing());
                        if (!jmdnsImpl.isClosing()) {
                            jmdnsImpl.cancelTimer();
                            jmdnsImpl.cancelStateTimer();
                            DNSTaskStarter.Factory.getInstance().disposeStarter(jmdnsImpl);
                        }
                    } else {
                        jmdnsImpl.close();
                        L.d(TAG, "JMDNSLife close @" + mmDNS.hashCode());
                    }

                    if (!jmdnsImpl.isCanceled()) {
                        jmdnsImpl.close();
                    }

                    mmDNS.unregisterAllServices();

                    // The pause is per instance, so teardown takes at least 100 ms times the
                    // number of instances. Three interfaces cost about 300 ms.
                    try {
                        Thread.sleep(100);
                        L.d(TAG, "JMDNSLife wait for SocketListener to stop @" + mmDNS.hashCode());
                    } catch (InterruptedException interruptedException) {
                        L.e(TAG, "JMDNSLife interrupted while waiting for SocketListener: " + interruptedException.getMessage());
                    }
                } catch (Exception exception) {
                    L.e(TAG, exception);
                }
            }
            mdnsServices.clear();
            // After all instances (each one's task starter was disposed above, or by close()),
            // the multicast lock is released too, so the next discovery starts from nothing.

            if (this.multicastLock != null) {
                this.multicastLock.release();
                this.multicastLock = null;
            }
        }
        L.d("MDNSClient", "stopDiscoveryInternal() cost = " + (System.currentTimeMillis() - startTime));
    }

    // Collects IPv4 addresses of usable interfaces, skipping virtual, cellular and loopback ones
    @NonNull
    public static HashMap<String, InetAddress> findValidInterface(boolean isShowLog) {
        HashMap<String, InetAddress> allValidAddress = new HashMap<>();
        ArrayList<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            L.e(TAG, "findValidInterface " + e);
            interfaces = new ArrayList<>();
        }
        for (NetworkInterface networkInterface : interfaces) {
            String displayName = networkInterface.getDisplayName();
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && !address.isAnyLocalAddress() && (address instanceof Inet4Address)) {
                    // Prefix tests ignore case and "rmnet" may appear anywhere in the name. The
                    // "lo" prefix rejects every name starting with those two letters, not just
                    // loopback.
                    if (!StringsKt.startsWith(displayName, "oem", true)
                            && !StringsKt.startsWith(displayName, "nm_", true)
                            && !StringsKt.startsWith(displayName, "qcom_", true)
                            && !StringsKt.startsWith(displayName, "dummy", true)
                            && !StringsKt.startsWith(displayName, "lo", true)
                            && !StringsKt.startsWith(displayName, "ifb", true)
                            && !StringsKt.startsWith(displayName, "sit", true)
                            && !StringsKt.startsWith(displayName, "usb", true)
                            && !StringsKt.startsWith(displayName, "tunl", true)
                            && !StringsKt.startsWith(displayName, "bond", true)
                            && !StringsKt.startsWith(displayName, "ccmni", true)
                            && !StringsKt.contains(displayName, "rmnet", true)
                    ) {
                        allValidAddress.put(displayName, address);
                    } else {
                        if (isShowLog) {
                            L.i(TAG, "skip " + displayName + ", " + address);
                        }
                        continue;
                    }
                } else if (isShowLog) {
                    L.v(TAG, "skip " + displayName + ", " + address);
                }
            }
        }
        if (isShowLog) {
            for (Map.Entry<String, InetAddress> entry : allValidAddress.entrySet()) {
                L.d(TAG, "Find --->>> " + entry.getKey() + ", " + entry.getValue());
            }
        }
        return allValidAddress;
    }

    /**
     * True as soon as any interface whose name starts with "wlan" or "p2p" has a non-loopback IPv4
     * address. These prefix tests are case-sensitive, unlike those in findValidInterface.
     */
    public static boolean findWlanOrP2pInterface() {
        ArrayList<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            L.e(TAG, "findValidInterface " + e);
            interfaces = new ArrayList<>();
        }
        for (NetworkInterface networkInterface : interfaces) {
            String displayName = networkInterface.getDisplayName();
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && !address.isAnyLocalAddress() && (address instanceof Inet4Address)) {
                    if (displayName.startsWith("wlan") || displayName.startsWith("p2p")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    public static InetAddress findValidInterfaceByName(@NonNull String localHostName) throws SocketException {
        ArrayList<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            L.e(TAG, "findValidInterfaceByName " + e);
            interfaces = new ArrayList<>();
        }
        for (NetworkInterface networkInterface : interfaces) {
            String displayName = networkInterface.getDisplayName();
            if (displayName == null) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && !address.isAnyLocalAddress() && (address instanceof Inet4Address)) {
                    if (displayName.contentEquals(localHostName)) {
                        return address;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a manual ServerInfo named "p2p" with empty package, huid, channel, flavor and huname.
     * It replaces the resolved list with that entry, clears the handler queue and posts a connect
     * round at once. A true result only means the round was queued, not that it connected.
     */
    public final boolean connectnByWiFiDirect(@NonNull InetAddress address, int port, @Nullable String interfaceName) {
        try {
            InetAddress[] hosts = new InetAddress[]{address};
            ServerInfo serverInfo = new ServerInfo("p2p", hosts, port, "", "p2p", "", "", "", "");
            if (interfaceName != null) {
                // If the named interface has no IPv4 address, localHostAddress stays null and the
                // socket is not bound locally.
                serverInfo.localHostAddress = findValidInterfaceByName(interfaceName);
            }
            synchronized (mResolvedServerInfos) {
                mResolvedServerInfos.clear();
                mResolvedServerInfos.add(serverInfo);
            }
            L.d(TAG, "connectnByWiFiDirect() mConnectHandler:" + mConnectHandler +", " +  serverInfo);
            if (this.mConnectHandler != null) {
                this.mConnectHandler.removeCallbacksAndMessages(null);
                this.mConnectHandler.post(this.mConnectServerRunnable);
                return true;
            }
            return tryConnectToServer(serverInfo, "connectnByWiFiDirect");
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return false;
    }

    /**
     * Same flow as connectnByWiFiDirect, but the entry is named "ap", so tryConnectToServer calls
     * neither WifiDirectConnectHelper branch.
     */
    public final boolean connectByAp(@NonNull InetAddress address, int port, @Nullable String interfaceName) {
        try {
            InetAddress[] hosts = new InetAddress[]{address};
            ServerInfo serverInfo = new ServerInfo("ap", hosts, port, "", "ap", "", "", "", "");
            if (interfaceName != null) {
                serverInfo.localHostAddress = findValidInterfaceByName(interfaceName);
            }
            synchronized (mResolvedServerInfos) {
                mResolvedServerInfos.clear();
                mResolvedServerInfos.add(serverInfo);
            }
            L.d(TAG, "connectByAp() mConnectHandler:" + mConnectHandler +", " +  serverInfo);
            if (this.mConnectHandler != null) {
                this.mConnectHandler.removeCallbacksAndMessages(null);
                this.mConnectHandler.post(this.mConnectServerRunnable);
                return true;
            }
            return tryConnectToServer(serverInfo, "connectByAp");
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return false;
    }

    public final void clearRefuseList() {
        synchronized (mRefuseIPList) {
            mRefuseIPList.clear();
        }
    }

    public final void clearCarExitRefuseList() {
        synchronized (mCarExitRefuseIPList) {
            mCarExitRefuseIPList.clear();
        }
    }

    /**
     * Reads the list without its lock; the result is only a snapshot.
     */
    public final boolean hasRefuseDevice() {
        if (mRefuseIPList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Duplicates are ignored. The resolved list is emptied, so the current candidates are dropped
     * until a service resolves again.
     */
    public final void add2RefuseList(@NonNull String huid) {
        synchronized (mRefuseIPList) {
            if (!mRefuseIPList.contains(huid)) {
                mRefuseIPList.add(huid);
            }
        }
        synchronized (mResolvedServerInfos) {
            mResolvedServerInfos.clear();
        }
    }

    /**
     * Same as add2RefuseList, but it uses the car-exit list, which is cleared separately.
     */
    public final void add2CarExitRefuseList(@NonNull String huid) {
        synchronized (mCarExitRefuseIPList) {
            if (!mCarExitRefuseIPList.contains(huid)) {
                mCarExitRefuseIPList.add(huid);
            }
        }
        synchronized (mResolvedServerInfos) {
            mResolvedServerInfos.clear();
        }
    }

    /**
     * One discovered or manual endpoint. Everything is fixed at construction except
     * localHostAddress, which callers set afterwards to the local address used for the socket
     * bind.
     */
    public static final class ServerInfo {
        public final String localHostName;
        @NonNull
        public final InetAddress[] addresses;
        @Nullable
        public final String huid;
        @Nullable
        public final String ecName;
        @Nullable
        public final String channel;
        @Nullable
        public final String flavor;
        public final String huname;

        public final int port;
        @Nullable
        public final String packageName;
        @Nullable
        public InetAddress localHostAddress;

        public ServerInfo(String localHostName, @NonNull InetAddress[] addresses, int port, @Nullable String packageName,
                          @Nullable String ecName, @Nullable String huid, @Nullable String channel, @Nullable String flavor, String huname) {
            super();
            this.localHostName = localHostName;
            this.addresses = addresses;
            this.port = port;
            this.packageName = packageName;
            this.ecName = ecName;
            this.huid = huid;
            this.channel = channel;
            this.flavor = flavor;
            this.huname = huname;
        }

        /**
         * Fields come from the service's TXT properties. getPropertyString returns null for a
         * missing key, which is why most fields are nullable.
         */
        public ServerInfo(String localHostName, @NonNull ServiceInfo info) {
            this(localHostName, info.getInetAddresses(), info.getPort(),
                    info.getPropertyString("packagename"),
                    info.getPropertyString("ec_name"),
                    info.getPropertyString("huid"),
                    info.getPropertyString("channel"),
                    info.getPropertyString("flavor"),
                    info.getPropertyString("huname"));
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof ServerInfo) {
                ServerInfo info = (ServerInfo) o;
                if (info.addresses.length != this.addresses.length) {
                    return false;
                }
                for (int i = 0, len = addresses.length; i < len; i++) {
                    if (!info.addresses[i].equals(this.addresses[i])) {
                        return false;
                    }
                }
                return info.port == this.port;
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "ServerInfo{" +
                    "localHostName=" + localHostName +
                    "localAddress=" + localHostAddress +
                    ", addresses=" + Arrays.toString(addresses) +
                    ", port=" + port +
                    ", packageName='" + packageName + '\'' +
                    ", ecName='" + ecName + '\'' +
                    ", huid='" + huid + '\'' +
                    ", channel='" + channel + '\'' +
                    ", flavor='" + flavor + '\'' +
                    '}';
        }
    }

    /**
     * Handshake command sent over the socket. The request body is JSON holding phoneType and this
     * app's package name. The reply JSON's status field decides mCarAccept, and
     * tryConnectToServerInternal acts on that result.
     */
    public static final class ECP_PXC_MDNS_RESPOND extends SendCmdProcessor {
        @Nullable
        public String sAcceptInetAddress;

        public boolean mCarAccept;

        public ECP_PXC_MDNS_RESPOND(@NonNull Context context) {
            super(context);
        }

        @Override
        public int getCMD() {
            // Request command id. tryConnectToServerInternal requires the reply type to be this
            // value plus 1.
            return 1879048208;
        }

        /**
         * If a put fails, the error is logged and whatever JSON was built is still sent. Returning
         * 0 lets the send go ahead.
         */
        @Override
        public int preRequest() {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phoneType", "Android");
                jsonObject.put("packageName", MDNSClient.context().getPackageName());
            } catch (JSONException e) {
                L.e(SendCmdProcessor.TAG, e);
            }
            this.mCmdBaseReq.setByteData(jsonObject.toString().getBytes(Charsets.UTF_8));
            return 0;
        }

        @Override
        public int onResponse() {
            // Only the first getByteDataLength bytes are decoded. A missing status reads as an
            // empty string, which does not accept. Worked case: {"status":"TRUE"} accepts, because
            // the comparison ignores case.
            if (this.mCmdResp.getByteDataLength() > 0 && this.mCmdResp.getByteData() != null) {
                final String data = new String(this.mCmdResp.getByteData(), 0, this.mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String str = jsonObject.optString("status");
                    if (StringsKt.equals("true", str, true)) {
                        this.mCarAccept = true;
                    }
                    L.d(SendCmdProcessor.TAG, "find:" + this.sAcceptInetAddress + " :" + str);
                } catch (JSONException e) {
                    L.e(SendCmdProcessor.TAG, e);
                }
            }
            return 0;
        }

        public final void setHostAddress(@Nullable String sAcceptInetAddress) {
            // Set before onResponse so the log line there names the peer.
            this.sAcceptInetAddress = sAcceptInetAddress;
        }

        public final boolean isAccept() {
            return this.mCarAccept;
        }
    }

    /**
     * Bound to one JmDNS instance. Its callbacks write to the outer mResolvedServerInfos and post
     * to the outer connect handler.
     */
    public final class JMDnsServiceListener implements ServiceListener {
        public final JmDNS mdnsService;

        public JMDnsServiceListener(@NonNull JmDNS jmDNS) {
            mdnsService = jmDNS;
        }

        public final String printServiceEvent(@NonNull ServiceEvent event) {
            String hostName = event.getDNS().getHostName();
            try {
                // getInetAddress can throw an IOException. The text then keeps only the host name.
                hostName = hostName + " " + event.getDNS().getInetAddress();
            } catch (IOException e) {
                L.e(TAG, e);
            }
            return "serviceEvent=" + event + " ,getDNS=" + hostName;
        }

        @Override
        public void serviceAdded(@NonNull ServiceEvent event) {
            L.v("MDNSClient", "serviceAdded: " + printServiceEvent(event));
            String eventName = event.getName();
            // Strips a trailing " (n)" counter, so "FennoRa (2)" becomes "FennoRa", then
            // compares ignoring case.
            if (Pattern.compile(" \\(\\d+\\)").matcher(eventName).replaceAll("").compareToIgnoreCase(MDNS_SERVER_NAME) != 0) {
                return;
            }
            // Only asks for resolution; the resolved data arrives in serviceResolved.
            mdnsService.requestServiceInfo(MDNS_SRV_TYPE, eventName);
        }

        @Override
        public void serviceRemoved(@NonNull ServiceEvent event) {
            L.e("MDNSClient", "serviceRemoved: " + printServiceEvent(event));
            synchronized (mResolvedServerInfos) {
                // Removes through ServerInfo.equals, so the entry whose address array and port
                // match the removed service is dropped.
                mResolvedServerInfos.remove(new ServerInfo(mdnsService.getName(), event.getInfo()));
            }
        }

        @Override
        public void serviceResolved(@NonNull ServiceEvent event) {
            L.e("MDNSClient", "serviceResolved: " + printServiceEvent(event));
            String eventName = event.getName();
            if (Pattern.compile(" \\(\\d+\\)").matcher(eventName).replaceAll("").compareToIgnoreCase(MDNS_SERVER_NAME) == 0) {
                try {
                    ServerInfo serverInfo = new ServerInfo(mdnsService.getName(), event.getInfo());
                    serverInfo.localHostAddress = event.getDNS().getInetAddress();
                    synchronized (mResolvedServerInfos) {
                        mResolvedServerInfos.clear();
                        mResolvedServerInfos.add(serverInfo);
                    }
                } catch (Exception e) {
                    L.e("MDNSClient", e);
                }
            } else {
                L.e("MDNSClient", "skip service:" + event.getName());
            }
            // Runs even for skipped services. Any resolve event restarts the connect round in 600
            // ms; pending messages are kept.
            if (mConnectHandler != null) {
                // The pending round is replaced rather than duplicated.
                mConnectHandler.removeCallbacks(mConnectServerRunnable);
                mConnectHandler.postDelayed(mConnectServerRunnable, 600);
            }
        }
    }

    /**
     * Runs on the "MDNS-Connect" looper. Message 2 restarts discovery with a fresh retry budget,
     * message 3 starts it, and message 4 stops connect rounds and tears discovery down. Other
     * values are ignored.
     */
    public class ConnectHandler extends Handler {
        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            L.d("MDNSClient", "handleMessage: " + message.what);
            switch (message.what) {
                case 2:
                    stopDiscoveryInternal();
                    // The budget is reset after the teardown, so stop's zeroing cannot cancel the
                    // new start. The first attempt runs right away on this thread.
                    discoverRunnable.setParameter(10);
                    discoverRunnable.run();
                    return;
                case 3:
                    startDiscoveryInternal();
                    return;
                case 4:
                    // The queued round is removed before teardown, so no connect attempt follows
                    // on instances that are being closed.
                    removeCallbacks(mConnectServerRunnable);
                    stopDiscoveryInternal();
                    return;
                default:
                    return;
            }
        }
    }
}
