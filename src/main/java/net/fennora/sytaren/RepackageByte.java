/*
 * Cuts a stream of byte chunks into packages of fixed size and hands each full package to the
 * subclass. Bytes left over are cached until later appends complete the package.
 */
package net.fennora.sytaren;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class RepackageByte {
    final protected int onePackageSize;
    final public ByteBuffer mCarMicRecordCache;

    public RepackageByte(int onePackageSize) {
        this.onePackageSize = onePackageSize;
        mCarMicRecordCache = ByteBuffer.allocate(onePackageSize);
    }

    public void appendData(byte[] buffer, int start, int len) {
        if (buffer == null || len <= 0) {
            return;
        }
        int offset = start;
        // emit every completed package, keep the remainder cached
        while (mCarMicRecordCache.position() + len >= onePackageSize) {
            // With a package size of 4, 1 byte cached and 10 appended, the loop first emits after
            // adding 3 bytes, then after 4 more, and the last 3 bytes stay cached.
            int appendLen = onePackageSize - mCarMicRecordCache.position();
            mCarMicRecordCache.put(buffer, offset, appendLen);
            offset += appendLen;
            len -= appendLen;
            ((Buffer) mCarMicRecordCache).rewind();
            // The subclass receives the cache's backing array itself, which the next package
            // overwrites, so a subclass that keeps the data must copy it.
            onOnePackageFinished(mCarMicRecordCache.array());
            ((Buffer) mCarMicRecordCache).rewind();
        }
        if (len > 0) {
            mCarMicRecordCache.put(buffer, offset, len);
        }
    }

    public abstract void onOnePackageFinished(byte[] data);
}
