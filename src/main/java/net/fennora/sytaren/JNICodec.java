/*
 * Static front end to the native "JNICodec" encoder, with one encoder for each displayId.
 * initEncoder must run before any encode call for that display. It releases any earlier encoder,
 * records the expected YUV frame size and marks the display ready. The encode wrappers refuse
 * uninitialized displays and count successful frames, and release() frees the native encoder and
 * clears the ready mark.
 */
package net.fennora.sytaren;

import java.util.HashMap;

import net.fennora.sytaren.utils.L;

/**
 * JNI调用化简
 *
 */
public class JNICodec {
    public static String TAG = "JNICodec";
    /**
     * Becomes true only if the native library loads.
     */
    public static boolean supportJNICodec = false;
    /**
     * One counter shared by all displays; any initEncoder call resets it to 0.
     */
    public static long mIndex = 0;
    public static int mCodecType;

    /**
     * A display with no entry counts as not initialized.
     */
    public final static HashMap<Integer, Boolean> mIsInitedList = new HashMap<>();
    /**
     * Expected byte length of one YUV 4:2:0 source frame, per display.
     */
    public static HashMap<Integer, Long> mSrcYUVBufferSizeMap = new HashMap<>();

    public static final int CODEC_TYPE_NONE = 0;
    public static final int CODEC_TYPE_JPEG = 1;
    public static final int CODEC_TYPE_H264 = 2;
    public static final int CODEC_TYPE_MP4 = 4;

    // bitmap config def
    public static final int PXL_FMT_UNKNOWN = 0;
    public static final int PXL_FMT_RGBA_8888 = 1;
    public static final int PXL_FMT_BGRA_8888 = 2;
    public static final int PXL_FMT_YUV_420P = 3;
    public static final int PXL_FMT_YUV_420SP = 4;

    public static int getCodecType() {
        return mCodecType;
    }

    /**
     * Native form with separate destination size; the wrapper below passes the source size, so
     * frames are not scaled.
     */
    public native static int initEncoder(int codecType, int srcWidth, int srcHeight, int srcStride, int srcFmt, int dstWidth, int dstHeight,
                                         int fps, int bitRate, int slices, int displayId);

    private native static int encodeFrame(byte[] src, int srcLen, byte[] dst, int displayId);

    private native static int encodeYUVFrame(byte[] src, int srcLen, byte[] dst, int displayId);

    public native static void releaseEncoder(int displayId);

    static {
        try {
            System.loadLibrary("JNICodec");
            supportJNICodec = true;
        } catch (Throwable e) {
            e.printStackTrace();
            supportJNICodec = false;
        }
        L.e(TAG, "supportJNICodec:" + supportJNICodec);
    }

    public static boolean isInited(int displayId) {
        Boolean inited = mIsInitedList.get(displayId);
        return null != inited && inited;
    }

    public static synchronized int initEncoder(int codecType, int srcWidth, int srcHeight, int srcStride, int srcFmt, int fps, int bitRate, int slices, int displayId) {
        // Re-initializing a display first releases its old native encoder.
        if (isInited(displayId)) {
            releaseEncoder(displayId);
            mIsInitedList.remove(displayId);
        }

        mIndex = 0;
        mCodecType = codecType;

        // A frame rate of zero or less falls back to 25 fps.
        int tmpfps = fps <= 0 ? 25 : fps; // 处理不传帧率的情况

        L.d(TAG, "init:" + srcWidth + "," + srcHeight + "," + srcStride + "," + srcWidth + "," + srcHeight + ",slices=" + slices + ",id=" + displayId);
        // 4:2:0 takes 1.5 bytes per pixel, e.g. 1280x720 gives 921600*3/2 = 1382400 bytes.
        final long len = (srcWidth * srcHeight * 3 / 2);
        // The size is stored before native init runs, so it stays even if init fails.
        mSrcYUVBufferSizeMap.put(displayId, len);
        int ret = initEncoder(codecType, srcWidth, srcHeight, srcStride, srcFmt, srcWidth, srcHeight, tmpfps, bitRate, slices, displayId);

        // A nonzero native code is returned unchanged, and the display stays unmarked.
        if (0 != ret) {
            L.e(TAG, "initEncoder error:" + ret);
            return ret;
        }
        mIsInitedList.put(displayId, true);
        return ret;
    }

    public static synchronized int encodeYUVFrameWithCheck(byte[] src, int srcLen, byte[] dst, int displayId) {
        if (!isInited(displayId)) {
            return -1;
        }
        // A buffer whose length differs from the stored size returns -2 without encoding; -1 means
        // the display is not initialized.
        if (srcLen != mSrcYUVBufferSizeMap.get(displayId)) {
            L.e(TAG, "encodeYUVFrame:" + srcLen + " != " + mSrcYUVBufferSizeMap.get(displayId));
            return -2;
        }

        int result = encodeYUVFrame(src, srcLen, dst, displayId);
        // Only a positive result counts as an encoded frame.
        if (result > 0) {
            mIndex++;
        }
        return result;
    }

    public static synchronized int encodeFrameWithCheck(byte[] src, int srcLen, byte[] dst, int displayId) {
        if (!isInited(displayId)) {
            return -1;
        }

        // Unlike the YUV path, no length check is made here.
        int ret = encodeFrame(src, srcLen, dst, displayId);
        if (ret > 0) {
            mIndex++;
        }
        return ret;
    }

    public static void assertFrameIndex(long index) {
        // Only logs a mismatch against the shared counter; nothing is changed.
        if (index != mIndex) {
            L.e("MediaProjectService", "what the fuck!!! index(" + index + ") != mIndex(" + mIndex + ") ");
        }
    }

    public static synchronized void release(int displayId) {
        if (isInited(displayId)) {
            releaseEncoder(displayId);
            L.e(TAG, "release !" + displayId);
        }

        // Removed even if not initialized; the size entry in mSrcYUVBufferSizeMap is kept.
        mIsInitedList.remove(displayId);
    }

    public static boolean supportJNICodec() {
        return supportJNICodec;
    }

}
