/*
 * ByteArrayOutputStream that exposes its internal buffer and carries an explicit lock for callers
 * that share one stream.
 */
package net.fennora.sytaren.common.base;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 扩展ByteArrayOutputStream
 * Ble镜像中会复用ByteArrayOutputStream
 * 添加lock unlock方法 对ByteArrayOutputStream加锁
 * 添加getRawByteArray方法 获取ByteArrayOutputStream底层存储数组
 */
public class ByteArrayOutputStreamExt extends ByteArrayOutputStream {
    public Lock mLock = new ReentrantLock();
    public ByteArrayOutputStreamExt(int size) {
        super(size);
    }

    /**
     * @return buf.length 最小缓冲值
     */
    public int getMinCapacity() {
        return buf.length;
    }

    /**
     * 获取底层byte数组
     * @return 底层byte[]
     */
    public byte[] getRawByteArray() {
        // Returns the live buffer, not a copy; only the first size() bytes hold written data, and
        // a later write may swap in a larger array.
        return buf;
    }
    /**
     * 需要加锁的的流操作
     */
    public void lock() {
        // Each lock call must be matched by an unlock on the same thread; the lock is reentrant.
        mLock.lock();
    }
    public void unlock() {
        mLock.unlock();
    }
}
