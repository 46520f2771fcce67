package net.fennora.sytaren.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import net.fennora.sytaren.bluetooth.action.IBleAction;
import net.fennora.sytaren.bluetooth.action.IHudAction;
import net.fennora.sytaren.bluetooth.action.IWrcAction;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.callback.IHudCallback;
import net.fennora.sytaren.bluetooth.callback.IWrcCallback;
import net.fennora.sytaren.bluetooth.utils.BleUtil;
import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.bridge.BleRespBridgeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.nio.charset.StandardCharsets;

import standin.ble.BleAccessory;

/** BleService with stand-in accessories: scan, connect, device info, HUD writes, WRC keys, auto-connect. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<IDevice> scanned = new CopyOnWriteArrayList<>();
    private Application app;
    private BleService service;
    private IBleAction action;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.setupService(BleService.class);
        Intent intent = new Intent(app, BleService.class)
                .putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("hud", "wrc")));
        action = IBleAction.Stub.asInterface(service.onBind(intent));
    }

    @Test
    public void hudIsScannedConnectedReadAndWritten() throws Exception {
        BleAccessory hud = new BleAccessory("HUD-A1", "11:22:33:44:55:66", "SN-0042", "2.1.0");
        IHudAction hudAction = action.getHudAction();
        hudAction.registerHud(new HudRecorder());
        IDevice found = scan(hud, hudAction::startUiScan);
        assertEquals(IDevice.Type.HUD, found.type);
        assertEquals("HUD-A1", found.name);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x00, 'H', 'U', 'D', '-', 'A', '1'}, found.manufacturerData);

        hudAction.connectDevice(found);
        AccessoryRadio.Tap tap = link(BleService.gatt, hud);
        assertEquals("connected HUD-A1", events.get(events.size() - 3));
        assertEquals("services " + BleAccessory.DATA, events.get(events.size() - 2));
        assertEquals("info SN-0042 2.1.0", events.get(events.size() - 1));
        assertEquals(found, hudAction.getConnectedDevice());
        assertTrue(BleUtil.getDeviceIsBinding(app, hud.address));

        byte[] frame = {0x24, 0x01, 0x02, 0x10, 0x20, 0x05, 0x0A};
        hudAction.sendHudInfo(frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        assertArrayEquals(frame, hud.received());
        tap.notify(hud.data, new byte[]{0x24, 0x02});
        assertEquals("changed 2", events.get(events.size() - 1));

        hudAction.disconnectYetDevice(true);
        assertEquals("disconnected HUD-A1 1", events.get(events.size() - 1));
        assertNull(hudAction.getConnectedDevice());
        assertNull(BleService.gatt);
        assertTrue(BleUtil.getDeviceIsBinding(app, null));
    }

    @Test
    public void wrcKeysReachTheCallback() throws Exception {
        BleAccessory wrc = new BleAccessory("WRC1S-7", "AA:BB:CC:DD:EE:01", "W-1", "1.0");
        IWrcAction wrcAction = action.getWrcAction();
        List<int[]> keys = new CopyOnWriteArrayList<>();
        wrcAction.registerWrc(new WrcRecorder(keys));
        IDevice found = scan(wrc, wrcAction::startUiScan);
        assertEquals(IDevice.Type.WRC1S, found.type);

        wrcAction.connectDevice(found);
        AccessoryRadio.Tap tap = link(service.mWrc.linkGatt, wrc);
        assertTrue(events.contains("registered WRC1S-7"));
        tap.notify(wrc.data, wrc.keyNotification(0x10));
        assertEquals(1, keys.size());
        assertEquals(0x10, keys.get(0)[0]);
        assertEquals(-0x5F, keys.get(0)[1]);
    }

    @Test
    public void hudFramesGoOutInMtuChunks() throws Exception {
        BleAccessory hud = new BleAccessory("HUD-C3", "33:44:55:66:77:88", "SN-9", "1.2");
        IHudAction hudAction = action.getHudAction();
        hudAction.registerHud(new HudRecorder());
        hudAction.connectDevice(scan(hud, hudAction::startUiScan));
        AccessoryRadio.Tap tap = link(BleService.gatt, hud);
        BleRespBridgeInterface protocol = BleRespBridge.getImpl();
        protocol.sendWeather("Harbin", 3, 2, 1, -12, 40);
        protocol.sendNaviInfo(2, 150, "Main Road", 40f, 3200, 600, "Station");
        protocol.sendTime();
        long end = System.currentTimeMillis() + 10000;
        while (hud.frames().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<byte[]> frames = hud.frames();
        assertEquals(3, frames.size());
        assertTrue(tap.chunks > 3);
        assertTrue(tap.largestChunk <= 20);
        assertTrue(new String(frames.get(0), StandardCharsets.UTF_8).contains("Harbin"));
        assertTrue(new String(frames.get(1), StandardCharsets.UTF_8).contains("Main Road"));
        assertEquals(0x55, frames.get(2)[0]);
        protocol.disConnected();
    }

    @Test
    public void boundHudIsConnectedWhenScannedAgain() throws Exception {
        BleAccessory hud = new BleAccessory("HUD-B2", "22:33:44:55:66:77", "SN-7", "3.0");
        BleUtil.setDeviceBinding(app, hud.address, true);
        IHudAction hudAction = action.getHudAction();
        hudAction.registerHud(new HudRecorder());
        IDevice found = scan(hud, hudAction::startBackgroundScan);
        assertTrue(events.contains("scan HUD-B2 auto"));
        assertEquals(found, hudAction.getConnectingDevice());
        assertNotNull(BleService.gatt);
    }

    @Test
    public void scanRefusedByThePlatformEndsAndANewScanRuns() throws Exception {
        IHudAction hudAction = action.getHudAction();
        hudAction.registerHud(new HudRecorder());
        hudAction.startUiScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(service.mScanHandler.mScanThread.getLooper()).idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanFailed(android.bluetooth.le.ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("scan error SCAN_FAILED_SCANNING_TOO_FREQUENTLY", events.get(events.size() - 1));
        assertFalse(service.mScanHandler.isScanning());
        assertEquals("HUD-D4", scan(new BleAccessory("HUD-D4", "44:55:66:77:88:99", "SN-4", "1.0"), hudAction::startUiScan).name);
    }

    interface Start {
        void run() throws Exception;
    }

    private IDevice scan(BleAccessory accessory, Start start) throws Exception {
        AccessoryRadio.advertise(accessory, service, () -> {
            try {
                start.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, () -> !scanned.isEmpty());
        assertEquals(1, scanned.size());
        return scanned.get(0);
    }

    private static AccessoryRadio.Tap link(android.bluetooth.BluetoothGatt gatt, BleAccessory accessory) {
        return AccessoryRadio.link(gatt, accessory);
    }

    private class HudRecorder extends IHudCallback.Stub {
        @Override public void onStartScan() {}
        @Override public void onScanDevice(IDevice device, boolean isH5Hud) {
            scanned.add(device);
            events.add("scan " + device.name + (isH5Hud ? " auto" : ""));
        }
        @Override public void onStopScan() {}
        @Override public void onScanError(String msg) {
            events.add("scan error " + msg);
        }
        @Override public void onDeviceConnected(IDevice device, BluetoothDevice bluetoothDevice) {
            events.add("connected " + device.name);
        }
        @Override public void onDeviceDisconnected(IDevice device, int code) {
            events.add("disconnected " + device.name + " " + code);
        }
        @Override public void onError(IErrorEvent event) {
            events.add("error " + event.code);
        }
        @Override public void onServicesDiscovered(IDevice device, BluetoothGattCharacteristic c, boolean enc) {
            events.add("services " + c.getUuid());
            BleRespBridge.getImpl().onFoundBluetoothGatt(BleService.gatt, c, enc);
        }
        @Override public void onBonded(BluetoothDevice d, BluetoothGattCharacteristic c, boolean enc) {}
        @Override public void onBondingRequired(BluetoothDevice d, BluetoothGattCharacteristic c) {}
        @Override public void onBondingFailed(BluetoothDevice d, BluetoothGattCharacteristic c) {}
        @Override public void onReadDeviceInfo(IDevice device) {
            events.add("info " + device.uuid + " " + device.versionCode);
        }
        @Override public void onCharacteristicWrite(BluetoothGattCharacteristic c) {
            BleRespBridge.getImpl().onCharacteristicWrite(c);
        }
        @Override public void onCharacteristicChanged(BluetoothGattCharacteristic c, byte[] value, int length, boolean pullRead) {
            events.add("changed " + length);
        }
        @Override public void onCharacteristicRead(BluetoothGattCharacteristic c) {}
    }

    private class WrcRecorder extends IWrcCallback.Stub {
        final List<int[]> keys;

        WrcRecorder(List<int[]> keys) {
            this.keys = keys;
        }

        @Override public void onStartScan() {}
        @Override public void onScanDevice(IDevice device, boolean isBaseBle) {
            scanned.add(device);
        }
        @Override public void onStopScan() {}
        @Override public void onScanError(String msg) {}
        @Override public void onDeviceConnected(IDevice device) {}
        @Override public void onDeviceDisconnected(IDevice device, int code) {}
        @Override public void onError(IErrorEvent event) {}
        @Override public void onRegisterNotification(IDevice device) {
            events.add("registered " + device.name);
        }
        @Override public void onReadDeviceInfo(IDevice device) {}
        @Override public boolean onWrcKeyEvent(int key, int extra) {
            keys.add(new int[]{key, extra});
            return false;
        }
    }
}
