/*
 * Queues outgoing byte packets for BLE GATT characteristics and writes them to the connected
 * device one at a time. start launches a worker thread per characteristic that polls that
 * characteristic's queue, writes each packet and then waits up to three seconds for
 * singalWriteFinish before taking the next one. putCommand, putTransparentProtocol and
 * putVirtualCommand2 turn commands or raw bytes into packets through DataManager and append them
 * to that same per-characteristic queue. A separate, call-driven path, verifyVirtualLoopSend,
 * sends one packet from a Vector queue on each call. Both paths share the device, the GATT handle
 * and the allowPass gate, so setConnectedDevice and setBluetoothGatt must run before start, and
 * clear tears everything down.
 */
package net.fennora.sytaren.hud.protocol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fennora.sytaren.hud.protocol.inter.BleMessageCallback;
import net.fennora.sytaren.hud.protocol.utils.ByteChange;
import net.fennora.sytaren.hud.protocol.utils.ByteUtils;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

public class WriteWrapper {
    /**
     * Packets waiting to be written, one FIFO per characteristic; start creates it and that
     * characteristic's worker thread drains it in verifyLoopSend.
     */
    public final Map<BluetoothGattCharacteristic, LinkedBlockingQueue<byte[]>> mSendDataQueue = Collections.synchronizedMap(new HashMap<>());
    /**
     * Packets for the call-driven path; verifyVirtualLoopSend removes the head element on each
     * call.
     */
    public final Map<BluetoothGattCharacteristic, Vector<byte[]>> mSendVirtualDataQueue = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set true by verifyVirtualLoopSend; otherwise it changes only through its setter and is read
     * in log lines.
     */
    public final AtomicBoolean isWaitingWriteFinish = new AtomicBoolean(false);
    public final AtomicBoolean isVirtualWaitingWriteFinish = new AtomicBoolean(false);
    /**
     * Per-characteristic condition built from the matching lock in mLocks; the worker awaits it
     * after each write and singalWriteFinish signals it.
     */
    public final Map<BluetoothGattCharacteristic, Condition> mConditions = Collections.synchronizedMap(new HashMap<>());
    public final Map<BluetoothGattCharacteristic, Thread> mTask = Collections.synchronizedMap(new HashMap<>());
    /**
     * A non-null entry marks a characteristic whose worker has been started; start checks it to
     * avoid a second thread, and only clear removes it.
     */
    public final Map<BluetoothGattCharacteristic, Boolean> mTaskLoop = Collections.synchronizedMap(new HashMap<>());
    public final Map<BluetoothGattCharacteristic, Lock> mLocks = Collections.synchronizedMap(new HashMap<>());
    /**
     * 1 lets the put methods queue data, 2 makes them drop it; setAllowPass maps true and false to
     * these values and clear resets it to 1.
     */
    public int allowPass = 1;
    public BleMessageCallback mBleMessageCallback;
    /**
     * Piece size passed to ByteChange.createProtocolPackets in putVirtualCommand2, and part of the
     * logged isCallback test.
     */
    public int bleToJpetLength = 25;

    public BluetoothDevice mConnectedDevice;
    @Nullable
    public BluetoothGatt mBluetoothGatt;

    /**
     * Read only in the isCallback log line of verifyLoopSend.
     */
    public int mtu = 20;

    /**
     * A second call for the same characteristic returns at once. The lock, condition and queue are
     * registered before the thread starts, so the worker finds them on its first lookup. If
     * mConnectedDevice or mBluetoothGatt is still null, the worker returns immediately, yet the
     * mTaskLoop entry stays, so later calls do nothing until clear.
     */
    public void start(BluetoothGattCharacteristic write) {
        if (mTaskLoop.get(write) != null)
            return;

        Lock lock = new ReentrantLock();
        mLocks.put(write, lock);
        mConditions.put(write, lock.newCondition());
        mSendDataQueue.put(write, new LinkedBlockingQueue<byte[]>());
        mTaskLoop.put(write, true);

        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                verifyLoopSend(write);
            }
        });
        mTask.put(write, task);
        task.start();
    }

    public void stop(BluetoothGattCharacteristic write) {
        if (mTaskLoop.get(write) == null)
            return;
        Boolean taskLoop = mTaskLoop.get(write);
    }

    /**
     * true maps to 1 and false to 2; with 2, every put method logs and discards its input.
     */
    public void setAllowPass(boolean allowPass) {
        this.allowPass = allowPass ? 1 : 2;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Splits the command into packets through DataManager for the characteristic's write type and
     * appends them in order to its queue. The worker sends them later, so this returns without
     * waiting for any write. start must have run for this characteristic; otherwise the queue
     * lookup gives null and each add ends in the catch block.
     */
    public void putCommand(@NonNull BluetoothGattCharacteristic write, @Nullable Command command, DataManager dataManager) {
        if (mConnectedDevice == null) {
            HudProtocolLogger.e("putCommand return; because connectedDevice null");
            return;
        }
        if (allowPass == 2 ) {
            HudProtocolLogger.e("putCommand allowPass fail ");
            return;
        }
        if (command == null) {
            HudProtocolLogger.e("putCommand command == null ");
            return;
        }
        command.getCommandType();
        String hexString = ByteUtils.bytesToHexString(command.getData());

        List<byte[]> packetList = dataManager.getPacketList(command, write.getWriteType());
        LinkedBlockingQueue<byte[]> queue = mSendDataQueue.get(write);
        for (byte[] item : packetList) {
            try {
                queue.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HudProtocolLogger.d("putCommand command:" + hexString
                + ", uuid:" + write.getUuid() + ", id:" + write.getInstanceId() +
                ", isWaitingWriteFinish: " + isWaitingWriteFinish.get());

    }

    /**
     * Takes effect for the next putVirtualCommand2 call; pieces already queued keep their size.
     */
    public void setBleToJpetLength(int ble2HudSize) {
        HudProtocolLogger.d("setBleToJpetLength:" + ble2HudSize);
        this.bleToJpetLength = ble2HudSize;
    }

    public void putTransparentProtocol(@NonNull BluetoothGattCharacteristic write, @Nullable byte[] data, DataManager dataManager) {
        if (mConnectedDevice == null) {
            HudProtocolLogger.e("putVirtualCommand2 return; because connectedDevice null");
            return;
        }
        if (allowPass == 2 ) {
            HudProtocolLogger.e("putVirtualCommand2 allowPass fail ");
            return;
        }
        if (data == null) {
            HudProtocolLogger.e("putVirtualCommand2 data == null ");
            return;
        }
        // The whole input becomes one transparent command; unlike putVirtualCommand2, it is not
        // first cut by bleToJpetLength.
        Command command = CommandParser.createTransparentCommand(data);
        List<byte[]> packetList2 = dataManager.getVirtualPacketList(command, write.getWriteType());
        LinkedBlockingQueue<byte[]> queue = mSendDataQueue.get(write);
        for (byte[] item : packetList2) {
            try {
                queue.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HudProtocolLogger.d("putTransparentProtocol data size = " + data.length + ", packetList2 size = " + packetList2.size()
                + "isWaitingWriteFinish:" + isWaitingWriteFinish +
                "    data =:" + ByteUtils.bytesToHexString(data));
    }

    public void putVirtualCommand2(@NonNull BluetoothGattCharacteristic write, @Nullable byte[] data, DataManager dataManager) {
        if (mConnectedDevice == null) {
            HudProtocolLogger.e("putVirtualCommand2 return; because connectedDevice null");
            return;
        }
        if (allowPass == 2 ) {
            HudProtocolLogger.e("putVirtualCommand2 allowPass fail ");
            return;
        }
        if (data == null) {
            HudProtocolLogger.e("putVirtualCommand2 data == null ");
            return;
        }
        // Data is first cut into protocol packets sized by bleToJpetLength (25 by default). Each
        // piece is then wrapped as a virtual command and packetized again by DataManager, so one
        // input can yield many writes, all queued in input order on the same queue as putCommand.
        List<byte[]> HUD2JPET_data = ByteChange.createProtocolPackets(data, bleToJpetLength);
        LinkedBlockingQueue<byte[]> queue = mSendDataQueue.get(write);
        for (byte[] item2 : HUD2JPET_data) {
            Command command = CommandParser.createVirtualCommand(item2);
            List<byte[]> packetList = dataManager.getVirtualPacketList(command, write.getWriteType());
            for (byte[] item : packetList) {
                try {
                    queue.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        HudProtocolLogger.d("putVirtualCommand2 command:"
                + ", uuid:" + write.getUuid() + ", id:" + write.getInstanceId() +
                ", isWaitingWriteFinish: " + isWaitingWriteFinish.get());
    }

    /**
     * Body of the worker thread. The loop condition is read once from mTaskLoop, so the loop ends
     * only when mBluetoothGatt is found null, as after clear, or on an uncaught error.
     */
    @SuppressLint("MissingPermission")
    public void verifyLoopSend(@NonNull BluetoothGattCharacteristic write) {
        if (mConnectedDevice == null) {
            HudProtocolLogger.e("write return; because connectedDevice null");
            return;
        }
        if (mBluetoothGatt == null) {
            HudProtocolLogger.e("write return; because gatt null");
            return;
        }
        LinkedBlockingQueue<byte[]> queue = mSendDataQueue.get(write);
        Boolean taskLoop = mTaskLoop.get(write);
        while (taskLoop) {
            byte[] data = null;
            try {
                // A timed poll is used instead of take so the loop wakes every 100 ms and can
                // notice a nulled mBluetoothGatt even when nothing is queued.
                data = queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                HudProtocolLogger.e("InterruptedException" + e.getMessage());
                // An interrupt from clear lands here; the loop then polls again and exits at the
                // next null-gatt check.
                continue;
            }
            BluetoothGatt gatt = mBluetoothGatt;
            if (gatt == null) {
                HudProtocolLogger.e("write return; because gatt null");
                return;
            }
            if (mLocks.get(write) == null) {
                HudProtocolLogger.e("mLocks.get(characteristic) == null");
                continue;
            }
            if (data == null) {
                continue;
            }
            if (mConditions.get(write) == null) {
                HudProtocolLogger.e("mConditions.get(characteristic) == null");
                continue;
            }
            // The lock is held across the write so singalWriteFinish, which must take the same
            // lock, cannot signal before await begins. await releases it, so a completion arriving
            // right after the write is still seen.
            mLocks.get(write).lock();
            // API 33 and later use the overload that takes the value; older versions set the value
            // on the characteristic first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int ret = gatt.writeCharacteristic(write, data, write.getWriteType());
                HudProtocolLogger.d("writeCharacteristic with "
                        + Build.VERSION.SDK_INT + ", " + ret);
            } else {
                write.setValue(data);
                HudProtocolLogger.d("writeCharacteristic = "
                        + gatt.writeCharacteristic(write));
            }

            String hexString = ByteUtils.bytesToHexString(data);
            // isCallback is only logged. With mtu 20 and bleToJpetLength 25 the bound is 20, so a
            // 12-byte packet logs true and a 20-byte one logs false.
            Log.d("ble_protocol", "verifyLoopSend" + " write data = " + hexString + "isCallback:" + (data.length < Math.min(mtu, bleToJpetLength)) + "   bytes:" + data.length);
            // Wait up to 3 seconds for the write callback to signal completion
            try {
                // The result is ignored, so after three seconds with no signal the next packet is
                // written anyway.
                mConditions.get(write).await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                HudProtocolLogger.e("InterruptedException" + e.getMessage());
            } finally {
                // Checked again because clear may have emptied mLocks while this thread was
                // waiting.
                if (mLocks.get(write) != null)
                    mLocks.get(write).unlock();
            }
            // Matches against the packet's hex text. On a match, data[3] is read as a signed byte,
            // and if its magnitude exceeds 80, sendMessageEnd runs: -90 gives 90 and fires, while
            // 80 does not.
            if (hexString.contains("24,64,")) {
                byte fourthElement = data[3];
                Log.d("ble_protocol", "verifyLoopSend" + " fourthElement = " + fourthElement);
                if (mBleMessageCallback != null) {
                    int absValue = Math.abs(fourthElement);
                    if (absValue > 80) {
                        Log.d("ble_protocol", "sendMessageEnd()");
                        mBleMessageCallback.sendMessageEnd();
                    }
                }

            }
        }
    }

    /**
     * Wakes the worker that is waiting after a write on this characteristic. Does nothing before
     * start or after clear, when no lock or condition is registered. signalAll requires holding
     * the lock, hence the lock and unlock around it.
     */
    public void singalWriteFinish(BluetoothGattCharacteristic write) {
        if (mLocks.get(write) == null) {
            HudProtocolLogger.e("mLocks.get(characteristic) == null");
            return;
        }
        if (mConditions.get(write) == null) {
            HudProtocolLogger.e("mConditions.get(characteristic) == null");
            return;
        }
        mLocks.get(write).lock();
        try {
            mConditions.get(write).signalAll();
        } finally {
            mLocks.get(write).unlock();
        }
    }

    /**
     * Sends at most one packet per call from mSendVirtualDataQueue, so the queue drains only
     * through repeated calls. An empty or absent queue is treated as the end of the message:
     * sendMessageEnd fires and isVirtualWaitingWriteFinish is reset.
     */
    @SuppressLint("MissingPermission")
    public void verifyVirtualLoopSend(@NonNull BluetoothGattCharacteristic write) {
        if (mConnectedDevice == null) {
            HudProtocolLogger.e("write return; because connectedDevice null");
            return;
        }
        if (mBluetoothGatt == null) {
            HudProtocolLogger.e("write return; because gatt null");
            return;
        }
        Vector<byte[]> queue = mSendVirtualDataQueue.get(write);
        if (queue != null && !queue.isEmpty()) {
            // Sets isWaitingWriteFinish, not isVirtualWaitingWriteFinish.
            isWaitingWriteFinish.set(true);
            byte[] data = queue.remove(0);
            HudProtocolLogger.d("verifyVirtualLoopSend queue size = " + queue.size() +
                    ", write data = " + ByteUtils.bytesToHexString(data));
            if (mBluetoothGatt == null) {
                HudProtocolLogger.e("write return; because gatt null");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int ret = mBluetoothGatt.writeCharacteristic(write, data, write.getWriteType());
                HudProtocolLogger.d("writeCharacteristic2 with " + Build.VERSION.SDK_INT + ", " + ret);
            } else {
                write.setValue(data);
                boolean ret = mBluetoothGatt.writeCharacteristic(write);
                HudProtocolLogger.d("writeCharacteristic2  = " + ret);
            }
        } else {
            HudProtocolLogger.d("queue is null");
            if (mBleMessageCallback != null)
                mBleMessageCallback.sendMessageEnd();
            isVirtualWaitingWriteFinish.set(false);

        }
    }


    public void setConnectedDevice(@NonNull BluetoothDevice connectedDevice) {
        mConnectedDevice = connectedDevice;
    }

    public void setBluetoothGatt(@Nullable BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public void setIsWaitingWriteFinish(boolean is) {
        isWaitingWriteFinish.set(is);
    }

    public void setIsVirtualWaitingWriteFinish(boolean is) {
        isVirtualWaitingWriteFinish.set(is);
    }

    public boolean isVirtualWaitingWriteFinish() {
        return isVirtualWaitingWriteFinish.get();
    }

    public void setBleMessageCallback(BleMessageCallback mBleMessageCallback) {
        this.mBleMessageCallback = mBleMessageCallback;
    }

    public boolean isWaitingWriteFinish() {
        return isWaitingWriteFinish.get();
    }

    /**
     * Tears down all per-characteristic state. Workers are interrupted and, with mBluetoothGatt
     * nulled, exit after their next poll; they hold their queue reference locally, so clearing the
     * map does not stop them by itself. Afterwards start can build fresh workers because mTaskLoop
     * is empty.
     */
    public void clear() {
        mSendDataQueue.clear();
        mSendVirtualDataQueue.clear();
        for (Thread task : mTask.values()) {
            task.interrupt();
        }
        mTask.clear();
        mLocks.clear();
        mConditions.clear();
        mTaskLoop.clear();
        mBluetoothGatt = null;
        mConnectedDevice = null;
        allowPass = 1;
    }

    /**
     * Drops pending packets but leaves workers, locks and conditions in place, so later put calls
     * are still sent. The synchronized blocks follow the Collections.synchronizedMap rule that
     * iterating over its views must hold the map's monitor.
     */
    public void stopWrite() {
        synchronized (mSendDataQueue) {
            for (LinkedBlockingQueue<byte[]> queue : mSendDataQueue.values()) {
                queue.clear();
            }
        }
        synchronized (mSendVirtualDataQueue) {
            for (Vector<byte[]> queue : mSendVirtualDataQueue.values()) {
                queue.clear();
            }
        }
    }

}
