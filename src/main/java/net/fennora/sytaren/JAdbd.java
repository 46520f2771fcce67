/*
 * Wraps the native "jadbd" library as a single shared instance. initJAdbd passes a file
 * descriptor, this object and a log path to native code and remembers the listener. onError and
 * onUuidReceived forward events to that listener on a pool thread. releaseJAdbd closes the
 * descriptor, releases the native side and drops the listener. The class also exposes a native
 * pixel-format converter.
 */
package net.fennora.sytaren;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import net.fennora.sytaren.utils.L;

public class JAdbd {
    public static final String TAG = "jadbd";
    @Nullable
    public ParcelFileDescriptor mParcelFileDescriptor;
    @Nullable
    public JAdbdListener mListener;

    @NonNull
    public final static JAdbd sJAdbd = new JAdbd();

    public static @NonNull
    JAdbd getInstance() {
        return sJAdbd;
    }

    static {
        // Throwable is caught so that a missing library is only logged and class loading does not
        // fail.
        try {
            System.loadLibrary("jadbd");
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public int initJAdbd(ParcelFileDescriptor fd, JAdbdListener listener, String logFilePath) {
        L.d(TAG, "initJAdbd() logFile:" + logFilePath + " listener:" + listener);
        try {
            mListener = listener;
            mParcelFileDescriptor = fd;
            return initAdbd(this, fd.getFd(), logFilePath);
        } catch (Exception e) {
            L.e(TAG, e);
            // On failure the listener is cleared and -1 is returned instead of the native result.
            mListener = null;
        }
        return -1;
    }

    public void releaseJAdbd() {
        L.d(TAG, "releaseJAdbd");
        try {
            if (null != mParcelFileDescriptor) {
                mParcelFileDescriptor.close();
                // Set to null so a second release does not close the descriptor again.
                mParcelFileDescriptor = null;
            }
        } catch (IOException e) {
            L.e(TAG, e);
        }

        try {
            releaseAdbd();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        mListener = null;
    }

    private native int initAdbd(JAdbd jadbd, int fd, String path);

    private native int releaseAdbd();

    public final void onError(int code, final String msg) {
        L.e(TAG, "onError() code=" + code + ", " + msg);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeImmediately(() -> {
            JAdbdListener listener = mListener;
            // A local copy protects against release() nulling the listener between the check and
            // the call, and code 0 is never forwarded.
            if (listener != null && code != 0) {
                listener.onError(code, msg);
            }
        });
    }

    public final void onUuidReceived(final String uuid) {
        L.d(TAG, "onUuidReceived() uuid=" + uuid);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeImmediately(() -> {
            JAdbdListener listener = mListener;
            if (listener != null) {
                listener.onUuidReceived(uuid);
            }
        });
    }

    public interface JAdbdListener {
        void onError(int code, String msg);

        void onUuidReceived(String uuid);
    }

    public static native int convertFormatNeon(int srcW, int srcH, int srcStride, byte[] srcBuf, int srcFmt, byte[] dstBuf, int dstFmt);

    public static native boolean checkself(int virtualKeyMode);

    public static int convertRGBFormatToYUV(int srcW, int srcH, int srcStride, byte[] srcBuf, int srcFmt, byte[] dstBuf, int dstFmt) {
        // Only the destinations JNICodec names PXL_FMT_YUV_420P (3) and PXL_FMT_YUV_420SP (4) are
        // accepted; any other value returns -1 without calling native code.
        if (dstFmt != 4 && dstFmt != 3) {
            L.e(TAG, "dstFmt is: " + dstFmt);
            return -1;
        }

        return convertFormatNeon(srcW, srcH, srcStride, srcBuf, srcFmt, dstBuf, dstFmt);
    }
}
