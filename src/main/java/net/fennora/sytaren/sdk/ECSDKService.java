/*
 * Process-wide singleton that holds the state shared by DataService's binder and the host: client
 * callbacks by package, car display info, the ServiceListener, and a capture surface. The host
 * calls init and setCarInfo, then initImageReader builds an RGBA reader sized to the virtual
 * display and sends its surface to every client. Clients draw into that surface, and
 * onImageAvailable, running on a background "screenshot" thread, forwards each frame to the
 * listener only when showThirdAppImageToCar allows it. Audio goes the other way: sendAudioData
 * copies each chunk into shared memory for clients that ask for it.
 */
package net.fennora.sytaren.sdk;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.OsConstants;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.utils.L;

public class ECSDKService implements ImageReader.OnImageAvailableListener {
    /**
     * Set once by getInstance and reused after that.
     */
    public static ECSDKService mInstance;
    /**
     * Keyed by client package name. setAIDLCallback stores null callbacks too, which is why every
     * loop below skips null values.
     */
    public final @NonNull Map<String, IDataCallback> mCallbackMap = new HashMap<>();
    public @Nullable ImageReader mImageReader;
    public @Nullable Surface mSurface;
    public @Nullable CarInfo mCarInfo;
    public @Nullable ServiceListener mListener;

    public Handler backgroundHandler;
    public String mCurrentPackageName;
    public boolean mIsConnecting;

    public static ECSDKService getInstance() {
        if (mInstance == null) {
            synchronized (ECSDKService.class) {
                if (mInstance == null) {
                    mInstance = new ECSDKService();
                }
            }
        }
        return mInstance;
    }

    /**
     * True only when the bridge reports this is not an SDK build. The capture methods check it,
     * but the audio path does not.
     */
    public final boolean enabled() {
        return !BuildConfigBridge.getImpl().isSdk();
    }

    public void setCarInfo(CarInfo carInfo) {
        mCarInfo = carInfo;
    }

    public @Nullable CarInfo getCarInfo() {
        return mCarInfo;
    }

    public void init(ServiceListener listener) {
        mListener = listener;
    }

    public @Nullable
    ServiceListener getServiceListener() {
        return mListener;
    }

    public void setAIDLCallback(String packageName, IDataCallback callback) {
        mCallbackMap.put(packageName, callback);
    }

    @NonNull
    public Map<String, IDataCallback> getAIDLCallback() {
        return mCallbackMap;
    }

    public void setCurrentPackageName(String packageName) {
        mCurrentPackageName = packageName;
    }

    public String getCurrentPackageName() {
        return mCurrentPackageName;
    }

    public void setAppStatus(String packageName, boolean isForeground) {
        L.i("ECSDKService", "setAppStatus:" + packageName + ", foreground is:" + isForeground);
    }

    public void setPresentationStatus(String packageName, boolean isShow) {
        L.i("ECSDKService", "setPresentationStatus:" + packageName + ", show is:" + isShow);
    }

    /**
     * Asks only the current package's callback. It returns false when there is no current package,
     * no callback or a remote failure. A DeadObjectException also drops that callback so later
     * frames skip it; other RemoteExceptions leave it registered.
     */
    public final boolean isPresentationShow() {
        if(TextUtils.isEmpty(mCurrentPackageName)) {
            return false;
        }

        try {
            IDataCallback callback =  mCallbackMap.get(mCurrentPackageName);
            if(callback != null) {
                return callback.isPresentationShow();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if(e instanceof DeadObjectException) {
                L.i("ECSDKService", "client:" + mCurrentPackageName + " is died");
                mCallbackMap.remove(mCurrentPackageName);
            }
        }
        return false;
    }

    /**
     * Decides per frame whether client content goes to the car. It says no when disabled, when the
     * listener is neutral, or when the current package is the listener's own package. Otherwise
     * the current client's answer decides; with no listener, that answer is all that counts.
     */
    public boolean showThirdAppImageToCar() {
        if(!enabled()) {
            return false;
        }

        if(mListener != null) {
            if(mListener.isNeutral()) {
                return false;
            }
            if (TextUtils.equals(getCurrentPackageName(), mListener.getPackageName())) {
                return false;
            }
        }

        return isPresentationShow();
    }

    /**
     * One buffer per process: every client is handed the same region, rewritten with the same
     * chunk before each send.
     */
    public MemoryFile mMemoryFile;
    public ParcelFileDescriptor dup;
    public SharedMemory mSharedMemory;

    public void sendAudioData(byte[] audio) {
        if (audio == null) {
            return;
        }

        try {
            // An exception from isReceiveAudioData, or from either send call, ends the loop, so
            // clients later in the map get nothing for that chunk.
            for(IDataCallback callback : mCallbackMap.values()) {
                if (callback != null && callback.isReceiveAudioData()) {
                    // SharedMemory exists from API 27 (O_MR1); older devices fall back to
                    // MemoryFile.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        sendSharedMemory(callback, audio);
                    } else {
                        sendMemoryFile(callback, audio);
                    }
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public final void sendSharedMemory(IDataCallback callback, byte[] audio) {
        try {
            // The region only grows. For example, a 4096-byte chunk followed by a 2048-byte chunk
            // reuses the 4096-byte region, while a 5000-byte chunk replaces it with a 5000-byte
            // one.
            if (mSharedMemory != null && mSharedMemory.getSize() < audio.length) {
                mSharedMemory.close();
                mSharedMemory = null;
            }
            if (mSharedMemory == null) {
                mSharedMemory = SharedMemory.create("EC_SDK_AUDIO_DATA", audio.length);
                mSharedMemory.setProtect(OsConstants.PROT_READ | OsConstants.PROT_WRITE);
            }

            // Each mapping starts at position 0, so the chunk is written from the start of the
            // region.
            mSharedMemory.mapReadWrite().put(audio);
            callback.sendSharedMemory(mSharedMemory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same reuse on older APIs. The file and its duplicated descriptor are made once and made again
     * when a chunk does not fit. The length passed tells the client how many bytes are valid.
     */
    public final void sendMemoryFile(IDataCallback callback, byte[] audio) {
        try {
            // The old file and its duplicated descriptor go together because the descriptor refers
            // to the old file. dup is cleared before close, so if close throws, the next call
            // rebuilds both.
            if (mMemoryFile != null && mMemoryFile.length() < audio.length) {
                mMemoryFile.close();
                mMemoryFile = null;
                if (dup != null) {
                    ParcelFileDescriptor old = dup;
                    dup = null;
                    old.close();
                }
            }
            if(mMemoryFile == null) {
                L.i("ECSDKService", "mMemoryFile is null, create new object");
                mMemoryFile = new MemoryFile("EC_SDK_AUDIO_DATA", audio.length);
                // MemoryFile.getFileDescriptor is hidden, so it is reached by reflection
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor fd = (FileDescriptor) method.invoke(mMemoryFile);
                L.i("ECSDKService", "fd:" + fd);
                // The duplicate is a separate descriptor owned here; it is closed on regrow or in
                // release, not on every send.
                dup = ParcelFileDescriptor.dup(fd);
            } else {
                L.i("ECSDKService", "mMemoryFile is not null");
            }
            // Copies the whole chunk to offset 0 of the file.
            mMemoryFile.writeBytes(audio, 0, 0, audio.length);
            if(dup == null) {
                L.w("ECSDKService", "dup is null");
            } else {
                callback.sendMemoryFile(dup, audio.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees both audio paths and forgets every client. The image reader, listener and handler
     * thread are left as they are.
     */
    public void release() {
        if(mMemoryFile != null) {
            mMemoryFile.close();
            mMemoryFile = null;
        }

        if(dup != null) {
            try {
                dup.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dup = null;
        }

        if(mSharedMemory != null) {
            mSharedMemory.close();
            mSharedMemory = null;
        }

        mCallbackMap.clear();
    }


    @SuppressLint("WrongConstant")
    public synchronized void initImageReader() {
        if(!enabled()) {
            return;
        }

        if (mListener != null && mListener.isNeutral()) {
            return;
        }

        if (mCarInfo == null) {
            L.e("ECSDKService", "mCarInfo is null");
            return;
        }

        if (mImageReader != null) {
            L.i("ECSDKService", "third app ImageReader is created:" + mImageReader);
            return;
        }

        L.d("ECSDKService", "create third app ImageReader:" + mCarInfo);
        // At most two images are held; each must be closed before another can be acquired.
        mImageReader = ImageReader.newInstance(mCarInfo.getVirtualDisplayWidth(), mCarInfo.getVirtualDisplayHeight(), PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(this, getBackgroundHandler());
        mSurface = mImageReader.getSurface();
        // Sent after mSurface is assigned, so clients receive the new surface rather than null.
        sendCaptureConfig();
    }

    public final void sendCaptureConfig() {
        if(!enabled()) {
            return;
        }

        if (mCarInfo == null) {
            L.e("ECSDKService", "mCarInfo is null");
            return;
        }
        try {
            // A RemoteException from one client stops the broadcast for the clients after it.
            for (IDataCallback callback : mCallbackMap.values()) {
                if (callback != null) {
                    callback.sendCaptureConfig(mCarInfo.getVirtualDisplayWidth(), mCarInfo.getVirtualDisplayHeight(), mSurface);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public synchronized void releaseImageReader() {
        if(!enabled()) {
            return;
        }

        try {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Exception ex) {
            L.e("ECSDKService", ex);
        }

        mSurface = null;
        // Clearing car info means setCarInfo must run again before initImageReader builds a new
        // reader or setCallback replays any config.
        mCarInfo = null;
    }

    public @Nullable
    Surface getSurface() {
        return mSurface;
    }


    /**
     * The thread is created once and reused by every later reader. Its only caller here is
     * initImageReader, which holds the lock.
     */
    public final Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread backgroundThread = new HandlerThread("screenshot",
                    Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    public void setConnectStatus(boolean isConnecting) {
        // Stored before notifying, so a client that registers later still gets this value through
        // the setCallback replay.
        mIsConnecting = isConnecting;
        try {
            for (IDataCallback callback : mCallbackMap.values()) {
                if (callback != null) {
                    callback.onConnectStatusChange(isConnecting);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }

    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireNextImage();
            if(showThirdAppImageToCar()) {
                int width = image.getWidth();
                int height = image.getHeight();
                L.v("ECSDKService", "width:" + width + ",height:" + height);
                final Image.Plane[] planes = image.getPlanes();
                // RGBA_8888 is packed into a single plane, so plane 0 holds all the pixels.
                final ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                // padding bytes at the end of each row
                int stride = planes[0].getRowStride() - pixelStride * width;
                if (mListener != null) {
                    // The buffer is valid only until image.close runs in finally, so the listener
                    // must use or copy it during this call.
                    mListener.sendImage(buffer, width, height, stride, pixelStride);
                } else {
                    L.w("ECSDKService", "listener is null");
                }
            } else {
                L.d("ECSDKService", "skip current image");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Implemented by the host and installed through init. isNeutral gates binding, capture setup
     * and frame forwarding. getPackageName is compared with the current package to hold back
     * frames while the host itself is in front. The audio methods relay audio that clients push,
     * and postInvalidate runs when a presentation is hidden.
     */
    public interface ServiceListener {
        String getPackageName();
        boolean isAppRunningOnTop();
        boolean isNeutral();
        void sendImage(ByteBuffer buffer, int width, int height, int stride, int pixelStride);
        void start(int sampleRate, int channelConfig, int audioFormat);
        void process(byte[] data, int size);
        void stop();
        void startCarMICRecord(boolean start);
        void postInvalidate();
    }
}
