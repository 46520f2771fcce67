// Stand-in for the BLE accessories (HUD, steering-wheel remote WRC): a device, not rebuilt. It
// advertises its name, serves a data characteristic (notify + write) and the Device Information
// service, keeps every chunk the phone writes and answers remote keys as [0xA1, key] notifications.
// As a HUD it reads the frames out of the joined chunks (0x24, command, length, payload, XOR check,
// 0x0A), dropping any whose check fails, and builds frames of its own to notify.
// A test hands its advertisement to the scanner and its services to the GATT link.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleAccessory {
    public static final UUID DATA_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Frame type of a remote key notification. */
    public static final byte KEY_FRAME = (byte) 0xA1;

    public final String name;
    public final String address;
    public final String serial;
    public final String firmware;
    public final BluetoothGattCharacteristic data;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public BleAccessory(String name, String address, String serial, String firmware) {
        this.name = name;
        this.address = address;
        this.serial = serial;
        this.firmware = firmware;
        data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /** Raw advertisement: flags, complete local name, manufacturer data (company 0x00FF + name). */
    public byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(nameBytes.length + 3);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0x00);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    public List<BluetoothGattService> services() {
        BluetoothGattService dataService = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dataService.addCharacteristic(data);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readOnly(SERIAL_NUMBER, serial));
        info.addCharacteristic(readOnly(FIRMWARE_REVISION, firmware));
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(dataService);
        services.add(info);
        return services;
    }

    private static BluetoothGattCharacteristic readOnly(UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value.getBytes(StandardCharsets.UTF_8));
        return characteristic;
    }

    /** A chunk the phone wrote to the data characteristic. */
    public synchronized void onWrite(byte[] chunk) {
        if (chunk != null) {
            received.write(chunk, 0, chunk.length);
        }
    }

    /** Everything written so far, chunks joined. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** The frames in everything received so far, each as {command, payload...}. */
    public synchronized List<byte[]> frames() {
        byte[] b = received.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int i = 0;
        while (i + 4 < b.length) {
            int length = b[i + 2] & 0xFF;
            if (b[i] != 0x24 || length < 4 || i + length >= b.length || b[i + length] != 0x0A) {
                i++;
                continue;
            }
            int check = 0;
            for (int k = i; k < i + length - 1; k++) {
                check ^= b[k] & 0xFF;
            }
            if ((byte) check == b[i + length - 1]) {
                byte[] frame = new byte[length - 3];
                frame[0] = b[i + 1];
                System.arraycopy(b, i + 3, frame, 1, length - 4);
                frames.add(frame);
            }
            i += length + 1;
        }
        return frames;
    }

    /** A frame this HUD sends: 0x24, command, length, payload, XOR check, 0x0A. */
    public static byte[] frame(int command, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x24;
        f[1] = (byte) command;
        f[2] = (byte) (payload.length + 4);
        System.arraycopy(payload, 0, f, 3, payload.length);
        int check = 0;
        for (int k = 0; k < payload.length + 3; k++) {
            check ^= f[k] & 0xFF;
        }
        f[payload.length + 3] = (byte) check;
        f[payload.length + 4] = 0x0A;
        return f;
    }

    /** The notification a remote sends for a key press. */
    public byte[] keyNotification(int key) {
        return new byte[]{KEY_FRAME, (byte) key};
    }
}
