package net.fennora.sytaren.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fennora.sytaren.bluetooth.action.IBleAction;
import net.fennora.sytaren.bluetooth.action.IHudAction;
import net.fennora.sytaren.bluetooth.action.ITPMSAction;
import net.fennora.sytaren.bluetooth.action.IWrcAction;
import net.fennora.sytaren.bluetooth.ble.scan.ScanHandler;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.bluetooth.callback.IHudCallback;
import net.fennora.sytaren.bluetooth.callback.ILogCallback;
import net.fennora.sytaren.bluetooth.callback.IScanCallback;
import net.fennora.sytaren.bluetooth.callback.IWrcCallback;
import net.fennora.sytaren.bluetooth.utils.BleUtil;
import net.fennora.sytaren.bluetooth.utils.LogHelper;

/**
 * The bound BLE service: scans with the Nordic scanner (ScanHandler), connects the HUD and the
 * steering-wheel remote over GATT and reports to the callbacks that BleDispatcher registers.
 * The supported kinds come in the bind intent under "KEY_SUPPORT".
 * <p>
 * HUD: its data characteristic is the first one that both notifies and takes writes; after the
 * services are found, notifications are enabled and the device information (serial number as
 * uuid, firmware revision as version) is read. WRC: key frames arrive as notifications of
 * [frame type, key code].
 */
@SuppressLint("MissingPermission")
public class BleService extends Service {
    public static final String TAG = "BleService";
    public static final String KEY_SUPPORT = "KEY_SUPPORT";

    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Reasons reported with onDeviceDisconnected, as BleDispatcher numbers them. */
    public static final int REASON_TERMINATE_LOCAL_HOST = 1;
    public static final int REASON_LINK_LOSS = 3;

    /** The HUD's GATT, read by BleDispatcher when the services are found. */
    @Nullable
    public static BluetoothGatt gatt;

    @NonNull
    public final List<SupportType.Type> mSupportTypes = new ArrayList<>();
    @Nullable
    public ScanHandler mScanHandler;
    public final Link mHud = new Link(false);
    public final Link mWrc = new Link(true);
    @Nullable
    public IHudCallback mHudCallback;
    @Nullable
    public IWrcCallback mWrcCallback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        ArrayList<String> types = intent.getStringArrayListExtra(KEY_SUPPORT);
        if (types != null) {
            for (String value : types) {
                SupportType.Type type = SupportType.Type.of(value);
                if (type != null && !mSupportTypes.contains(type)) {
                    mSupportTypes.add(type);
                }
            }
        }
        if (mScanHandler == null) {
            mScanHandler = new ScanHandler(mScanCallback);
        }
        LogHelper.d(TAG, "onBind() support:" + mSupportTypes);
        return mBleAction;
    }

    @Override
    public void onDestroy() {
        if (mScanHandler != null) {
            mScanHandler.onDestroy();
        }
        mHud.disconnect(false);
        mWrc.disconnect(false);
        LogHelper.setILogCallback(null);
        super.onDestroy();
    }

    public final IScanCallback mScanCallback = new IScanCallback() {
        @Override
        public void onStartScan(int scanMode) {
            try {
                if (mHudCallback != null) mHudCallback.onStartScan();
                if (mWrcCallback != null) mWrcCallback.onStartScan();
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onScanDevice(@NonNull IDevice device) {
            try {
                if (device.type == IDevice.Type.HUD) {
                    if (mHudCallback != null) {
                        mHudCallback.onScanDevice(device, mHud.autoConnect(device));
                    }
                } else if (mWrcCallback != null) {
                    mWrcCallback.onScanDevice(device, mWrc.autoConnect(device));
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onScanDevice(@NonNull BluetoothDevice device, @NonNull byte[] scanRecord) {
        }

        @Override
        public void onStopScan() {
            try {
                if (mHudCallback != null) mHudCallback.onStopScan();
                if (mWrcCallback != null) mWrcCallback.onStopScan();
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onScanError(String msg) {
            try {
                if (mHudCallback != null) mHudCallback.onScanError(msg);
                if (mWrcCallback != null) mWrcCallback.onScanError(msg);
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }
    };

    /** One GATT link: the HUD's or the remote's. */
    public class Link extends BluetoothGattCallback {
        public final boolean isWrc;
        @Nullable
        public IDevice connecting;
        @Nullable
        public IDevice connected;
        @Nullable
        public BluetoothGatt linkGatt;
        @Nullable
        public BluetoothGattCharacteristic dataCharacteristic;

        Link(boolean isWrc) {
            this.isWrc = isWrc;
        }

        /** A scanned device that was bound before is connected again on its own. */
        synchronized boolean autoConnect(@NonNull IDevice device) {
            if (connected != null || connecting != null || !BleUtil.getDeviceIsBinding(BleService.this, device.address)) {
                return false;
            }
            connect(device);
            return true;
        }

        synchronized void connect(@NonNull IDevice device) {
            if (device.device == null || device.equals(connected) || device.equals(connecting)) {
                return;
            }
            if (connected != null || connecting != null) {
                disconnect(false);
            }
            LogHelper.d(TAG, "connect() " + device);
            connecting = device;
            linkGatt = device.device.connectGatt(BleService.this, false, this);
            if (!isWrc) {
                gatt = linkGatt;
            }
        }

        synchronized void disconnect(boolean unBind) {
            IDevice device = connected != null ? connected : connecting;
            BluetoothGatt g = linkGatt;
            // Released first, so the link's own disconnect callback is not reported a second time.
            release();
            if (g != null) {
                g.disconnect();
                g.close();
            }
            if (unBind) {
                BleUtil.setDeviceBinding(BleService.this, device, false);
            }
            if (device != null) {
                onDisconnected(device, REASON_TERMINATE_LOCAL_HOST);
            }
        }

        private void release() {
            if (!isWrc && gatt == linkGatt) {
                gatt = null;
            }
            linkGatt = null;
            connecting = null;
            connected = null;
            dataCharacteristic = null;
        }

        private void onDisconnected(@NonNull IDevice device, int reason) {
            try {
                if (isWrc) {
                    if (mWrcCallback != null) mWrcCallback.onDeviceDisconnected(device, reason);
                } else if (mHudCallback != null) {
                    mHudCallback.onDeviceDisconnected(device, reason);
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            IDevice device;
            synchronized (this) {
                if (g != linkGatt) {
                    return;
                }
                device = connecting != null ? connecting : connected;
                if (newState == BluetoothProfile.STATE_CONNECTED && connecting != null) {
                    connected = connecting;
                    connecting = null;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    g.close();
                    release();
                }
            }
            if (device == null) {
                return;
            }
            LogHelper.d(TAG, "onConnectionStateChange() status:" + status + " state:" + newState + " " + device);
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleUtil.setDeviceBinding(BleService.this, device, true);
                    if (isWrc) {
                        if (mWrcCallback != null) mWrcCallback.onDeviceConnected(device);
                    } else if (mHudCallback != null) {
                        mHudCallback.onDeviceConnected(device, g.getDevice());
                    }
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        IErrorEvent event = new IErrorEvent(IErrorEvent.CODE_GATT_ERROR, "gatt status " + status);
                        if (isWrc) {
                            if (mWrcCallback != null) mWrcCallback.onError(event);
                        } else if (mHudCallback != null) {
                            mHudCallback.onError(event);
                        }
                    }
                    onDisconnected(device, REASON_LINK_LOSS);
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            IDevice device = connected;
            if (device == null || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattCharacteristic characteristic = findDataCharacteristic(g);
            if (characteristic == null) {
                LogHelper.e(TAG, "onServicesDiscovered() no data characteristic on " + device);
                return;
            }
            dataCharacteristic = characteristic;
            enableNotification(g, characteristic, true);
            try {
                if (isWrc) {
                    if (mWrcCallback != null) mWrcCallback.onRegisterNotification(device);
                } else if (mHudCallback != null) {
                    mHudCallback.onServicesDiscovered(device, characteristic, false);
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
            readDeviceInfo(g, SERIAL_NUMBER);
        }

        private void readDeviceInfo(BluetoothGatt g, UUID uuid) {
            BluetoothGattService info = g.getService(DEVICE_INFO_SERVICE);
            BluetoothGattCharacteristic characteristic = info == null ? null : info.getCharacteristic(uuid);
            if (characteristic == null || !g.readCharacteristic(characteristic)) {
                onDeviceInfoRead();
            }
        }

        private void onDeviceInfoRead() {
            IDevice device = connected;
            if (device == null) {
                return;
            }
            try {
                if (isWrc) {
                    if (mWrcCallback != null) mWrcCallback.onReadDeviceInfo(device);
                } else if (mHudCallback != null) {
                    mHudCallback.onReadDeviceInfo(device);
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            IDevice device = connected;
            byte[] value = characteristic.getValue();
            if (device != null && SERIAL_NUMBER.equals(characteristic.getUuid())) {
                device.uuid = value == null ? null : new String(value, StandardCharsets.UTF_8);
                readDeviceInfo(g, FIRMWARE_REVISION);
            } else if (device != null && FIRMWARE_REVISION.equals(characteristic.getUuid())) {
                device.versionCode = value == null ? null : new String(value, StandardCharsets.UTF_8);
                onDeviceInfoRead();
            } else if (!isWrc && mHudCallback != null) {
                try {
                    mHudCallback.onCharacteristicRead(characteristic);
                } catch (RemoteException e) {
                    LogHelper.e(TAG, e);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!isWrc && mHudCallback != null) {
                try {
                    mHudCallback.onCharacteristicWrite(characteristic);
                } catch (RemoteException e) {
                    LogHelper.e(TAG, e);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            try {
                if (isWrc) {
                    // [frame type, key code]
                    if (value.length >= 2 && mWrcCallback != null) {
                        mWrcCallback.onWrcKeyEvent(value[1] & 0xFF, value[0]);
                    }
                } else if (mHudCallback != null) {
                    mHudCallback.onCharacteristicChanged(characteristic, value, value.length, false);
                }
            } catch (RemoteException e) {
                LogHelper.e(TAG, e);
            }
        }
    }

    @Nullable
    public static BluetoothGattCharacteristic findDataCharacteristic(@NonNull BluetoothGatt g) {
        for (BluetoothGattService service : g.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                boolean notify = (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
                boolean write = (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
                if (notify && write) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    public static void enableNotification(@NonNull BluetoothGatt g, @NonNull BluetoothGattCharacteristic characteristic, boolean enable) {
        g.setCharacteristicNotification(characteristic, enable);
        android.bluetooth.BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }
    }

    public final IHudAction.Stub mHudAction = new IHudAction.Stub() {
        @Override
        public void registerHud(IHudCallback callback) {
            mHudCallback = callback;
        }

        @Override
        public void startUiScan() {
            if (mScanHandler != null) mScanHandler.startUiScan();
        }

        @Override
        public void startBackgroundScan() {
            if (mScanHandler != null) mScanHandler.startBackgroundScan();
        }

        @Override
        public void stopScan() {
            if (mScanHandler != null) mScanHandler.stopScan();
        }

        @Override
        public void connectDevice(IDevice device) {
            if (device != null) mHud.connect(device);
        }

        @Override
        public void disconnectYetDevice(boolean unBind) {
            mHud.disconnect(unBind);
        }

        @Override
        public IDevice getConnectingDevice() {
            return mHud.connecting;
        }

        @Override
        public IDevice getConnectedDevice() {
            return mHud.connected;
        }

        @Override
        public void setNotificationEnabled(boolean enable) {
            BluetoothGatt g = mHud.linkGatt;
            BluetoothGattCharacteristic characteristic = mHud.dataCharacteristic;
            if (g != null && characteristic != null) {
                enableNotification(g, characteristic, enable);
            }
        }

        @Override
        public void readCharacteristic() {
            BluetoothGatt g = mHud.linkGatt;
            BluetoothGattCharacteristic characteristic = mHud.dataCharacteristic;
            if (g != null && characteristic != null) {
                g.readCharacteristic(characteristic);
            }
        }

        @Override
        public void sendHudInfo(byte[] data, int writeType) {
            BluetoothGatt g = mHud.linkGatt;
            BluetoothGattCharacteristic characteristic = mHud.dataCharacteristic;
            if (g != null && characteristic != null && data != null) {
                characteristic.setWriteType(writeType);
                characteristic.setValue(data);
                g.writeCharacteristic(characteristic);
            }
        }
    };

    public final IWrcAction.Stub mWrcAction = new IWrcAction.Stub() {
        @Override
        public void registerWrc(IWrcCallback callback) {
            mWrcCallback = callback;
        }

        @Override
        public void startUiScan() {
            if (mScanHandler != null) mScanHandler.startUiScan();
        }

        @Override
        public void startBackgroundScan() {
            if (mScanHandler != null) mScanHandler.startBackgroundScan();
        }

        @Override
        public void stopScan() {
            if (mScanHandler != null) mScanHandler.stopScan();
        }

        @Override
        public void connectDevice(IDevice device) {
            if (device != null) mWrc.connect(device);
        }

        @Override
        public void disconnectYetDevice(boolean unBind) {
            mWrc.disconnect(unBind);
        }

        @Override
        public IDevice getConnectingDevice() {
            return mWrc.connecting;
        }

        @Override
        public IDevice getConnectedDevice() {
            return mWrc.connected;
        }
    };

    /**
     * TPMS commands: HUD protocol frames (0x24, command, length, payload, XOR check, 0x0A) on the
     * HUD's data characteristic, one byte per argument.
     */
    public static final byte CMD_TPMS_QUERY_TYRE_ID = 0x40;
    public static final byte CMD_TPMS_QUERY_SETTINGS = 0x41;
    public static final byte CMD_TPMS_ALARM_SOUND = 0x42;
    public static final byte CMD_TPMS_ALARM_VIBRATION = 0x43;
    public static final byte CMD_TPMS_OBD_ALARM_SOUND = 0x44;
    public static final byte CMD_TPMS_PRESSURE_UNIT = 0x45;
    public static final byte CMD_TPMS_PRESSURE_MAX = 0x46;
    public static final byte CMD_TPMS_PRESSURE_MIN = 0x47;
    public static final byte CMD_TPMS_TEMPERATURE_MAX = 0x48;
    public static final byte CMD_TPMS_CHANGE_TYRE = 0x49;
    public static final byte CMD_TPMS_AUTO_STUDY = 0x4A;
    public static final byte CMD_TPMS_CANCEL_STUDY = 0x4B;
    public static final byte CMD_TPMS_RESET_DEFAULT = 0x4C;

    public final void sendTpms(byte cmd, int... args) {
        byte[] frame = new byte[args.length + 5];
        frame[0] = 0x24;
        frame[1] = cmd;
        frame[2] = (byte) (args.length + 4);
        for (int i = 0; i < args.length; i++) {
            frame[i + 3] = (byte) args[i];
        }
        for (int i = 0; i < args.length + 3; i++) {
            frame[args.length + 3] ^= frame[i];
        }
        frame[args.length + 4] = 0x0A;
        try {
            mHudAction.sendHudInfo(frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } catch (RemoteException e) {
            LogHelper.e(TAG, e);
        }
    }

    public final ITPMSAction.Stub mTpmsAction = new ITPMSAction.Stub() {
        @Override
        public void queryTyreId() {
            sendTpms(CMD_TPMS_QUERY_TYRE_ID);
        }

        @Override
        public void querySettings() {
            sendTpms(CMD_TPMS_QUERY_SETTINGS);
        }

        @Override
        public void setAlarmSound(boolean enable) {
            sendTpms(CMD_TPMS_ALARM_SOUND, enable ? 1 : 0);
        }

        @Override
        public void setAlarmVibration(boolean enable) {
            sendTpms(CMD_TPMS_ALARM_VIBRATION, enable ? 1 : 0);
        }

        @Override
        public void setObdAlarmSound(boolean enable) {
            sendTpms(CMD_TPMS_OBD_ALARM_SOUND, enable ? 1 : 0);
        }

        @Override
        public void changePressureUnit(int unit) {
            sendTpms(CMD_TPMS_PRESSURE_UNIT, unit);
        }

        @Override
        public void changePressureMax(int value) {
            sendTpms(CMD_TPMS_PRESSURE_MAX, value);
        }

        @Override
        public void changePressureMin(int value) {
            sendTpms(CMD_TPMS_PRESSURE_MIN, value);
        }

        @Override
        public void changeTemperatureMax(int value) {
            sendTpms(CMD_TPMS_TEMPERATURE_MAX, value);
        }

        @Override
        public void changeTyre(ITyre oldTyre, ITyre newTyre) {
            if (oldTyre != null && newTyre != null) sendTpms(CMD_TPMS_CHANGE_TYRE, oldTyre.position, newTyre.position);
        }

        @Override
        public void autoStudyTyre(ITyre tyre) {
            if (tyre != null) sendTpms(CMD_TPMS_AUTO_STUDY, tyre.position);
        }

        @Override
        public void cancelAutoStudyTyre(ITyre tyre) {
            if (tyre != null) sendTpms(CMD_TPMS_CANCEL_STUDY, tyre.position);
        }

        @Override
        public void resetDefault() {
            sendTpms(CMD_TPMS_RESET_DEFAULT);
        }
    };

    public final IBleAction.Stub mBleAction = new IBleAction.Stub() {
        @Override
        public void setLogCallback(ILogCallback callback) {
            LogHelper.setILogCallback(callback);
        }

        @Override
        public IHudAction getHudAction() {
            return mSupportTypes.contains(SupportType.Type.HUD) ? mHudAction : null;
        }

        @Override
        public IWrcAction getWrcAction() {
            return mSupportTypes.contains(SupportType.Type.WRC) ? mWrcAction : null;
        }

        @Override
        public ITPMSAction getTpmsAction() {
            return mSupportTypes.contains(SupportType.Type.HUD) ? mTpmsAction : null;
        }

        @Override
        public void unRegister(String tag) {
            LogHelper.d(TAG, "unRegister() " + tag);
            mHudCallback = null;
            mWrcCallback = null;
            LogHelper.setILogCallback(null);
        }
    };
}
