/*
 * Captures frames from a system virtual display through an ImageReader and hands each frame's RGBA
 * pixel buffer to the projection service's encoding data for mDisplayId. initSystemVirtualDisplay
 * sizes the reader from the capture config or the mirror size, picks a bucketed dpi, publishes the
 * reader's surface to ECSDKService through a CarInfo, and posts the display-create runnable.
 * Frames then arrive in onImageAvailable on the image reader thread. release sets the quit flag,
 * which stops frame handling until the next init clears it. Media projection permission is
 * requested through the service's outer listener, with an atomic flag guarding against overlapping
 * requests.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.sdk.CarInfo;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCForRV;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

public class RomSystemImageAvailableListener implements IImageAvailableListener {

    /**
     * Projection service singleton, taken once at class load and used by every method for encoding
     * data, capture config and projection state.
     */
    public static final MediaProjectService sInstance = MediaProjectService.getInstance();
    public PXCForRV mPxcForRV;
    public PXCForCar mPxcForCar;
    @Nullable
    public onImageBitmapAvailableListener mImageBitmapAvailableListener;
    /**
     * Display id that keys the encoding data, capture config, codec and orientation lookups;
     * starts at 0.
     */
    public int mDisplayId = 0;
    public ImageReader mSystemImageReader;

    public void setOnImageBitmapAvailableListener(onImageBitmapAvailableListener imageBitmapAvailableListener) {
        this.mImageBitmapAvailableListener = imageBitmapAvailableListener;
    }

    @Nullable
    public Integer mOrientation = null;
    public CarInfo mSystemCarInfo;
    public static final String TAG = RomSystemImageAvailableListener.class.getSimpleName();
    public final @NonNull Point mSize = new Point();
    public static RomSystemImageAvailableListener sImageInstances;
    /**
     * True while a media projection request is outstanding; set before the request is issued and
     * cleared in its callback.
     */
    public final @NonNull AtomicBoolean mRequestMediaProjectPermissionCalled = new AtomicBoolean(false);
    /**
     * Static and shared: WAITING while a request is outstanding, then GRANT or CANCEL from the
     * callback; release turns CANCEL back into null.
     */
    public static PermissionStatus mPermissionStatus;
    /**
     * Set by release and cleared at the end of initSystemVirtualDisplay; while set, incoming
     * frames are dropped.
     */
    public final @NonNull AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Main-looper handler that runs the display-create runnable and anything passed to postHandle.
     */
    public final @NonNull Handler mHandler = new Handler(Looper.getMainLooper());
    public boolean startServiced = false;
    public boolean startApp = false;
    public int TipsPositionY;
    public Runnable mOnDisplayCreateRunnable;

    public boolean isStartServiced() {
        return startServiced;
    }

    public int getTipsPositionY() {
        return TipsPositionY;
    }

    public void setStartServiced(boolean startServiced) {
        this.startServiced = startServiced;
    }

    public RomSystemImageAvailableListener() {
        mPxcForRV = PXCService.getInstance(MainApplication.getInstance()).getPXCForRV();
        mPxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
    }

    @Override
    public PermissionStatus getPermission() {
        // Reports GRANT only when the system virtual display can be used; otherwise WAITING,
        // whatever mPermissionStatus holds.
        if (sInstance.canUseSystemVirtualDisplay()) {
            return PermissionStatus.GRANT;
        } else {
            return PermissionStatus.WAITING;
        }
    }

    @Override
    public void requestPermission() {
        if (mRequestMediaProjectPermissionCalled.get()) {
            L.d(TAG, "mRequestMediaProjectPermissionCalled!!");
            return;
        }
        IMediaProjectionListener outListener = sInstance.mOutListener;
        if (outListener == null) {
            L.d(TAG, "mActivityLifecycle is null!!");
            return;
        }
        // No request is made while the outer listener is in the foreground in split-screen mode.
        if (outListener.isOnForeground() && outListener.isSplitScreenType()) {
            L.e(TAG, "mirror type is covering!");
            return;
        }
        // The flag is raised before the request so a call made while the callback is pending
        // returns early.
        mRequestMediaProjectPermissionCalled.set(true);
        mPermissionStatus = PermissionStatus.WAITING;
        L.d(TAG, "mRequestMediaProjectPermissionCalled.set(true)");
        sInstance.mOutListener.requestMediaProjection((result, code) -> {
            L.d(TAG, "startMediaProjectionService result :" + result + " code:" + code);
            // A null result counts as cancelled and any non-null result as granted; clearing the
            // flag afterwards allows a new request.
            if (result == null) {
                mPermissionStatus = PermissionStatus.CANCEL;
            } else {
                mPermissionStatus = PermissionStatus.GRANT;
            }
            mRequestMediaProjectPermissionCalled.set(false);
        });
    }

    @Nullable
    @Override
    public Integer getOrientation() {
        return mOrientation;
    }

    @Override
    public void setOrientation(@Nullable Integer orientation) {
        this.mOrientation = orientation;
    }

    @Override
    public void setSize(@NonNull Point size) {
        // Copies into the existing Point, so getSize always returns the same object, and a caller
        // that changes it changes this listener's size.
        this.mSize.set(size.x, size.y);
    }

    @Override
    public @NonNull Point getSize() {
        return mSize;
    }

    public boolean isQuit() {
        return mQuit.get();
    }

    public static synchronized @NonNull RomSystemImageAvailableListener getInstance() {
        if (sImageInstances == null) sImageInstances = new RomSystemImageAvailableListener();
        return sImageInstances;
    }

    /**
     * Synchronized with init and release, so a frame is never handled while the reader is being
     * replaced or closed; frames from any reader other than the current one are ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // if reader not equal OnImageAvailableListener set, there must be a mistake
        if (reader != mSystemImageReader) {
            L.i(TAG, "ImageListener::onImageAvailable reader != mImageReader");
            return;
        }

        if (reader == null) {
            L.e(TAG, "image reader is null!");
            return;
        }

        Image image;
        try {
            // acquireLatestImage drops older queued frames; if it throws, the service's stream is
            // stopped and its socket closed.
            image = reader.acquireLatestImage();
        } catch (Throwable e) {
            L.e(TAG, e);
            sInstance.stopAndCloseSocket();
            return;
        }
        if (image != null) {
            try {
                if (mQuit.get()) {
                    L.i(TAG, "mQuit is true!");
                    return;
                }
                // The reader is created as RGBA_8888, which has a single plane.
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                if (buffer == null) {
                    L.i(TAG, "buffer is null!");
                    return;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                int pixelStride = plane.getPixelStride();
                int rowStride = plane.getRowStride();
                // Bytes of padding at the end of each row, e.g. width 1280, pixelStride 4 and
                // rowStride 5184 give 5184 − 5120 = 64.
                int rowPadding = rowStride - pixelStride * width;
                // Checked after reading the frame geometry but before encoding; the finally block
                // still closes the image on a skip.
                int skipReason = skipThisImage();
                if (skipReason > 0) {
                    L.d(TAG, "skip this img, " + skipReason);
                    return;
                }
                // The buffer belongs to the image, which is closed in the finally block right
                // after this call returns.
                sInstance.getEncodingData(mDisplayId).setImage(null, buffer, width,
                        height, rowPadding, pixelStride,
                        HardCodec.getInstance(mDisplayId).tryGetColorIndex(sInstance.isUseSoftEncode()),
                        false, mDisplayId, "system");
            } catch (Throwable th) {
                L.e(TAG, th);
            } finally {
                // Closing returns the slot to the reader; with maxImages of 2, unclosed images
                // would stop further acquisition.
                if (null != image) {
                    try {
                        image.close();
                    } catch (Throwable e) {
                        L.e(TAG, e);
                    }
                }
            }
        } else {
            L.i(TAG, "image == null!");
        }
    }

    /**
     * Returns a nonzero code when the frame should not be encoded, 0 when it should. Order
     * matters: third-app presentation and true mirror mode are tested first, and once encoding
     * data exists for the display the remaining foreground, screen, quit and overlay tests are not
     * reached.
     */
    private int skipThisImage() {
        if (ECSDKService.getInstance().showThirdAppImageToCar()) {
            L.i(TAG, "third app presentation is show");
            return 0x40;
        }

        if (sInstance.isTrueMirror()) {
            return 0x1;
        }

        if (sInstance.getEncodingData(mDisplayId) != null) {
            return 0;
        }

        IMediaProjectionListener outListener = sInstance.mOutListener;
        // Skips while the outer listener is in the foreground, unless the car side is a DA
        // product.
        if (outListener != null && outListener.isOnForeground() && !mPxcForCar.isDAProduct()) {
            return 0x2;
        }
        // Skips when the screen is off or locked and the system virtual display is unusable.
        if (ScreenBrightnessUtils.isScreenOffOrLocked() && !sInstance.canUseSystemVirtualDisplay()) {
            return 0x4;
        }
        if (mQuit.get()) {
            L.e(TAG, "quit !");
            return 0x8;
        }
        int imageOverlay = sInstance.getCurrentOverlayType();
        if (imageOverlay > 0) {
            L.e(TAG, "Image Cover !");
            return 0x10;
        }

        return 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public synchronized int initVirtualDisplay() {
        return initSystemVirtualDisplay();
    }

    @Override
    public synchronized void release() {
        try {
            mQuit.set(true);
            try {
                // The reader is kept while the car connection is still connecting, so the next
                // init can reuse it when the size matches.
                if (mSystemImageReader != null && !mPxcForCar.isConnecting()) {
                    mSystemImageReader.close();
                    mSystemImageReader = null;
                }
            } catch (Throwable e){
                L.e(TAG, e);
            }
            // The release runnable and the startApp reset apply only when the system virtual
            // display is in use.
            if (sInstance.canUseSystemVirtualDisplay()) {
                if (mOnReleaseRunnable != null) {
                    mOnReleaseRunnable.run();
                }
                startApp = false;
            }
        } catch (Throwable throwable) {
            L.e(TAG, throwable);
        }
        // A cancelled outcome is forgotten on release; GRANT and WAITING are kept.
        if (mPermissionStatus == PermissionStatus.CANCEL) {
            mPermissionStatus = null;
        }
        TipsPositionY = 0;
        L.d(TAG, "release startApp " + startApp + ", startServiced " + startServiced);
    }


    public void setOnDisplayCreateRunnable(Runnable runnable) {
        this.mOnDisplayCreateRunnable = runnable;
    }

    public Runnable mOnReleaseRunnable;

    public void setOnReleaseRunnable(Runnable runnable) {
        this.mOnReleaseRunnable = runnable;
    }

    @SuppressLint("WrongConstant")
    public synchronized int initSystemVirtualDisplay() {
        PXCService pxcService = PXCService.getInstance(MainApplication.getInstance());
        int deviceWidth = 0;
        int deviceHeight = 0;
        // Size comes from the capture config if present, else from the RV channel's mirror size
        // while it is connecting, else stays 0×0.
        Protocol.ReqConfigCapture mReqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture(mDisplayId);
        if (mReqConfigCapture != null) {
            Point point = mReqConfigCapture.getDeviceVideoSize();
            deviceWidth = point.x;
            deviceHeight = point.y;
        } else if (pxcService.getPXCForRV().isConnecting()) {
            deviceHeight = pxcService.getPXCForRV().getMirrorHeight();
            deviceWidth = pxcService.getPXCForRV().getMirrorWidth();
        }
        // Longer and shorter sides, independent of how the device reported them.
        int widthByOrientation = Math.max(deviceHeight, deviceWidth);
        int heightByOrientation = Math.min(deviceHeight, deviceWidth);
        int mirrorOrientation = OrientationManager.calculateMirrorOrientation(deviceWidth, deviceHeight, mDisplayId);
        // 1 is the landscape mirror orientation
        boolean isLand = mirrorOrientation == 1;
        int deviceDpi = 0;
        if (mPxcForCar.getClientInfo() != null) {
            deviceDpi = mPxcForCar.getClientInfo().getDPI();
        }
        int dpi = calculateDpi(heightByOrientation, widthByOrientation, isLand);
        // The client's own dpi is adopted when within 20% of the computed one, e.g. computed 300
        // and client 340 gives 40/300 ≈ 0.13, so 340 is used.
        if (deviceDpi > 0) {
            float deviceDpiScaling = ((float) Math.abs(dpi - deviceDpi)) / dpi;
            if (deviceDpiScaling <= 0.2f) {
                dpi = deviceDpi;
            }
        }
        // The dpi is snapped to one of three buckets, e.g. 340 becomes 320 and 452 becomes 440.
        if (dpi <= 250) {
            dpi = 240;
        } else if (dpi < 380) {
            dpi = 320;
        } else {
            dpi = 440;
        }
        MediaProjectionKeeper.get().setProjectionType(MediaProjectionKeeper.MEDIA_PROJECTION_TYPE_DEFAULT);
        L.d(TAG, String.format(Locale.ENGLISH, "create System Virtual Display ImageReader (%d*%d), " +
                        "deviceWidth:%s deviceHeight:%s dpi:%s isLand:%s ",
                deviceWidth, deviceHeight, deviceWidth, deviceHeight, dpi, false));
        // The reader uses the reported width and height as given, not the longer/shorter pair used
        // for dpi.
        int width = deviceWidth;
        int height = deviceHeight;
        int format = PixelFormat.RGBA_8888;
        int maxImages = 2;
        // The reader is recreated only when missing or a different size; otherwise it is reused
        // and just gets this listener again.
        if (mSystemImageReader == null || mSystemImageReader.getWidth() != width ||
                mSystemImageReader.getHeight() != height) {
            if (mSystemImageReader != null) {
                L.d(TAG, "release old " + mSystemImageReader);
                mSystemImageReader.close();
            }
            mSystemImageReader = ImageReader.newInstance(width, height, format, maxImages);
        }
        // Frame callbacks run on the service's image reader thread, not the main thread.
        mSystemImageReader.setOnImageAvailableListener(this, new Handler(sInstance.getImageReaderThread().getLooper()));
        Surface surface = mSystemImageReader.getSurface();
        MediaProjectService.getInstance().setVirtualDisplaySize(mDisplayId, new Point(width, height));
        mSystemCarInfo = new CarInfo();
        mSystemCarInfo.setVirtualDisplaySize(new Point(width, height));
        mSystemCarInfo.setWidth(width);
        mSystemCarInfo.setHeight(height);
        mSystemCarInfo.setDpi(dpi);
        mSystemCarInfo.setSurface(surface);
        ECSDKService.getInstance().setCarInfo(mSystemCarInfo);
        // Cleared only after the reader and CarInfo are in place, so frames are handled again from
        // here on.
        mQuit.set(false);
        if (mOnDisplayCreateRunnable != null) {
            mHandler.post(mOnDisplayCreateRunnable);
        } else {
            L.d(TAG, "mOnDisplayCreateRunnable is null");
        }

        // Orientation is recomputed from the final size and applied on the main thread.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            int orientation = OrientationManager.calculateMirrorOrientation(width, height, mDisplayId);
            OrientationManager.get().setMirrorOrientation(orientation, "SystemImageAvailableListener-initVirtualDisplay()");
        });
        return 0;
    }

    /**
     * Steps 8 dpi per growth step for shapes narrower than 1:2, else 12, starting at 200 dpi for
     * 800×480. Example: 1080×1920 has ratio 0.5625, so the step is 12; the area 2,073,600 first
     * fits at 21 steps (1640×1320 = 2,164,800), giving 200 + 21×12 = 452.
     */
    public final int calculateDpi(int min, int max, boolean isLand) {
        float wFac = (float) min / (float) max;
        int carDpi = 200;
        int plusDpi;
        if (wFac < 0.5f) {
            plusDpi = 8;
        } else {
            plusDpi = 12;
        }
        return calculateDpi(min * max, 800, 480, carDpi, plusDpi);
    }

    // grows the reference resolution by 40px per step, adding dpiPlus each time, until it covers size pixels
    private int calculateDpi(int size, int width, int height, int dpi, int dpiPlus) {
        // A zero or small area returns the starting dpi at once; larger areas recurse once per
        // 40px step.
        if (size <= width * height) {
            return dpi;
        } else {
            return calculateDpi(size, width + 40, height + 40, dpi + dpiPlus, dpiPlus);
        }
    }

    public CarInfo getSystemCarInfo() {
        return mSystemCarInfo;
    }

    /**
     * Both postHandle overloads run on the main looper; the second waits the given milliseconds.
     */
    public void postHandle(Runnable runnable) {
        mHandler.post(runnable);

    }

    public interface onImageBitmapAvailableListener {

        void onImageBitmapAvailable(Bitmap bitmap);
    }

    public boolean isStartApp() {
        return startApp;
    }

    public void setStartApp(boolean startApp) {
        this.startApp = startApp;
    }

    public void postHandle(Runnable r, int millis) {
        mHandler.postDelayed(r, millis);
    }
}
