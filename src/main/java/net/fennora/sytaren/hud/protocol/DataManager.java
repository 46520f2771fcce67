/*
 * Splits outgoing bytes into BLE-sized chunks and reassembles incoming notification bytes for one
 * GATT characteristic into frames. onReceive posts each incoming chunk to a per-characteristic
 * HandlerThread. There, putCacheBuffer appends the chunk to mReceiveCache and readCommand pulls
 * out complete, checksum-valid frames. Each frame goes through onReceiveCommand to the registered
 * Callback. mtu and bleToJpetLength bound the chunk sizes of the three split methods. release sets
 * isReleased so later onReceive calls are dropped, then stops the reader thread.
 */
package net.fennora.sytaren.hud.protocol;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.hud.protocol.utils.BleBase64Encoder;
import net.fennora.sytaren.hud.protocol.utils.ByteUtils;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

/**
 * 用于装载当前Characteristic的所有业务代码
 */
@SuppressWarnings("all")
class DataManager {
    // ble数据缓存
    @NonNull
    public ByteBuffer mReceiveCache = ByteBuffer.allocate(0);

    @Nullable
    public Callback callback;
    @NonNull
    public final BluetoothGattCharacteristic characteristic;
    /**
     * Default 23 is the minimum BLE ATT MTU; each write carries at most mtu - 3 payload bytes,
     * because the ATT write header takes 3 bytes.
     */
    public int mtu = 23;
    /**
     * A second cap used only by getPacketList, which takes the smaller of this and mtu.
     */
    public int bleToJpetLength = 256;
    // 资源释放锁
    public final AtomicBoolean isReleased = new AtomicBoolean(false);

    /**
     * When true, frame data is Base64-decoded with BleBase64Encoder before the callback receives
     * it.
     */
    public boolean needDecode = false;

    // 队列线程
    public @Nullable HandlerThread mHandleThread;
    public @Nullable Handler mHandler;

    /**
     * Starts a dedicated looper thread named after the characteristic UUID, so chunks for this
     * characteristic are parsed one at a time, in arrival order, off the caller's thread.
     */
    public DataManager(@NonNull BluetoothGattCharacteristic characteristic) {
        // 初始化信息
        this.characteristic = characteristic;
        // 初始化读队列
        mHandleThread = new HandlerThread("BleReader-" + characteristic.getUuid());
        mHandleThread.start();
        mHandler = new Handler(mHandleThread.getLooper());
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
        HudProtocolLogger.d("setMtu() mtu:" + mtu);
    }

    public void setBleToJpetLength(int length) {
        this.bleToJpetLength = length;
        HudProtocolLogger.d("setBleToJpetLength() length:" + length);
    }

    /**
     * isReleased is set first so onReceive stops queueing work; quitting the looper and clearing
     * the handler drop any parse tasks not yet run.
     */
    public void release() {
        isReleased.set(true);
        mReceiveCache.clear();
        if (mHandleThread != null) {
            mHandleThread.quit();
            mHandleThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Chunks command data for writing, and emType 4 reserves 9 more bytes per chunk. Example: with
     * mtu 185 and bleToJpetLength 256 the cap is min(256, 185) - 3 = 182, so 400 bytes become
     * chunks of 182, 182 and 36. Empty data gives an empty list.
     */
    public synchronized List<byte[]> getPacketList(@NonNull Command command, int emType) {
        List<byte[]> packetLists = new ArrayList<>();
        byte[] data = command.getData();
        int remainLength;
        if (emType != 4) {//透传数据的最大有效长度=MTU-3
            remainLength = Math.min(bleToJpetLength, mtu) - 3;
        } else {
            remainLength = Math.min(bleToJpetLength, mtu) - 3 - 9;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        while (byteBuffer.remaining() > 0) {
            int length = byteBuffer.remaining();
            if (length >= remainLength) {
                length = remainLength;
            }
            byte[] buffer = new byte[length];
            byteBuffer.get(buffer, 0, length);
            packetLists.add(buffer);
        }
        return packetLists;
    }

    /**
     * Same chunking as getPacketList but bounded by mtu alone, ignoring bleToJpetLength; with the
     * default mtu 23 and emType 4, each chunk is 23 - 3 - 9 = 11 bytes.
     */
    public synchronized List<byte[]> getVirtualPacketList(@NonNull Command command, int emType) {
        List<byte[]> packetLists = new ArrayList<>();
        byte[] data = command.getData();
        int remainLength;
        if (emType != 4) {//透传数据的最大有效长度=MTU-3
            remainLength = mtu - 3;
        } else {
            remainLength = mtu - 3 - 9;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        while (byteBuffer.remaining() > 0) {
            int length = byteBuffer.remaining();
            if (length >= remainLength) {
                length = remainLength;
            }

            byte[] buffer = new byte[length];
            byteBuffer.get(buffer, 0, length);
            packetLists.add(buffer);
        }
        return packetLists;
    }

    /**
     * Takes raw bytes instead of a Command and chunks them by mtu alone, as getVirtualPacketList
     * does.
     */
    public synchronized List<byte[]> getTransparentPacketList(@NonNull byte[] data, int emType) {
        List<byte[]> packetLists = new ArrayList<>();
        int remainLength;
        if (emType != 4) {//透传数据的最大有效长度=MTU-3
            remainLength = mtu - 3;
        } else {
            remainLength = mtu - 3 - 9;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        while (byteBuffer.remaining() > 0) {
            int length = byteBuffer.remaining();
            if (length >= remainLength) {
                length = remainLength;
            }
            byte[] buffer = new byte[length];
            byteBuffer.get(buffer, 0, length);
            packetLists.add(buffer);
        }
        return packetLists;
    }

    /**
     * Runs on the BLE callback thread and only queues work, so the cache is touched only on the
     * reader thread. mHandler is copied to a local so a later null from release cannot affect this
     * call.
     */
    public synchronized void onReceive(byte[] bytes) {
        Log.d("ble_protocol", "onReceive : characteristic data " + ByteUtils.toHexString(bytes));
        if (isReleased.get()) return;

        Handler handler = mHandler;
        if (handler != null) {
            // 将本次数据加入读队列
            handler.post(() -> {
                putCacheBuffer(bytes);
                readCommand();
            });
        }
    }

    /**
     * The cache is kept in write mode: bytes [0, position) are held. A chunk that starts with
     * Command.HEAD drops any partial frame and starts a new one. If the chunk does not fit, the
     * buffer is replaced by one sized exactly old plus new bytes. Example: position 10 in capacity
     * 12 with a 20-byte chunk reallocates to 30 bytes.
     */
    public final void putCacheBuffer(byte[] bytes) {
        if (bytes.length > 0 && bytes[0] == Command.HEAD) {
            mReceiveCache.clear();
            HudProtocolLogger.d("clear cache with new head");
        }

        // 若长度不足, 可将之前的数据提取后重新放入本次的数据
        int capacity = mReceiveCache.capacity();
        int position = mReceiveCache.position();
        if (bytes.length > (capacity - position)) {
            // 先将之前的数据读取
            byte[] bytes_old = new byte[position];
            mReceiveCache.position(0);
            mReceiveCache.get(bytes_old, 0, bytes_old.length);
            // 新建Buffer, 并把原有的数据放入
            mReceiveCache = ByteBuffer.allocate(bytes.length + bytes_old.length);
            // 然后再存入旧数据, ByteBuffer会自动将Position指到下一个插入点
            mReceiveCache.put(bytes_old, 0, bytes_old.length);
        }
        // 将本次数据存入
        mReceiveCache.put(bytes);
    }

    /**
     * Frame layout is head, type, length, data, verify, foot. The length byte excludes the foot,
     * so a whole frame is command_length + 1 bytes. For example, length 6 means 2 data bytes and 7
     * bytes in total. Frames are read one after another while the cache holds whole ones.
     */
    public final void readCommand() {
        // position is the count of held bytes; fewer than 3 cannot reveal head, type and length.
        int position_new = mReceiveCache.position();
        // 数据不足以读取头、类型和长度, 等待下次
        if (position_new < 3) return;
        // 从头开始读数据
        mReceiveCache.position(0);

        byte head = mReceiveCache.get();
        HudProtocolLogger.e("head:0x" + Integer.toHexString(head) + ", position:" + position_new);
        // 检查头是否正确
        if (head == Command.HEAD) {
            byte type = mReceiveCache.get();
            int command_length = Command.checkByte(mReceiveCache.get());
            // 若当前长度>数据长度, 说明缓存可能有了一个整包
            if (command_length >= 4 && position_new >= (command_length + 1)) {
                byte[] data = new byte[command_length - 4];
                if (data.length > 0) {
                    // 可以读数据了, 读后Position将直接指向校验的位置
                    mReceiveCache.get(data, 0, data.length);
                }
                // 获取校验值
                byte ver = mReceiveCache.get();
                // 校验和
                byte ver_data = Command.getVerify(head, type, command_length, data);
                // On a checksum mismatch the bytes stay cached and parsing stops, until a chunk
                // starting with HEAD clears the cache.
                if (ver == ver_data) {
                    byte foot = mReceiveCache.get();
                    // 再检查下尾巴
                    if (foot == Command.END) {
                        // The consumed frame is dropped before dispatch, so the callback runs
                        // against a cache that no longer holds it; bytes after it stay cached and
                        // a frame among them is read next.
                        mReceiveCache.limit(position_new);
                        // limit(position_new) bounds compact to the held bytes; compact then moves
                        // the unread tail to index 0 and leaves position at its length, back in
                        // write mode.
                        mReceiveCache.compact();
                        onReceiveCommand(head, type, command_length, data, ver, foot);
                        // Recursion handles several frames in one cache; it stops when fewer than
                        // 3 bytes remain or the next frame is incomplete or invalid.
                        readCommand();
                        return;
                    }
                } else {
                    HudProtocolLogger.e("verify:" + ver + ", ver:" + ver_data);
                }
            }
        }
        // 数据不完整或错误, 恢复当前已写入的位置, 等待下次
        mReceiveCache.position(position_new);
    }

    /**
     * Logs the frame, leaving out data when it is empty, and passes only type and data to the
     * callback. The type byte widens to int with sign extension, so values 0x80 and above arrive
     * negative.
     */
    public final void onReceiveCommand(byte head, byte type, int length, byte[] data, byte ver, byte foot) {
        if (data.length > 0) {
            HudProtocolLogger.d(String.format("onReceiveCommand() 0x [%s,%s,%s,%s,%s,%s]", ByteUtils.toHexString(head), ByteUtils.toHexString(type), ByteUtils.toHexString(length), ByteUtils.toHexString(data), ByteUtils.toHexString(ver), ByteUtils.toHexString(foot)));
        } else {
            HudProtocolLogger.d(String.format("onReceiveCommand() 0x [%s,%s,%s,%s,%s]", ByteUtils.toHexString(head), ByteUtils.toHexString(type), ByteUtils.toHexString(length), ByteUtils.toHexString(ver), ByteUtils.toHexString(foot)));
        }

        // 回调
        if (callback != null) {
            // 如果需要转base64解码
            byte[] receivedData = needDecode ? BleBase64Encoder.decode(data) : data;
            // 回调数据
            callback.onReceiveCommand(characteristic, type, receivedData);
        }
    }

    // -------------------------------------------------------------------------------------
    // 回调
    // -------------------------------------------------------------------------------------
    public interface Callback {
        void onReceiveCommand(@NonNull BluetoothGattCharacteristic characteristic, int cmd, @NonNull byte[] data);
    }

    /**
     * Two managers are equal when their characteristics share a UUID, so hash-based collections
     * treat two instances for the same UUID as one; hashCode uses the same UUID.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataManager that = (DataManager) o;
        return characteristic.getUuid().equals(that.characteristic.getUuid());
    }

    @Override
    public int hashCode() {
        return Objects.hash(characteristic.getUuid());
    }
}
