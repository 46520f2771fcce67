/*
 * Coordinates how the phone and a car settle on a shared network after a Bluetooth LE link: it
 * either raises the phone's own hotspot and sends its credentials to the car, or acts on network
 * details the car sends (an IP to reach over mDNS, or a Wi-Fi Direct peer). One lazily created
 * instance holds the shared mutable state: the chosen mode, connection flags, a retry counter and
 * hotspot credentials saved to preferences. A WifiStatusChangeReceiver re-enters
 * buildNetUsePhoneAp once Wi-Fi reaches the state the hotspot helper requires. Outcomes reach
 * registered listeners, which are notified while the listener list is locked.
 */
package net.fennora.sytaren.ble_net;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.hud.protocol.bean.BuildNetStatusInfo;
import net.fennora.sytaren.ble_net.bean.NotifyCarNetInfo;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.common.base.WifiDirectScanner;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;
import net.fennora.sytaren.utils.WifiUtls;

public class BleNetHelper {

    /**
     * Holds the instance created by get(); volatile so a thread reading it outside the lock sees a
     * fully constructed object.
     */
    public static volatile BleNetHelper sInstance;
    /**
     * Network is built through the phone's own hotspot.
     */
    public final int STATUS_USE_PHONE_AP = 1;
    /**
     * Network is built from the car's device info sent to the phone.
     */
    public final int STATUS_NEED_PHONE_BUILD = 2;

    /**
     * Last build mode chosen, STATUS_USE_PHONE_AP or STATUS_NEED_PHONE_BUILD; it stays 0 until
     * buildNetUsePhoneAp or buildNetNeedPhoneBuild runs, and the Wi-Fi receiver compares it only
     * with STATUS_USE_PHONE_AP.
     */
    public int mStatus;

    /**
     * Becomes true at construction when saved hotspot info exists or through setBleNet, and is
     * cleared by clearPreApInfo.
     */
    public boolean isBleNet = false;

    /**
     * Set when buildNetUsePhoneAp passes its first gate and cleared by onDeviceDisconnected.
     */
    public boolean isBleNetPhoneAP = false;

    /**
     * The Wi-Fi receiver requires this in phone-AP mode before it rebuilds the hotspot.
     */
    public boolean mDeviceConnected = false;

    public boolean bleNetNeedAutoConnect = true;

    public boolean isScanBle = true;

    /**
     * True when the constructor found saved hotspot info; savePreApInfo writes only while it is
     * true, and the Wi-Fi receiver treats it as a second trigger for rebuilding.
     */
    public boolean needBuildApOnAppStart = false;

    public WifiStatusChangeReceiver receiver;

    /**
     * Keys of the JSON map stored under the "sp_ble_net_build_ap_info" preference.
     */
    public final String KEY_SSID = "ssid";
    public final String KEY_PWD = "pwd";
    public final String KEY_IP = "ap_ip";

    /**
     * In-memory copy of the saved credentials, loaded by the constructor, replaced by
     * savePreApInfo and nulled by clearPreApInfo.
     */
    public String preApSsid;
    public String preApPwd;

    /**
     * Every register, unregister and notify method locks this list, so a change from another
     * thread waits until a notify loop finishes; callbacks run with the lock held.
     */
    public final List<OnEventListener> eventListeners = new ArrayList<>();

    /**
     * Counts reconnect attempts for the current car network message; notifyCarNetInfo stops
     * rescheduling once it reaches 5, and reset or onReceiveEcBtpCarNetInfo put it back to 0.
     */
    public int reTryTimes = 0;

    /**
     * Restores state from preferences: a non-empty saved hotspot JSON marks the helper as BLE-net
     * and flags a hotspot rebuild at app start, and the stored frequency (default 0) and
     * IP-support flag (default false) are pushed into WifiHotspotUtils before any build runs.
     */
    public BleNetHelper() {
        String preApInfo = SpUtil.getString(MainApplication.getInstance(), "sp_ble_net_build_ap_info", "");
        if (TextUtils.isEmpty(preApInfo)) {
            L.e("BleNetHelper", "preApInfo is null");
        } else {
            needBuildApOnAppStart = true;
            isBleNet = true;
            Map<String, String> preApMap = GsonUtils.parseMap(preApInfo);
            preApSsid = preApMap.get(KEY_SSID);
            preApPwd = preApMap.get(KEY_PWD);
        }
        int frequency = SpUtil.getInt(MainApplication.getInstance(), "sp_ble_phone_ap_frequency", 0);
        boolean SUPPORT_IP = SpUtil.getBoolean(MainApplication.getInstance(), "sp_ble_support_ip", false);
        L.d("BleNetHelper", "phoneApFrequency = " + frequency + "  supportIP = " + SUPPORT_IP);
        WifiHotspotUtils.setPhoneApFrequency(frequency);
        WifiHotspotUtils.setSupportIP(SUPPORT_IP);
    }

    public boolean isNeedBuildApOnAppStart() {
        return needBuildApOnAppStart;
    }

    public void setNeedBuildApOnAppStart(boolean needBuildApOnAppStart) {
        this.needBuildApOnAppStart = needBuildApOnAppStart;
    }

    public boolean isIsScanBle() {
        return isScanBle;
    }

    public void setIsScanBle(boolean isScanBle) {
        this.isScanBle = isScanBle;
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static BleNetHelper get() {
        if (sInstance == null) {
            synchronized (BleNetHelper.class) {
                if (sInstance == null) {
                    sInstance = new BleNetHelper();
                }
            }
        }
        return sInstance;
    }

    public void setBleNetNeedAutoConnect(boolean bleNetNeedAutoConnect) {
        this.bleNetNeedAutoConnect = bleNetNeedAutoConnect;
    }

    public boolean isBleNetNeedAutoConnect() {
        return bleNetNeedAutoConnect;
    }

    public interface OnEventListener {
        void onCreateApp(boolean isAutoConnect);

        void onCreateApFail(int code);

        void onOpenWifi();

        void onCloseWifi();

        void notifyCarNetIpAddress(NotifyCarNetInfo.Data data);
    }

    /**
     * Null listeners are not added; the notify loops still skip null entries.
     */
    public void registerEventListener(OnEventListener listener) {
        if (listener != null) {
            synchronized (eventListeners) {
                eventListeners.add(listener);
            }
        }
    }

    public void unRegisterEventListener(OnEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    /**
     * Each notify method calls one callback on every non-null listener in registration order, on
     * the caller's thread, while holding the list lock.
     */
    public final void notifyCreateAp(boolean isAutoConnect) {
        synchronized (eventListeners) {
            for (OnEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.onCreateApp(isAutoConnect);
                }
            }
        }
    }

    public final void notifyCreateApFail(int code) {
        synchronized (eventListeners) {
            for (OnEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.onCreateApFail(code);
                }
            }
        }
    }

    public final void notifyOpenWifi() {
        synchronized (eventListeners) {
            for (OnEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.onOpenWifi();
                }
            }
        }
    }

    public final void notifyCloseWifi() {
        synchronized (eventListeners) {
            for (OnEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.onCloseWifi();
                }
            }
        }
    }


    public final void notifyCarNetIpAddress(NotifyCarNetInfo.Data data) {
        synchronized (eventListeners) {
            for (OnEventListener listener : eventListeners) {
                if (listener != null) {
                    listener.notifyCarNetIpAddress(data);
                }
            }
        }
    }

    /**
     * Only the Wi-Fi receiver is released; listeners and saved hotspot info stay.
     */
    public void onDestroy() {
        unRegisterWifiStatusReceiver();
    }

    /**
     * Sends a build request only when the car reports support and the car-side PXC link is not
     * already connecting; unlike sendBuildNetRequest it does not check the build config or the BLE
     * auto-send flag.
     */
    public void commandClientInfo(boolean isSupportBuildNet) {
        L.d("BleNetHelper", "commandClientInfo: supportBuildNet = " + isSupportBuildNet);
        if (!isSupportBuildNet) {
            return;
        }
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            return;
        }
        BleRespBridge.getImpl().sendBuildNetRequest();
    }

    public void stopBuildNetResponse() {
    }

    public void reset() {
        reTryTimes = 0;
    }

    /**
     * The counter is zeroed before handling, so each fresh message from the car starts with a full
     * retry budget.
     */
    public void onReceiveEcBtpCarNetInfo(String CarNetInfo) {
        reTryTimes = 0;
        notifyCarNetInfo(CarNetInfo);
    }

    /**
     * Parses the car's JSON, uses only the first entry, and connects over mDNS to that entry's IP
     * on port 10930. On failure it reschedules itself with the same string after 500 ms: with
     * reTryTimes at 0, failures raise it to 1, 2, … 5, and after the attempt that reaches 5
     * nothing more is scheduled, so one message gets at most 6 attempts.
     */
    public void notifyCarNetInfo(final String CarNetInfo) {
        NotifyCarNetInfo carNetInfo = GsonUtils.fromJson(CarNetInfo, NotifyCarNetInfo.class);
        L.ps("BleNetHelper", "commandNotifyCarNetInfo()");
        if (carNetInfo == null) {
            L.e("BleNetHelper", "arNetInfo == null");
            return;
        }
        if (carNetInfo.getData() == null) {
            L.e("BleNetHelper", "carNetInfo.getData() == null");
            return;
        }
        // A count mismatch drops the message, e.g. cnt 2 with one entry; an empty list with cnt 0
        // passes here and is stopped by the next check.
        if (carNetInfo.getCnt() != carNetInfo.getData().size()) {
            L.e("BleNetHelper", "carNetInfo.getCnt() != carNetInfo.getData().size()");
            return;
        }
        if (carNetInfo.getData().size() <= 0) {
            L.e("BleNetHelper", "carNetInfo.getData().size() <= 0");
            return;
        }
        NotifyCarNetInfo.Data data = carNetInfo.getData().get(0);
        // Retries scheduled earlier also end here, without rescheduling, if PXC started connecting
        // meanwhile.
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            L.e("BleNetHelper", "skip connect MDNS when pxc is connecting");
            return;
        }
        try {
            // A string that cannot be resolved raises UnknownHostException, which is logged and
            // ends the retry chain.
            InetAddress carIp = InetAddress.getByName(data.getIp());
            boolean connectSuccess = MDNSClient.getInstance().tryConnectToServer(carIp, 10930, null);
            if (connectSuccess) {
                notifyCarNetIpAddress(data);
            } else {
                // Listeners hear nothing when the last retry fails.
                if (reTryTimes < 5) {
                    reTryTimes++;
                    L.d("BleNetHelper", "reTryTimes " + reTryTimes);
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> notifyCarNetInfo(CarNetInfo), 500);
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            L.e("BleNetHelper", e);
        }
    }

    /**
     * Persists credentials only when the helper started from saved info. Arguments are trimmed,
     * then replaced by the current hotspot SSID and password when WifiHotspotUtils has them, e.g.
     * " CarAP " with no hotspot SSID is stored as "CarAP". If either value ends up empty, nothing
     * is stored and the in-memory copy is kept.
     */
    public void savePreApInfo(String ssid, String pwd) {
        if (!needBuildApOnAppStart) {
            L.w("BleNetHelper", "savePreApInfo not need save");
            return;
        }
        if (ssid != null) {
            ssid = ssid.trim();
        }
        if (pwd != null) {
            pwd = pwd.trim();
        }
        if (!TextUtils.isEmpty(WifiHotspotUtils.getWifiHotspotSsid())) {
            ssid = WifiHotspotUtils.getWifiHotspotSsid();
        }
        if (!TextUtils.isEmpty(WifiHotspotUtils.getWifiHotspotPwd())) {
            pwd = WifiHotspotUtils.getWifiHotspotPwd();
        }
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_SSID, ssid);
            map.put(KEY_PWD, pwd);
            String preApInfo = GsonUtils.toJson(map);
            L.d("BleNetHelper", "savePreApInfo ssid = " + ssid);
            SpUtil.put(MainApplication.getInstance(), "sp_ble_net_build_ap_info", preApInfo);
            preApSsid = ssid;
            preApPwd = pwd;
        } else {
            L.ps("BleNetHelper", "error empty ssid or pwd ");
        }
    }

    public String getPreApSsid() {
        L.d("BleNetHelper", "getPreApSsid return " + preApSsid);
        return preApSsid;
    }

    public String getPreApPwd() {
        // Logs only whether a password exists, never its value.
        L.d("BleNetHelper", "getPreApPwd return " + (preApPwd == null ? null : "***"));
        return preApPwd;
    }

    /**
     * Undoes what the constructor restored: memory, the preference and both flags, so the next
     * launch does not rebuild the hotspot.
     */
    public void clearPreApInfo() {
        preApSsid = null;
        preApPwd = null;
        SpUtil.remove(MainApplication.getInstance(), "sp_ble_net_build_ap_info");
        needBuildApOnAppStart = false;
        isBleNet = false;
    }

    public void reBuildNet() {
        L.d("BleNetHelper", "reBuildNet");
        sendBuildNetRequest();
    }


    public void setBleNet(boolean bleNet) {
        isBleNet = bleNet;
    }

    public boolean isBleNet() {
        L.d("BleNetHelper", "isBleNet = " + isBleNet);
        return isBleNet;
    }

    public boolean isBleNetPhoneAP() {
        return isBleNetPhoneAP;
    }

    /**
     * Runs only when isMotoOrEasyRide is true or BLE auto-connect is active. After choosing the AP
     * type it requires Wi-Fi to match needOpenWifi; on a mismatch it notifies listeners, shows a
     * dialog and returns, leaving the Wi-Fi receiver to call back in once the state flips.
     * Otherwise it prepares hotspot info, reuses a hotspot whose SSID is already valid, or creates
     * one.
     */
    public void buildNetUsePhoneAp() {
        if (!BuildConfigBridge.getImpl().isMotoOrEasyRide()
                && !BleBridge.getImpl().isAutoConnectByBle()) {
            L.d("BleNetHelper", "skip auto connect when is not ble connect!");
            return;
        }
        // Mode and flag are set before the Wi-Fi checks, so an early return still leaves
        // STATUS_USE_PHONE_AP in place for the receiver's rebuild condition.
        mStatus = STATUS_USE_PHONE_AP;
        isBleNetPhoneAP = true;
        BleBridge.getImpl().setNeedScanWhenDisconnectEC(false);
        stopBuildNetResponse();
        WifiHotspotUtils.initCreateApType();
        if (WifiHotspotUtils.needOpenWifi() && !WifiUtls.isWifiTurnedOn(MainApplication.getInstance())) {
            L.e("BleNetHelper", "isWifiTurnedOff");
            notifyOpenWifi();
            BleBridge.getImpl().showOpenWifiDialog();
            return;
        }
        if (!WifiHotspotUtils.needOpenWifi() && WifiUtls.isWifiTurnedOn(MainApplication.getInstance())) {
            L.e("BleNetHelper", "isWifiTurnedOn");
            notifyCloseWifi();
            BleBridge.getImpl().showCloseWifiDialog();
            return;
        }
        // initCreateApInfo finishes before checkConnectionInfo runs, and the SSID check reads what
        // both prepared.
        WifiHotspotUtils.initCreateApInfo(() -> {
            WifiHotspotUtils.checkConnectionInfo(() -> {
                if (WifiHotspotUtils.validSsid()) {
                    L.d("BleNetHelper", "WifiHotspotUtils.validSsid() == " + WifiHotspotUtils.validSsid()
                            + "   WifiConfiguration  ： " + WifiHotspotUtils.getWifiConfiguration()
                            + "   HotspotReservation ：" + WifiHotspotUtils.getHotspotReservation());
                    notifyCreateAp(true);
                    // Sending with a timer starts the car's wait for the phone's hotspot.
                    sendHotspot2Car(true);
                } else {
                    WifiHotspotUtils.createHotspot(new WifiHotspotUtils.StatusCallback() {
                        @Override
                        public void createSuccess() {
                            notifyCreateAp(true);
                            sendHotspot2Car(true);
                        }

                        @Override
                        public void onlyCallBackSuccess() {
                            notifyCreateAp(true);
                        }

                        // Both failure paths stop the wait timer; the variant without a code
                        // reports through notifyCreateAp(false), the other through
                        // notifyCreateApFail.
                        @Override
                        public void createFailed() {
                            notifyCreateAp(false);
                            BleBridge.getImpl().stopWaitApConnectTimer();
                        }

                        @Override
                        public void createFailed(int code) {
                            notifyCreateApFail(code);
                            BleBridge.getImpl().stopWaitApConnectTimer();
                        }
                    });
                }
            });
        });
    }

    public void buildNetSucceed() {
        stopBuildNetResponse();
        // Once the car reports success, the phone looks for the car's service over mDNS.
        MDNSClient.getInstance().startDiscovery();
    }

    public void buildNetAuthPending() {
        // A pending authorisation re-sends the request under the same gates as
        // sendBuildNetRequest.
        sendBuildNetRequest();
    }

    public void buildNetAuthFail() {
        stopBuildNetResponse();
    }

    /**
     * The mode is recorded before the Wi-Fi check, so with Wi-Fi off only the open-Wi-Fi dialog is
     * shown and the car's info is not parsed.
     */
    public void buildNetNeedPhoneBuild(String buildNetStatusInfo) {
        mStatus = STATUS_NEED_PHONE_BUILD;
        if (!WifiUtls.isWifiTurnedOn(MainApplication.getInstance())) {
            BleBridge.getImpl().showOpenWifiDialog();
            return;
        }
        BuildNetStatusInfo netStatusInfo = GsonUtils.fromJson(buildNetStatusInfo, BuildNetStatusInfo.class);
        stopBuildNetResponse();
        handlerReceiveCarECInfo(netStatusInfo.getCarNetDeviceInfo());
    }

    /**
     * Only mode 8 is acted on: it starts Wi-Fi Direct scanning and saves the car's MAC for the
     * Wi-Fi Direct service; other modes are only logged.
     */
    public final void handlerReceiveCarECInfo(BuildNetStatusInfo.CarNetDeviceInfo carNetDeviceInfo) {
        L.d("BleNetHelper", "handlerReceiveCarECInfo()");
        if (carNetDeviceInfo == null) {
            L.e("BleNetHelper", "has no car ec information");
            return;
        }
        L.d("BleNetHelper", "carNetDeviceInfo = " + carNetDeviceInfo.toString());
        if (carNetDeviceInfo.getMode() == 8) {
            L.d("BleNetHelper", "p2p连接");
            WifiDirectScanner.getInstance(MainApplication.getInstance()).startScanner(false);
            WifiDirectService.saveMacAddress(carNetDeviceInfo.getMac());
        }
    }

    /**
     * Reads the current hotspot values from WifiHotspotUtils; the MAC is always sent empty, and
     * the overload with an IP is used only when an IP is known.
     */
    public void sendHotspot2Car(boolean needTimer) {
        if (needTimer) {
            // The timer starts before the send, so its wait covers the whole exchange.
            BleBridge.getImpl().startWaitApConnectTimer();
        }
        String ssid = WifiHotspotUtils.getWifiHotspotSsid();
        String pwd = WifiHotspotUtils.getWifiHotspotPwd();
        String auth = WifiHotspotUtils.getAuth();
        String mac = "";
        String ip = WifiHotspotUtils.getWifiHotspotIp();
        L.d("BleNetHelper", String.format("sendHotspot2Car ssid:%s、pwd:%s、auth:%s、mac:%s、ip:%s",
                ssid, pwd == null ? null : "***", auth, mac, ip));
        if (TextUtils.isEmpty(ip)) {
            BleRespBridge.getImpl().sendHotspot2Car(ssid, pwd, auth, mac);
        } else {
            BleRespBridge.getImpl().sendHotspot2Car(ssid, pwd, auth, mac, ip);
        }
    }

    /**
     * Two gates: the build config or the BLE auto-send flag must allow it, and the PXC link must
     * not already be connecting.
     */
    public void sendBuildNetRequest() {
        L.d("BleNetHelper", "sendBuildNetRequest()");
        if (!BuildConfigBridge.getImpl().isMotoOrEasyRide()
                && !BleBridge.getImpl().isAutoSendBuildNetByBle()) {
            L.e("BleNetHelper", "sdk skip send request when not scan");
            return;
        }
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            L.e("BleNetHelper", "skip send request when pxc is connecting");
            return;
        }
        BleRespBridge.getImpl().sendBuildNetRequest();
    }

    /**
     * Registers at most one receiver; further calls do nothing while one is held. The callback
     * follows needOpenWifi: when the hotspot needs Wi-Fi on, switching off clears AP info and
     * switching on may rebuild; when it needs Wi-Fi off, the two roles swap.
     */
    public void registerWifiReceiver() {
        L.d("BleNetHelper", "registerWifiReceiver()");
        if (receiver == null) {
            receiver = new WifiStatusChangeReceiver(isOpen -> {
                L.e("BleNetHelper", "onStatusChange（） isOpen " + isOpen);
                if (WifiHotspotUtils.needOpenWifi()) {
                    if (!isOpen) {
                        WifiHotspotUtils.clearApInfo();
                    } else {
                        // Rebuild only in phone-AP mode with BLE auto-connect and a connected
                        // device, or with startup hotspot info and BLE auto-connect. After 3000 ms
                        // on the main thread it resets the Wi-Fi Direct executor and builds only
                        // from the scanner's stop callback.
                        if ((mStatus == STATUS_USE_PHONE_AP && BleBridge.getImpl().isAutoConnectByBle() && mDeviceConnected) || (isNeedBuildApOnAppStart() && BleBridge.getImpl().isAutoConnectByBle())) {
                            BleBridge.getImpl().hideDialog();
                            CBThreadPoolExecutor.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).resetExecutorState();
                                    WifiDirectScanner.getInstance(MainApplication.getInstance()).stopScanner(() -> {
                                        buildNetUsePhoneAp();
                                    });
                                }
                            }, 3000);
                        }
                    }
                } else {
                    // Mirror of the branch above for a hotspot that needs Wi-Fi off: switching on
                    // clears AP info, switching off may rebuild under the same condition.
                    if (isOpen) {
                        WifiHotspotUtils.clearApInfo();
                    } else {
                        if ((mStatus == STATUS_USE_PHONE_AP && BleBridge.getImpl().isAutoConnectByBle() && mDeviceConnected) || (isNeedBuildApOnAppStart() && BleBridge.getImpl().isAutoConnectByBle())) {
                            BleBridge.getImpl().hideDialog();
                            CBThreadPoolExecutor.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).resetExecutorState();
                                    WifiDirectScanner.getInstance(MainApplication.getInstance()).stopScanner(() -> {
                                        buildNetUsePhoneAp();
                                    });
                                }
                            }, 3000);
                        }
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            MainApplication.getInstance().registerReceiver(receiver, intentFilter);
        }
    }

    public void unRegisterWifiStatusReceiver() {
        if (receiver != null) {
            MainApplication.getInstance().unregisterReceiver(receiver);
            // Nulling the field lets registerWifiReceiver create a fresh receiver and stops a
            // second call from unregistering again.
            receiver = null;
        }
    }

    public void onDeviceConnected() {
        mDeviceConnected = true;
    }

    /**
     * Clearing the connection flag disables the receiver's first rebuild condition; mStatus keeps
     * its last value.
     */
    public void onDeviceDisconnected() {
        L.d("BleNetHelper", "onDeviceDisconnected: ");
        mDeviceConnected = false;
        isBleNetPhoneAP = false;
    }

    public void setBleNetPhoneAP(boolean bleNetPhoneAP) {
        isBleNetPhoneAP = bleNetPhoneAP;
    }
}
