/*
 * Keeps a sliding window of the newest bytes of an endless stream, addressed by absolute stream
 * offset. mMinIndex is the offset of the oldest byte held and mCurrentIndex the offset just past
 * the newest, so add moves the window forward and both get methods subtract mMinIndex from an
 * absolute offset. Two equal arrays take turns as storage, and mDataIndex picks the active one.
 */
package net.fennora.sytaren;

import androidx.annotation.NonNull;

import net.fennora.sytaren.utils.L;

public class RingByteCache {

    public int mSize;
    public int getSize() {
        return mSize;
    }

    public int mDataIndex;

    public byte[][] mData;

    public long mMinIndex, mCurrentIndex;

    public long getMinIndex() { return mMinIndex; }
    public long getCurrentIndex() { return mCurrentIndex; }

    public RingByteCache(int size) {
        mSize = size;
    }

    /**
     * Both arrays are created on first use, and nothing is created while mSize is zero or below.
     */
    public final void checkData() {
        if (mSize > 0 && mData == null) {
            mData = new byte[2][mSize];
        }
    }

    public void add(byte[] data) {
        add(data, data.length);
    }

    public synchronized void add(byte[] data, int size) {
        if (data == null || data.length == 0 || size == 0 || size > data.length) {
            throw new IndexOutOfBoundsException("data is invalid!");
        }
        checkData();

        long pos = mCurrentIndex - mMinIndex;
        // Resizes when the newer half of the held bytes plus the new chunk would not fit. Example:
        // size 100 rounds down to blockSize 96, so mSize becomes 384, and the held bytes are
        // copied into the same slot.
        if (pos - pos / 2 + size > mSize) {//数据大小超过空间的一半时，需要处理
            int blockSize = Math.max(size, 16);
            blockSize = blockSize & (~(0xF));
            mSize = 4 * blockSize;
            byte[][] newBuffers = new byte[2][mSize];
            if (mData != null) {
                System.arraycopy(mData[mDataIndex], 0, newBuffers[mDataIndex], 0, (int) pos);
            }

            mData = newBuffers;

            L.d("RingByteCache", "alloc new buffer " + mSize);
        }

        if (mSize - pos > size) {//数据空间依然足够存入
            System.arraycopy(data, 0, mData[mDataIndex], (int) pos, size);
        } else {//不够时，拷贝后半部分数据到新数组
            int newIndex = (mDataIndex + 1) % 2;
            int nextOffset = (int) pos / 2;
            System.arraycopy(mData[mDataIndex], nextOffset, mData[newIndex], 0, (int) pos - nextOffset);

            System.arraycopy(data, 0, mData[newIndex], (int) pos - nextOffset, size);
            mMinIndex += nextOffset;
            mDataIndex = newIndex;

            L.d("RingByteCache", "move  buffer " + nextOffset + " of " + mSize);
        }

        mCurrentIndex += size;
    }

    public byte get(int index) throws ArrayIndexOutOfBoundsException {
        if (index < mMinIndex) {
            throw new ArrayIndexOutOfBoundsException("index " + index + " <" + mMinIndex);
        }
        checkData();
        return mData[mDataIndex][(int) (index - mMinIndex)];
    }

    public void get(@NonNull byte[] dst, long offset, int size) {
        if (dst.length < size) {
            throw new ArrayIndexOutOfBoundsException("len " + size + ", > byte size:" + dst.length);
        }
        checkData();
        System.arraycopy(mData[mDataIndex], (int) (offset - mMinIndex), dst, 0, size);
    }

    public void reset() {
        mCurrentIndex = mMinIndex = 0;
        mDataIndex = 0;
    }
}
