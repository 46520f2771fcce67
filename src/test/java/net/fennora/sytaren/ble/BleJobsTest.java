package net.fennora.sytaren.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.system.fragment.personal.TPMSAutoStudyTyreFragment;
import net.fennora.sytaren.system.fragment.personal.TPMSSettingFragment;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.ble_net.bean.NotifyCarNetInfo;
import net.fennora.sytaren.bluetooth.AccessoryRadio;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.weather.amap.AMapWeatherManager;
import net.fennora.sytaren.weather.entity.Lives;
import net.fennora.sytaren.weather.entity.WeatherInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ble.BleAccessory;
import standin.carlink.HeadUnit;

/** BLE jobs from the start of the home screen (EcSdkManager.init), with stand-in accessories. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleJobsTest.PhoneHotspot.class)
public class BleJobsTest {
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

    private Application app;
    private BleService service;
    private final List<IDevice> found = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a test class before may have started the SDK and BLE side in its own application
        EcSdkManager.getInstance().isInit.set(false);
        BleDispatcher.sInstance = null;
        BleNetHelper.sInstance = null;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.setupService(BleService.class);
        IBinder binder = service.onBind(new Intent()
                .putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("hud"))));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
    }

    @After
    public void tearDown() {
        // EcSdkManager.destroy() without its Wi-Fi Direct part, which Robolectric's P2P channel
        // cannot stop: the car link's listener, mDNS and the BLE side go down
        PXCService.getInstance(app).release();
        MDNSClient.getInstance().destroy();
        BleBridge.getImpl().destroy();
        EcSdkManager.getInstance().isInit.set(false);
        VirtualDialogFactory.setHost(null);
    }

    /** The home screen starts the SDK, which starts the BLE side; the HUD is scanned and connected. */
    private AccessoryRadio.Tap connectHud(BleAccessory hud) throws Exception {
        EcSdkManager.getInstance().preInit(app, null);
        EcSdkManager.getInstance().init();
        shadowOf(Looper.getMainLooper()).idle();
        BleDispatcher.get().setHudConnectListener(new OnHudConnectListener() {
            @Override
            public void onScanDevice(IDevice device, boolean isH5Hud) {
                found.add(device);
            }
        });
        AccessoryRadio.advertise(hud, service, BleDispatcher.get()::startUIScan, () -> !found.isEmpty());
        BleDispatcher.get().connectHudDevice(found.get(0));
        AccessoryRadio.Tap tap = AccessoryRadio.link(BleService.gatt, hud);
        AccessoryRadio.waitFor(() -> BleDispatcher.get().isHudConnected());
        return tap;
    }

    @Test
    public void hudQueriesInOneChunkAreBothAnsweredAndNavigationFollows() throws Exception {
        BleAccessory hud = new BleAccessory("HUD-A1", "11:22:33:44:55:66", "SN-1", "2.0");
        AccessoryRadio.Tap tap = connectHud(hud);
        AMapWeatherManager.INSTANCE.setWeatherInfoLiveCache(new WeatherInfo("黑龙江", "哈尔滨", "230100",
                new Lives("晴", "-12", "东北", "≤3", "40", "2026-12-16 08:00"), null));

        byte[] time = BleAccessory.frame(0x55, new byte[0]);
        byte[] weather = BleAccessory.frame(0x56, new byte[0]);
        byte[] both = Arrays.copyOf(time, time.length + weather.length);
        System.arraycopy(weather, 0, both, time.length, weather.length);
        tap.notify(hud.data, both);
        AccessoryRadio.waitFor(() -> hud.frames().size() >= 2);
        // what the map's navigation sends on each guidance update
        BleRespBridge.getImpl().sendNaviInfo(2, 150, "Main Road", 40f, 3200, 600, "Station");
        AccessoryRadio.waitFor(() -> hud.frames().size() >= 3);

        List<byte[]> frames = hud.frames();
        assertEquals(3, frames.size());
        assertEquals(0x55, frames.get(0)[0]);
        assertTrue(new String(frames.get(1), StandardCharsets.UTF_8).contains("哈尔滨"));
        assertTrue(new String(frames.get(2), StandardCharsets.UTF_8).contains("Main Road"));
        assertTrue(tap.largestChunk <= 20);
    }

    @Test
    public void phoneHotspotGoesToTheCarAndTheCarIsReachedOn10930() throws Exception {
        BleAccessory car = new BleAccessory("EC-CAR", "66:55:44:33:22:11", "SN-2", "1.0");
        BleBridge.getImpl().initByBleNet(app);
        AccessoryRadio.Tap tap = connectHud(car);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        List<String> events = new CopyOnWriteArrayList<>();
        BleNetHelper.get().registerEventListener(new BleNetHelper.OnEventListener() {
            @Override public void onCreateApp(boolean isAutoConnect) { events.add("ap " + isAutoConnect); }
            @Override public void onCreateApFail(int code) { events.add("ap failed " + code); }
            @Override public void onOpenWifi() { events.add("open wifi"); }
            @Override public void onCloseWifi() { events.add("close wifi"); }
            @Override public void notifyCarNetIpAddress(NotifyCarNetInfo.Data data) { events.add("car " + data.ip); }
        });

        BleDispatcher.get().reBuildNet();
        AccessoryRadio.waitFor(() -> !car.frames().isEmpty());
        assertEquals(0x50, car.frames().get(0)[0]);
        tap.notify(car.data, BleAccessory.frame(0x51, "{\"status\":1,\"phoneApFrequency\":1}".getBytes(StandardCharsets.UTF_8)));
        AccessoryRadio.waitFor(() -> car.frames().size() >= 2);
        assertEquals(Arrays.asList("ap true"), events);
        String apInfo = new String(car.frames().get(1), StandardCharsets.UTF_8);
        assertEquals(0x52, car.frames().get(1)[0]);
        assertTrue(apInfo.contains("\"ssid\":\"AndroidShare_4711\"") && apInfo.contains("\"pwd\":\"k3y-4711-pass\""));

        // the car joined the hotspot and tells its address; the phone answers the car's 10930 there
        try (ServerSocket carPort = new ServerSocket()) {
            carPort.setReuseAddress(true);
            carPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 10930), 1);
            carPort.setSoTimeout(10000);
            tap.notify(car.data, BleAccessory.frame(0x53, "{\"cnt\":1,\"data\":[{\"ip\":\"127.0.0.1\"}]}".getBytes(StandardCharsets.UTF_8)));
            try (Socket phone = carPort.accept()) {
                assertEquals(HeadUnit.MDNS_RESPOND, HeadUnit.readFrame(phone.getInputStream()).cmd);
            }
        }
        AccessoryRadio.waitFor(() -> events.size() > 1);
        assertEquals("car 127.0.0.1", events.get(1));
    }

    @Test
    public void tpmsSettingsAndTyreStudyReachTheTyreBoxBehindTheHud() throws Exception {
        BleAccessory hud = new BleAccessory("HUD-T1", "44:55:66:77:88:99", "SN-3", "2.0");
        connectHud(hud);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TPMSSettingFragment settings = new TPMSSettingFragment();
        activity.addFragment(settings, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.2", settings.mPressureMaxValue.getText().toString());
        settings.mAlarmSound.performClick();
        settings.mKpaButton.performClick();
        assertEquals("320", settings.mPressureMaxValue.getText().toString());

        TPMSAutoStudyTyreFragment study = new TPMSAutoStudyTyreFragment();
        activity.addFragment(study, null);
        shadowOf(Looper.getMainLooper()).idle();
        VirtualDialogFactory.setHost(activity.findViewById(android.R.id.content));
        study.showStudyDialog(new ITyre(ITyre.RIGHT_BEHIND));
        shadowOf(Looper.getMainLooper()).idle();
        study.mStudyDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>();
        for (byte[] frame : hud.frames()) {
            sent.add(Integer.toHexString(frame[0]) + Arrays.toString(Arrays.copyOfRange(frame, 1, frame.length)));
        }
        assertEquals(Arrays.asList("41[]", "42[0]", "45[1]", "4a[3]", "4b[3]"), sent);
    }

    @Test
    public void wrcKeysReachTheKeyListener() throws Exception {
        service.onBind(new Intent().putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("wrc"))));
        BleDispatcher.get().init(app, SupportType.Type.WRC);
        shadowOf(Looper.getMainLooper()).idle();
        List<IWrcDevice> remotes = new CopyOnWriteArrayList<>();
        List<String> keys = new CopyOnWriteArrayList<>();
        BleDispatcher.get().setWrcConnectListener(new HomeWrcConnectRecorder(remotes));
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
        AccessoryRadio.advertise(wrc, service, BleDispatcher.get()::startUIScan, () -> !remotes.isEmpty());
        BleDispatcher.get().connectWrcDevice(remotes.get(0));
        AccessoryRadio.Tap tap = AccessoryRadio.link(service.mWrc.linkGatt, wrc);
        AccessoryRadio.waitFor(() -> BleDispatcher.get().isWrcConnected());

        tap.notify(wrc.data, wrc.keyNotification(0x10));
        AccessoryRadio.waitFor(() -> keys.size() == 1);
        tap.notify(wrc.data, wrc.keyNotification(0x21));
        AccessoryRadio.waitFor(() -> keys.size() == 2);
        assertEquals(Arrays.asList("center", "mini left"), keys);
    }

    private static class HomeWrcConnectRecorder implements OnWrcConnectListener {
        final List<IWrcDevice> remotes;

        HomeWrcConnectRecorder(List<IWrcDevice> remotes) {
            this.remotes = remotes;
        }

        @Override
        public void onScanDevice(IWrcDevice device, boolean isBaseBle) {
            remotes.add(device);
        }

        @Override public void onStartScan() {}
        @Override public void onStopScan() {}
        @Override public void onScanError(String msg) {}
        @Override public void onDeviceConnected(IWrcDevice device) {}
        @Override public void onDeviceDisconnected(IWrcDevice device, int code) {}
        @Override public void onError(net.fennora.sytaren.bluetooth.bean.IErrorEvent event) {}
        @Override public void onRegisterKeyAction(IWrcDevice device) {}
        @Override public void onReadDeviceInfo(IWrcDevice device) {}
    }
}
