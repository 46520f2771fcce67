package net.fennora.sytaren.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.galvato.miaokong.start.BleJobs;
import com.huawei.hms.hmsscankit.RemoteView;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.AccessoryRadio;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.utils.BleConnectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The QR page: each connection mode a car's code names starts its own path; the car's hotspot is joined. */
@RunWith(RobolectricTestRunner.class)
public class QrConnectModesTest {
    private Application app;
    private BaseActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a Wi-Fi Direct channel an earlier class opened belongs to its own Robolectric run: open a new one
        net.fennora.sytaren.common.base.WifiDirectScanner.getInstance(app).channel = null;
        // a test class before may have started the BLE side in its own application
        BleDispatcher.sInstance = null;
        BleNetHelper.sInstance = null;
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent().putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("hud")))));
        // the activity stack the car link keeps from its start (EcManager.init)
        ActivityStackManager.getInstance().onCreate(app);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ActivityStackManager.getInstance().onDestroy();
        BleDispatcher.get().destroy();
    }

    @Test
    public void eachModeStartsItsPath() {
        assertEquals("[HUD: HUDMainFragment, BLE net: true, classic Bluetooth: bond awaited true, then bonded true, "
                + "Wi-Fi Direct: looks for EC-CAR-88 (mode 1)]", BleJobs.qrModes(activity));
    }

    @Test
    public void aBleNetCarNeverFoundFailsOnceAsNotFound() throws Exception {
        BleJobs.allowQr(app);
        // an attempt of an earlier test is over
        BleConnectHelper.get().lastConnectTime = 0;
        BleJobs.scan(activity, "https://car.example/#/?action=128&bm=AA:BB:CC:DD:EE:05&sn=CAR-5");
        // the scan restarts a second on, with its 20 s timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AccessoryRadio.waitFor(() -> BleConnectHelper.get().messageHandler.hasMessages(BleConnectHelper.MESSAGE_START_CONNECT_BLUETOOTH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("[onFail() 100019 未扫到蓝牙设备]", ShadowLog.getLogsForTag("BleScanPresenter").stream()
                .map(l -> l.msg).filter(m -> m.startsWith("onFail")).collect(Collectors.toList()).toString());
    }

    @Test
    public void aPxcCodeReachesTheListenerTheQrPageWasOpenedWith() {
        BleJobs.allowQr(app);
        List<String> heard = new ArrayList<>();
        QrScanView.request2QrFragment(activity, heard::add);
        shadowOf(Looper.getMainLooper()).idle();
        RemoteView.scan("https://rom.mideto.lo/?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[https://rom.mideto.lo/?id=7]", heard.toString());
    }

    @Test
    public void theHotspotGroupsRemovalGoesOnToTheScanWhetherItSucceedsOrFails() {
        List<String> steps = new ArrayList<>();
        HWQrFragment$5 owner = new HWQrFragment$5();
        owner.runnable = () -> steps.add("scan");
        HWQrFragment$5$1 listener = new HWQrFragment$5$1();
        listener.owner = owner;
        listener.group = new WifiP2pGroup();
        listener.onSuccess();
        listener.onFailure(WifiP2pManager.BUSY);
        assertEquals("[scan, scan]", steps.toString());
    }

    @Test
    public void theCarsHotspotIsJoinedAndMdnsReachesTheCar() throws Exception {
        assertEquals("Wi-Fi requests 1; joined: on 10930 the phone sent its mDNS answer", BleJobs.hotspotJoin(activity));
    }
}
