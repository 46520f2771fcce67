package net.fennora.sytaren.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.ble.BleAccessory;

/** The air between BleService and the stand-in accessories: advertising and the GATT link. */
public class AccessoryRadio {

    /** The accessory advertises; the scan started by start() reports it once the scan thread runs. */
    public static void advertise(BleAccessory accessory, BleService service, Runnable start, BooleanSupplier found)
            throws InterruptedException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(accessory.address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(accessory.scanRecord()), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        start.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(service.mScanHandler.mScanThread.getLooper()).idle();
        waitFor(found);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the accessory's side of the GATT link: its services, connection, writes and notifications. */
    public static Tap link(BluetoothGatt gatt, BleAccessory accessory) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService s : accessory.services()) {
            shadow.addDiscoverableService(s);
        }
        Tap tap = new Tap(gatt, shadow.getGattCallback(), accessory);
        shadow.setGattCallback(tap);
        shadow.notifyConnection(accessory.address);
        return tap;
    }

    public static class Tap extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BleAccessory accessory;

        final ExecutorService radio = Executors.newSingleThreadExecutor();
        public volatile int chunks;
        public volatile int largestChunk;

        Tap(BluetoothGatt gatt, BluetoothGattCallback app, BleAccessory accessory) {
            this.gatt = gatt;
            this.app = app;
            this.accessory = accessory;
        }

        public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue();
            chunks++;
            largestChunk = Math.max(largestChunk, chunk.length);
            accessory.onWrite(chunk);
            // Write completions come back on the stack's own thread, as on a phone.
            radio.execute(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
