package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.NaviSetting;
import com.galvato.miaokong.Start;

import com.huawei.hms.hmsscankit.RemoteView;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.ble_net.bean.NotifyCarNetInfo;
import net.fennora.sytaren.bluetooth.AccessoryRadio;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.home.HomeWrcManager;
import net.fennora.sytaren.qr.HWQrFragment;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_BLUETOOTH_INFO;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.system.fragment.personal.TPMSAutoStudyTyreFragment;
import net.fennora.sytaren.system.fragment.personal.TPMSSettingFragment;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiNetworkOwner;
import net.fennora.sytaren.weather.amap.AMapWeatherManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sytaren.baidumap.utils.BdNaviDataManager;

import standin.ble.BleAccessory;
import standin.carlink.HeadUnit;

/** The BLE accessory jobs, driven from the running program; each job's steps return what was seen. */
public class BleJobs {

    /** The phone's system hotspot: a local-only hotspot starts at once with its own SSID and passphrase. */
    @Implements(WifiManager.class)
    public static class PhoneHotspot extends ShadowWifiManager {
        @RealObject
        WifiManager wifiManager;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("AndroidShare_4711")
                    .setPassphrase("k3y-4711-pass", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            WifiManager.LocalOnlyHotspotReservation reservation = ReflectionHelpers.callConstructor(
                    WifiManager.LocalOnlyHotspotReservation.class,
                    ReflectionHelpers.ClassParameter.from(WifiManager.class, wifiManager),
                    ReflectionHelpers.ClassParameter.from(SoftApConfiguration.class, config));
            handler.post(() -> callback.onStarted(reservation));
        }
    }

    public static void run(Activity home) throws Exception {
        Application app = home.getApplication();
        System.out.println("[ble] HUD: " + hud(app));
        System.out.println("[ble] TPMS: " + tpms((BaseActivity) home));
        System.out.println("[ble] WRC keys: " + wrcKeys(app));
        System.out.println("[ble] QR modes: " + qrModes((BaseActivity) home));
        System.out.println("[ble] hotspot join: " + hotspotJoin((BaseActivity) home));
        HeadUnit car = Start.linkCar(home);
        try {
            System.out.println("[ble] auto-pair: " + autoPair((BaseActivity) home, car));
        } finally {
            SpeechJobs.unlink(home, car);
        }
        // last: the phone then links to the car on the car's 10930 instead of listening on 10922
        System.out.println("[ble] Wi-Fi provisioning: " + bleNet(app));
    }

    /** The user allows Bluetooth and location, and Bluetooth is on. */
    static void allow(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The BLE service the program bound (its binder is the service's own action stub). */
    static BleService service() throws Exception {
        Field outer = BleDispatcher.get().mBleAction.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (BleService) outer.get(BleDispatcher.get().mBleAction);
    }

    /** The accessory advertises, the phone's scan finds it and connects it as a HUD. */
    static AccessoryRadio.Tap connectHud(BleAccessory hud) throws Exception {
        List<IDevice> found = new CopyOnWriteArrayList<>();
        OnHudConnectListener listener = new OnHudConnectListener() {
            @Override
            public void onScanDevice(IDevice device, boolean isH5Hud) {
                found.add(device);
            }
        };
        BleDispatcher.get().setHudConnectListener(listener);
        AccessoryRadio.advertise(hud, service(), BleDispatcher.get()::startUIScan, () -> !found.isEmpty());
        BleDispatcher.get().removeHudConnectListener(listener);
        BleDispatcher.get().connectHudDevice(found.get(0));
        AccessoryRadio.Tap tap = AccessoryRadio.link(BleService.gatt, hud);
        AccessoryRadio.waitFor(() -> BleDispatcher.get().isHudConnected());
        return tap;
    }

    static void disconnectHud() throws InterruptedException {
        BleDispatcher.get().disconnectHudDevice(true);
        AccessoryRadio.waitFor(() -> !BleDispatcher.get().isHudConnected());
    }

    static String hex(List<byte[]> frames) {
        List<String> sent = new ArrayList<>();
        for (byte[] frame : frames) {
            sent.add(Integer.toHexString(frame[0]) + Arrays.toString(Arrays.copyOfRange(frame, 1, frame.length)));
        }
        return sent.toString();
    }

    /**
     * A HUD is scanned and connected and tells that it shows navigation; its time and weather queries come in one
     * chunk and both are answered, the weather with the live weather the program fetched (AMap's, for the district
     * of the location job's fix, by the weather presenter's looper as the weather pages start it); a Baidu
     * navigation's guidance follows
     * (BMapDataController hands it on), then its end, and an AMap navigation's (NaviDataManager hands it on); its time
     * sync is answered with the phone's local time; every chunk fits the MTU.
     */
    public static String hud(Application app) throws Exception {
        allow(app);
        NaviJobs.openAmap(app);
        BleAccessory hud = new BleAccessory("HUD-A1", "11:22:33:44:55:66", "SN-1", "2.0");
        try {
            NaviJobs.ensureFix(app);
            WeatherPresenter.getPresenter().startWeatherLooper();
            // its first query 200 ms on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int i = 0; i < 3 && AMapWeatherManager.INSTANCE.getWeatherInfoLiveCache() == null; i++) {
                NaviJobs.idleUntil(null, null, () -> AMapWeatherManager.INSTANCE.getWeatherInfoLiveCache() != null);
            }
            WeatherPresenter.getPresenter().stop();
            AccessoryRadio.Tap tap = connectHud(hud);
            try {
                // the HUD's navigation display: opened, 53 turn icons, the destination shown
                tap.notify(hud.data, BleAccessory.frame(0x14, new byte[] {1, 53, 0, 4, 0}));
                byte[] time = BleAccessory.frame(0x55, new byte[0]);
                byte[] weather = BleAccessory.frame(0x56, new byte[0]);
                byte[] both = Arrays.copyOf(time, time.length + weather.length);
                System.arraycopy(weather, 0, both, time.length, weather.length);
                tap.notify(hud.data, both);
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 2);
                BMapDataController.get().lastNaviSendTime = 0;
                BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.SPEECH,
                        new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
                BMapBridge.get().dispatchNaviData(l -> l.onGuideInfoUpdate(
                        new BMapBridge.BNaviGuideInfo("bsdk_drawable_rg_ic_turn_left.png", 120, "南京路")));
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 3);
                BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 4);
                // an AMap navigation (emulated, as the debug page's setting asks) on the navi SDK's route, on AMap's map (a
                // Baidu map page opened before leaves Baidu's current), NaviDataManager handing its guidance on; the user's stop
                MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
                NaviSetting.updatePrivacyShow(app, true, true);
                NaviSetting.updatePrivacyAgree(app, true);
                NaviDataManager manager = NaviDataManager.get();
                RouteData route = NaviJobs.planRoute(app, manager);
                DebugManager.get().setEmulateNavigation(true);
                manager.lastHudUpdateTime = 0;
                manager.startNavigation(route.getRouteId(), NaviJobs.END, null, true);
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 5);
                manager.stopNavigation(NavigationPage.MAIN_NAVIGATION, NavigationStopType.CLICK);
                DebugManager.get().setEmulateNavigation(false);
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 6);
                // the HUD's time sync: the phone's local wall time (ms, little-endian), then the time text
                long local = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                tap.notify(hud.data, BleAccessory.frame(0x01, new byte[0]));
                AccessoryRadio.waitFor(() -> hud.frames().size() >= 8);
                String district = AMapWeatherManager.INSTANCE.getWeatherInfoLiveCache().getCity();
                List<String> seen = new ArrayList<>();
                for (byte[] f : hud.frames()) {
                    String text = new String(f, StandardCharsets.UTF_8);
                    seen.add("0x" + Integer.toHexString(f[0]) + (text.contains(district) ? " weather of " + district
                            : f[0] == 0x01 ? (f.length == 9 && Math.abs(ByteBuffer.wrap(f, 1, 8).order(ByteOrder.LITTLE_ENDIAN)
                                    .getLong() - local) < 60000 ? " local time" : " wrong time")
                            : f[0] != 0x14 ? "" : f.length == 2 && f[1] == 53 ? " end"
                            : " guidance" + (text.contains("南京路") ? " on 南京路" : "")));
                }
                return "connected " + hud.name + ", the HUD read " + seen + ", largest chunk " + tap.largestChunk + " bytes";
            } finally {
                disconnectHud();
            }
        } finally {
            NaviJobs.closeAmap();
        }
    }

    /**
     * With a HUD and its tyre box connected, the TPMS settings page queries the settings, the alarm
     * sound and kPa unit are set, and a tyre study starts and is cancelled.
     */
    public static String tpms(BaseActivity home) throws Exception {
        allow(home.getApplication());
        BleAccessory hud = new BleAccessory("HUD-T1", "44:55:66:77:88:99", "SN-3", "2.0");
        connectHud(hud);
        try {
            TPMSSettingFragment settings = new TPMSSettingFragment();
            home.addFragment(settings, null);
            shadowOf(Looper.getMainLooper()).idle();
            String max = settings.mPressureMaxValue.getText().toString();
            settings.mAlarmSound.performClick();
            settings.mKpaButton.performClick();
            String seen = "upper pressure " + max + " bar, in kPa " + settings.mPressureMaxValue.getText();

            TPMSAutoStudyTyreFragment study = new TPMSAutoStudyTyreFragment();
            home.addFragment(study, null);
            shadowOf(Looper.getMainLooper()).idle();
            VirtualDialogFactory.setHost(home.findViewById(android.R.id.content));
            study.showStudyDialog(new ITyre(ITyre.RIGHT_BEHIND));
            shadowOf(Looper.getMainLooper()).idle();
            study.mStudyDialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            VirtualDialogFactory.setHost(null);
            home.onBackPressed();
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            return seen + "; the tyre box got " + hex(hud.frames());
        } finally {
            disconnectHud();
        }
    }

    /**
     * The BLE side starts for the remote as the remote's page (WrcMainFragment) starts it, in a build
     * without the HUD (a HUD build keeps the HUD side it started with: the dispatcher takes its first
     * start only); a steering-wheel remote is scanned and connected, and its keys reach the
     * dispatcher's key listener (HomeWrcManager hands the app's on in stand builds only). The HUD side
     * is started again after.
     */
    public static String wrcKeys(Application app) throws Exception {
        allow(app);
        BleDispatcher.get().destroy();
        BleDispatcher.sInstance = null;
        BleDispatcher.get().init(app, SupportType.Type.WRC);
        shadowOf(Looper.getMainLooper()).idle();
        List<IWrcDevice> remotes = new CopyOnWriteArrayList<>();
        List<String> keys = new CopyOnWriteArrayList<>();
        BleDispatcher.get().setWrcConnectListener(new OnWrcConnectListener() {
            @Override
            public void onScanDevice(IWrcDevice device, boolean isBaseBle) {
                remotes.add(device);
            }

            @Override public void onStartScan() {}
            @Override public void onStopScan() {}
            @Override public void onScanError(String msg) {}
            @Override public void onDeviceConnected(IWrcDevice device) {}
            @Override public void onDeviceDisconnected(IWrcDevice device, int code) {}
            @Override public void onError(IErrorEvent event) {}
            @Override public void onRegisterKeyAction(IWrcDevice device) {}
            @Override public void onReadDeviceInfo(IWrcDevice device) {}
        });
        BleDispatcher.get().setWrcKeyListener(new OnWrcKeyListener() {
            @Override
            public int onCenterKey(int action) {
                keys.add("center");
                return 1;
            }

            @Override
            public boolean onMiniLeftKey(int action) {
                keys.add("mini left");
                return true;
            }
        });
        BleAccessory wrc = new BleAccessory("WRC-MINI-2", "AA:BB:CC:DD:EE:02", "W-2", "1.0");
        BleService service = service();
        try {
            AccessoryRadio.advertise(wrc, service, BleDispatcher.get()::startUIScan, () -> !remotes.isEmpty());
            BleDispatcher.get().connectWrcDevice(remotes.get(0));
            AccessoryRadio.Tap tap = AccessoryRadio.link(service.mWrc.linkGatt, wrc);
            AccessoryRadio.waitFor(() -> BleDispatcher.get().isWrcConnected());
            tap.notify(wrc.data, wrc.keyNotification(0x10));
            AccessoryRadio.waitFor(() -> keys.size() == 1);
            tap.notify(wrc.data, wrc.keyNotification(0x21));
            AccessoryRadio.waitFor(() -> keys.size() == 2);
            return "connected " + wrc.name + ", keys heard " + keys;
        } finally {
            BleDispatcher.get().setWrcKeyListener(null);
            BleDispatcher.get().setWrcConnectListener(null);
            BleDispatcher.get().disconnectWrcDevice(true);
            AccessoryRadio.waitFor(() -> !BleDispatcher.get().isWrcConnected());
            BleDispatcher.get().destroy();
            BleDispatcher.sInstance = null;
            HomeWrcManager.create();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user allows the camera, Bluetooth, location and nearby Wi-Fi; Bluetooth, location and Wi-Fi are on. */
    public static void allowQr(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        allow(app);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /** Opens the QR page as the home's scan button does and lets the camera read text. */
    public static HWQrFragment scan(BaseActivity home, String text) {
        HWQrFragment.request2QrFragment(home);
        shadowOf(Looper.getMainLooper()).idle();
        HWQrFragment page = (HWQrFragment) home.getTopFragment();
        RemoteView.scan(text);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static boolean waitsForBond(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Car QR codes, each naming its connection mode: the HUD page opens, BLE networking starts, the
     * car's classic Bluetooth is paired (the bond is awaited, then the car looked for), Wi-Fi Direct
     * looks for the named car.
     */
    public static String qrModes(BaseActivity home) {
        Application app = home.getApplication();
        allowQr(app);
        List<String> seen = new ArrayList<>();
        scan(home, "https://car.example/#/?action=64");
        seen.add("HUD: " + home.getTopFragment().getClass().getSimpleName());
        home.onBackPressed();
        scan(home, "https://car.example/#/?action=128&bm=AA:BB:CC:DD:EE:03&sn=CAR-3");
        seen.add("BLE net: " + BleNetHelper.get().isBleNet());
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:04");
        shadowOf(car).setCreatedBond(true);
        scan(home, "https://car.example/#/?action=64&bm=AA:BB:CC:DD:EE:04");
        String bt = "classic Bluetooth: bond awaited " + waitsForBond(app);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        seen.add(bt + ", then bonded " + !waitsForBond(app));
        HWQrFragment direct = scan(home, "https://car.example/#/?action=8&name=EC-CAR-88&mac=02:11:22:33:44:55");
        seen.add("Wi-Fi Direct: looks for " + direct.deviceName + " (mode " + direct.scanMode + ")");
        return seen.toString();
    }

    /**
     * A car QR code naming the car's hotspot (action 512: SSID, passphrase, address): the phone asks
     * to join that Wi-Fi; once it is joined, mDNS reaches the car's 10930 at the address given.
     */
    public static String hotspotJoin(BaseActivity home) throws Exception {
        Application app = home.getApplication();
        allowQr(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int before = shadowOf(cm).getNetworkCallbacks().size();
        // the user confirmed the "connect the hotspot" notice once before
        SpUtil.put(app, "show_hotspot_by_hand", true);
        try (ServerSocket carPort = new ServerSocket()) {
            carPort.setReuseAddress(true);
            carPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 10930), 1);
            carPort.setSoTimeout(10000);
            scan(home, "https://car.example/#/?action=512&ssid=EC-CAR-AP&pwd=k3y-2024&ip=127.0.0.1");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            String seen = "Wi-Fi requests " + (shadowOf(cm).getNetworkCallbacks().size() - before);
            // the phone joined the car's hotspot: the system hands the network to the request
            Network network = cm.getActiveNetwork();
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
            WifiNetworkOwner.getInstance().mNetworkCallback.onAvailable(network);
            try (Socket phone = carPort.accept()) {
                seen += "; joined: on 10930 the phone sent " + (HeadUnit.readFrame(phone.getInputStream()).cmd == HeadUnit.MDNS_RESPOND ? "its mDNS answer" : "something else");
            }
            return seen;
        } finally {
            WifiNetworkOwner.getInstance().unregisterNetworkCallback();
        }
    }

    /**
     * The linked car tells its Bluetooth (address, name, PIN): the phone, not linked to it, puts the
     * pair cover on the home; the car's Bluetooth then links (ACL connected) and the helper follows it;
     * the user skips the cover.
     */
    public static String autoPair(BaseActivity home, HeadUnit car) throws Exception {
        Application app = home.getApplication();
        allow(app);
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
        car.sendJson(ECP_C2P_CAR_BLUETOOTH_INFO.CMD, "{\"address\":\"AA:BB:CC:DD:EE:01\",\"name\":\"Car\",\"pin\":\"0000\"}");
        AccessoryRadio.waitFor(helper::isBluetoothCoverShowing);
        String seen = "the car's Bluetooth " + helper.getBlueToothMac() + ", pair cover up " + helper.isBluetoothCoverShowing()
                + (home.getCoverRoot().getTopView() == null ? "" : " (" + home.getCoverRoot().getTopView().getClass().getSimpleName() + ")");
        // the wheel keys' prompt while the cover is up (MultifunctionKeyThread, which nothing starts: the job makes its
        // call), the speech engine up (made on its first use)
        EngineManager.getEngine();
        int logs = ShadowLog.getLogsForTag("TTSPresenter").size();
        helper.showTTSForBlueTooth("wheel key");
        List<String> said = new ArrayList<>();
        AccessoryRadio.waitFor(() -> {
            List<ShadowLog.LogItem> tts = ShadowLog.getLogsForTag("TTSPresenter");
            said.clear();
            tts.subList(logs, tts.size()).stream().filter(l -> l.msg.startsWith("speak: ")).forEach(l -> said.add(l.msg.substring(7)));
            return !said.isEmpty();
        });
        seen += ", its prompt (the wheel keys', called by the job) said (engine up " + EngineManager.isEngineInitSuccess() + "): " + said;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AccessoryRadio.waitFor(helper::isBlueToothDeviceConnected);
        seen += "; ACL connected: linked " + helper.getBlueToothConnectStateSafely(helper.getBlueToothMac());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AccessoryRadio.waitFor(() -> !helper.isBlueToothDeviceConnected());
        seen += "; ACL disconnected: linked " + helper.getBlueToothConnectStateSafely(helper.getBlueToothMac());
        helper.toJumpOver();
        AccessoryRadio.waitFor(() -> !home.getCoverRoot().isShowing());
        return seen + "; skipped: pair cover up " + home.getCoverRoot().isShowing();
    }

    /**
     * BLE networking with a car: the car asks for the phone's hotspot (0x50/0x51), the phone starts
     * it and sends its SSID and passphrase (0x52); the car tells its address on it (0x53) and the
     * phone reaches the car's 10930 there.
     */
    public static String bleNet(Application app) throws Exception {
        allow(app);
        BleAccessory car = new BleAccessory("EC-CAR", "66:55:44:33:22:11", "SN-2", "1.0");
        BleBridge.getImpl().initByBleNet(app);
        AccessoryRadio.Tap tap = connectHud(car);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        List<String> events = new CopyOnWriteArrayList<>();
        BleNetHelper.OnEventListener listener = new BleNetHelper.OnEventListener() {
            @Override public void onCreateApp(boolean isAutoConnect) { events.add("hotspot up"); }
            @Override public void onCreateApFail(int code) { events.add("hotspot failed " + code); }
            @Override public void onOpenWifi() { events.add("open wifi"); }
            @Override public void onCloseWifi() { events.add("close wifi"); }
            @Override public void notifyCarNetIpAddress(NotifyCarNetInfo.Data data) { events.add("car at " + data.ip); }
        };
        BleNetHelper.get().registerEventListener(listener);
        try {
            BleDispatcher.get().reBuildNet();
            AccessoryRadio.waitFor(() -> !car.frames().isEmpty());
            tap.notify(car.data, BleAccessory.frame(0x51, "{\"status\":1,\"phoneApFrequency\":1}".getBytes(StandardCharsets.UTF_8)));
            AccessoryRadio.waitFor(() -> car.frames().size() >= 2);
            String apInfo = car.frames().size() < 2 ? "" : new String(car.frames().get(1), 1, car.frames().get(1).length - 1, StandardCharsets.UTF_8);
            String seen = "the car got 0x" + Integer.toHexString(car.frames().get(0)[0]) + ", then " + apInfo;
            // the car joined the hotspot and tells its address; the phone answers the car's 10930 there
            try (ServerSocket carPort = new ServerSocket()) {
                carPort.setReuseAddress(true);
                carPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 10930), 1);
                carPort.setSoTimeout(10000);
                tap.notify(car.data, BleAccessory.frame(0x53, "{\"cnt\":1,\"data\":[{\"ip\":\"127.0.0.1\"}]}".getBytes(StandardCharsets.UTF_8)));
                try (Socket phone = carPort.accept()) {
                    seen += "; on 10930 the phone sent " + (HeadUnit.readFrame(phone.getInputStream()).cmd == HeadUnit.MDNS_RESPOND ? "its mDNS answer" : "something else");
                }
            }
            AccessoryRadio.waitFor(() -> events.size() > 1);
            return seen + "; events " + events;
        } finally {
            BleNetHelper.get().unRegisterEventListener(listener);
            disconnectHud();
        }
    }
}
