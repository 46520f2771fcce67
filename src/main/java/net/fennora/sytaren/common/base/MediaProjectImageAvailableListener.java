/*
 * Captures the screen through a MediaProjection virtual display into an ImageReader and hands each
 * frame to the per-display encoding data. Before handing a frame on, it can draw a tips banner, a
 * watermark or an fps overlay, or scale the frame for a car navigation bar. Instances are kept one
 * per display id in a static map. initVirtualDisplay must run first: it picks the capture size,
 * computes the cover dpi, and builds the reader surface and the virtual display. onImageAvailable
 * then handles frames on the image reader thread until release/_release closes the reader and sets
 * the quit flag. Permission requests go through the service's outer listener, and an atomic flag
 * keeps a second request from starting while one is pending.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.carmanlib.R;
import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCForMCULite;
import net.fennora.sytaren.sdk_communication.PXCForRV;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.EncodeQuality;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Serves as both the ImageReader frame callback and a capture-change listener registered with
 * MediaProjectionKeeper; frame handling, virtual display setup and _release all synchronize on the
 * same instance, so a release cannot close the reader halfway through a frame.
 */
public class MediaProjectImageAvailableListener implements IImageAvailableListener, MediaProjectionKeeper.OnCaptureChangedListener {

    public static final String TAG = "MediaProjectImageAvailableListener";

    /**
     * Shared MediaProjectService singleton; it supplies the encoding data per display, the tips
     * and watermark flags, and the outer activity listener.
     */
    public static final MediaProjectService sInstance = MediaProjectService.getInstance();
    public final PXCForCar mPxcForCar;

    /**
     * Starts false, so the very first tips frame finds mStartAdd at 0, passes the 500 ms test and
     * gets the banner at once; it becomes true only after a frame without tips, which restarts the
     * delay.
     */
    public boolean mFirstAddText = false;
    /**
     * Time in milliseconds of the first frame after tips were turned on; the banner is drawn only
     * once more than 500 ms have passed since then.
     */
    public long mStartAdd;
    /**
     * Static, so every display shares the last value computed by initDisplayDpi; it is -1 until
     * that runs.
     */
    public static int dpi = -1;
    /**
     * Set to 64 for two channels in initVirtualDisplay and reset to 0 in _release; any value above
     * 0 routes frames through the navigation-bar scaling paths.
     */
    public int carNaviBarHeight = 0;
    /**
     * Holds one listener per display id; getInstance fills it and nothing shown removes entries.
     */
    public static final HashMap<Integer, MediaProjectImageAvailableListener> sImageInstances = new HashMap<>();

    /**
     * Vertical offset of the tips text in the last drawn banner; reset to 0 whenever tips are off
     * or the listener is released.
     */
    public int TipsPositionY = 0;
    @Nullable
    public Integer mOrientation = null;

    public int getTipsPositionY() {
        return TipsPositionY;
    }

    @Override
    public PermissionStatus getPermission() {
        return MediaProjectionKeeper.get().getPermission();
    }

    /**
     * Does nothing if a projection already exists or a request is pending. When the outer listener
     * is null it only logs, leaving the status unchanged; when that listener is in the foreground
     * in split-screen it refuses. Otherwise it marks the status WAITING, and the callback later
     * sets GRANT or CANCEL.
     */
    @Override
    public void requestPermission() {
        if (MediaProjectionKeeper.get().getMediaProjection() != null) return;
        if (mRequestMediaProjectPermissionCalled.get()) {
            L.d(TAG, "mRequestMediaProjectPermissionCalled!!");
            return;
        }
        IMediaProjectionListener activityLifecycle = sInstance.mOutListener;
        if (activityLifecycle == null) {
            L.d(TAG, "mActivityLifecycle is null!!");
        } else {
            if (activityLifecycle.isOnForeground() && activityLifecycle.isSplitScreenType()) {
                L.e(TAG, "mirror type is covering!");
                return;
            }
            // The flag is set before the request so a repeated call returns at the pending check;
            // both onReset and onResult clear it, but only onResult changes the permission status.
            mRequestMediaProjectPermissionCalled.set(true);
            MediaProjectionKeeper.get().setPermissionStatus(PermissionStatus.WAITING);
            L.d(TAG, "mRequestMediaProjectPermissionCalled.set(true)");
            activityLifecycle.requestMediaProjection(new OnRequestMediaProjectionCallback() {
                @Override
                public void onReset() {
                    mRequestMediaProjectPermissionCalled.set(false);
                }

                @Override
                public void onResult(@Nullable MediaProjection projection, int error_code) {
                    L.d(TAG, "startMediaProjectionService result :" + projection + " code:" + error_code);
                    if (null == projection) {
                        MediaProjectionKeeper.get().setPermissionStatus(PermissionStatus.CANCEL);
                    } else {
                        MediaProjectionKeeper.get().setPermissionStatus(PermissionStatus.GRANT);
                    }
                    mRequestMediaProjectPermissionCalled.set(false);
                }
            });
        }
    }

    /**
     * Returns the shared dpi from the last initDisplayDpi call, or -1 if it has never run.
     */
    public static int getCoverDpi(){
        return dpi;
    }

    /**
     * Builds the cover dpi from the capture size, the client's dpi and the encode quality, then
     * lets an MCU config and then a debug preference override it, in that order. The size comes
     * from the cached capture config, else from the connected RV mirror, else it stays 0x0.
     */
    public final void initDisplayDpi(){
        Application application = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(application).getPXCForCar();
        PXCForRV pxcForRV = PXCService.getInstance(application).getPXCForRV();

        Point size = new Point();

        Protocol.ReqConfigCapture config = MediaProjectService.getInstance().getReqConfigCapture();
        if (null != config) {
            Point videoSize = config.getCacheVideoSize();
            size.x = videoSize.x;
            size.y = videoSize.y;
        } else if (pxcForRV.isConnecting()){
            int height = pxcForRV.getMirrorHeight();
            int width = pxcForRV.getMirrorWidth();
            size.x = width;
            size.y = height;
        }

        // The size is normalized so width is the longer side and height the shorter, whatever the
        // orientation of the source.
        int width = Math.max(size.x,size.y);
        int height = Math.min(size.x,size.y);
        boolean enableDpi = false;
        int desc_dpi = 0;
        String channel = "";
        if (null != pxcForCar.getClientInfo()){
            enableDpi = pxcForCar.getClientInfo().enableDpi();
            desc_dpi = pxcForCar.getClientInfo().getDPI();
            channel = pxcForCar.getClientInfo().getChannel();
        }
        boolean mirrorLand = OrientationManager.get().isMirrorLand();
        int finalDpi;
        if (enableDpi && desc_dpi > 0) {
            EncodeQuality quality = MediaProjectService.getInstance().getEncodeQuality();
            if (quality == EncodeQuality.LOW) {
                // Multiplying before dividing keeps integer truncation to one step; only LOW
                // quality rescales the client dpi by the LOW to MIDDLE height ratio.
                desc_dpi = desc_dpi * quality.height() / EncodeQuality.MIDDLE.height();
            }
            finalDpi = desc_dpi;
        }else {
            finalDpi = PresentationImageAvailableListener.calculateDpi(channel, height, width, mirrorLand);
            if (desc_dpi > 0) {
                // Example: a calculated 240 and a client 200 give 40/240 = 0.167, so 200 is used;
                // a client 180 gives 60/240 = 0.25, so 240 stays.
                float differenceRatio = (float) Math.abs(finalDpi - desc_dpi) / (float) finalDpi;
                // the client's dpi is taken when it is close to the calculated one
                if (!(differenceRatio > 0.2f)) {
                    finalDpi = desc_dpi;
                }
            }
        }
        // While the MCU link is connected its config dpi replaces everything computed above.
        MCUDataConfig config1 = MCUMediaDataCache.getInstance().getDataConfig();
        if (mPXCForMCULite.isConnecting() && null != config1) {
            finalDpi = config1.dpi;
        }

        // A positive debug preference wins over all other sources, the MCU config included.
        int sMCUPxcDebugDpi = SpUtil.getInt(MainApplication.getInstance(), "SP_DPI", 0);
        if (sMCUPxcDebugDpi > 0) {
            L.d(TAG, "debug finalDpi=" + sMCUPxcDebugDpi);
            finalDpi = sMCUPxcDebugDpi;
        }

        dpi = finalDpi;
        L.d(TAG, "finalDpi= coverDpi = " + dpi);
    }

    @Override
    @Nullable
    public Integer getOrientation() {
        return mOrientation;
    }

    @Override
    public void setOrientation(@Nullable Integer mOrientation) {
        this.mOrientation = mOrientation;
    }

    /**
     * getSize returns this same Point rather than a copy, so a caller that mutates it changes the
     * stored size.
     */
    @NonNull
    public final Point mSize = new Point();

    @Override
    public void setSize(@NonNull Point size) {
        mSize.set(size.x, size.y);
    }

    @Override
    @NonNull
    public Point getSize() {
        return mSize;
    }

    @NonNull
    public final AtomicBoolean mRequestMediaProjectPermissionCalled = new AtomicBoolean(false);

    /**
     * True after _release and cleared only at the end of a successful initVirtualDisplay; while it
     * is true, frames are dropped and _release returns at once.
     */
    @NonNull
    public final AtomicBoolean mQuit = new AtomicBoolean(false);

    public boolean isQuit() {
        return mQuit.get();
    }

    public final int mDisplayId;
    public final PXCForMCULite mPXCForMCULite;

    /**
     * Synchronized on the class so two threads cannot create two listeners for the same display
     * id.
     */
    @NonNull
    public static synchronized MediaProjectImageAvailableListener getInstance(int displayId) {
        MediaProjectImageAvailableListener instance = sImageInstances.get(displayId);
        if (instance == null) {
            instance = new MediaProjectImageAvailableListener(displayId);
            sImageInstances.put(displayId, instance);
        }
        return instance;
    }

    /**
     * Registers itself with MediaProjectionKeeper so capture visibility and stop events reach this
     * instance.
     */
    public MediaProjectImageAvailableListener(int displayId) {
        mDisplayId = displayId;
        mPxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        mPXCForMCULite = PXCService.getInstance(MainApplication.getInstance()).getPXCForMCULite();
        MediaProjectionKeeper.get().addMediaProjectionListener(this);
    }

    /**
     * Callbacks from any reader other than the current mImageReader are ignored, which drops
     * frames still queued on a reader that has since been replaced or closed.
     */
    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        if (reader != mImageReader) {
            L.i(TAG, "ImageListener::onImageAvailable reader != mImageReader");
            return;
        }
        if(reader == null){
            L.e(TAG, "image reader is null!");
            return;
        }

        Image image = null;
        try {
            // acquireLatestImage discards older queued frames; if it throws, the whole session is
            // stopped and its socket closed rather than just skipping the frame.
            image = reader.acquireLatestImage();
        } catch (Throwable e) {
            L.e(TAG, e);
            sInstance.stopAndCloseSocket();
            return;
        }
        if (image == null) {
            L.i(TAG, "image == null!");
            return;
        }
        MirrorImageChecker.getChecker().checkImageLoss();
        // Kept so the finally block closes the image on every return path; the reader holds at
        // most 2 images, so a frame left open would soon block further acquires.
        Image resultImage = image;
        try {
            if (mQuit.get()) {
                L.i(TAG, "mQuit is true!");
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            final ByteBuffer buffer = plane.getBuffer();
            if (buffer == null) {
                L.i(TAG, "buffer is null!");
                return;
            }

            MirrorImageChecker.getChecker().removeCheckState();
            MirrorImageChecker.getChecker().tryRecoverVisibleCapture();
            // On the MCU link the Image itself goes to the MCU cache and no overlay is applied;
            // the finally block still closes it after this return.
            if(mPXCForMCULite.isConnecting()) {
                MCUMediaDataCache.getInstance().setImageData(resultImage);
                return;
            }

            int imageW = image.getWidth();
            int imageH = image.getHeight();
            int pixelStride = plane.getPixelStride();
            // Bytes of padding at the end of each row. Example: width 1080, pixelStride 4
            // (RGBA_8888), rowStride 4352 gives 4352 - 4320 = 32, which is 8 extra pixels per row.
            int rowPadding = plane.getRowStride() - pixelStride * imageW;
            // Any nonzero mask drops the frame; the value itself is only logged.
            int skipThisImage = skipThisImage();
            if (skipThisImage > 0) {
                L.d(TAG, "skip this img, " + skipThisImage);
                return;
            }
            // On the first tips frame the time is stamped and the frame is sent without text.
            // Within the next 500 ms frames fall through to the watermark/fps/plain paths below,
            // and after that each frame gets the banner.
            if (shouldAddText()) {
                if (mFirstAddText) {
                    mStartAdd = System.currentTimeMillis();
                    mFirstAddText = false;
                    if (carNaviBarHeight > 0) {
                        Bitmap scaleBmp = MediaBitmapCache.getScaleNaviBarBitmap(imageW, imageH, rowPadding, pixelStride, buffer, carNaviBarHeight);
                        sInstance.getEncodingData(mDisplayId).setImage(scaleBmp, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror-scaleNaviBar");
                    } else if (isUseSafeArea()) {
                        Bitmap scaleBmp = MediaBitmapCache.addBitMapToSafeArea(imageW, imageH, rowPadding, pixelStride, buffer);
                        sInstance.getEncodingData(mDisplayId).setImage(scaleBmp, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror-scaleNaviBar");
                    } else {
                        sInstance.getEncodingData(mDisplayId).setImage(null, buffer, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror");
                    }
                } else if (System.currentTimeMillis() - mStartAdd > 500) {
                    Bitmap bitmap = addTextToBitmap(imageW, imageH, rowPadding, pixelStride, buffer);
                    if (mQuit.get()) {
                        L.e(TAG, "quit");
                        MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        return;
                    }
                    if (carNaviBarHeight > 0) {
                        // Both navigation-bar branches with an overlay return the drawn bitmap to
                        // the cache and then scale from it.
                        MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        Bitmap naviBarBitmap = MediaBitmapCache.getScaleNaviBarBitmap(bitmap, carNaviBarHeight);
                        sInstance.getEncodingData(mDisplayId).setImage(naviBarBitmap, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror_add_text-scaleNaviBar");
                        return;
                    } else {
                        try {
                            if (isUseSafeArea()) {
                                float ratio = imageW * 1.0f / imageH;
                                bitmap = MediaBitmapCache.addBitMapToSafeArea(bitmap, ratio, rowPadding);
                            }
                            sInstance.getEncodingData(mDisplayId).setImage(bitmap, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror_add_text");
                        } finally {
                            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        }
                        return;
                    }
                }
            } else {
                // Tips are off, so the next time they turn on the 500 ms delay starts over and the
                // old text offset is cleared.
                mFirstAddText = true;
                TipsPositionY = 0;
            }

            // Overlays are tried in a fixed priority: watermark first, then the debug fps counter,
            // then the plain frame.
            if (!mQuit.get()) {
                if (sInstance.showWaterPrint()) {
                    Bitmap bitmap = MediaBitmapCache.addWaterPrintToBitMap(imageW, imageH, rowPadding, pixelStride, buffer);
                    if (carNaviBarHeight > 0 && bitmap != null) {
                        MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        Bitmap scaleBmp = MediaBitmapCache.getScaleNaviBarBitmap(bitmap, carNaviBarHeight);
                        sInstance.getEncodingData(mDisplayId).setImage(scaleBmp, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror_add_print-scaleNaviBar");
                    } else {
                        try {
                            if (isUseSafeArea() && bitmap != null) {
                                float ratio = imageW * 1.0f / imageH;
                                bitmap = MediaBitmapCache.addBitMapToSafeArea(bitmap, ratio, rowPadding);
                            }
                            sInstance.getEncodingData(mDisplayId).setImage(bitmap, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror_add_print");
                        } finally {
                            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        }
                    }
                } else if (DebugManager.get().showEncodeFps()) {
                    Bitmap bitmap = MediaBitmapCache.addShowFpsToBitMap(imageW, imageH, rowPadding, pixelStride, buffer);
                    if (carNaviBarHeight > 0) {
                        MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        Bitmap naviBarBitmap = MediaBitmapCache.getScaleNaviBarBitmap(bitmap, carNaviBarHeight);
                        sInstance.getEncodingData(mDisplayId).setImage(naviBarBitmap, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "showEncodeFps-scaleNaviBar");
                    } else {
                        try {
                            if (isUseSafeArea()) {
                                float ratio = imageW * 1.0f / imageH;
                                bitmap = MediaBitmapCache.addBitMapToSafeArea(bitmap, ratio, rowPadding);
                            }
                            sInstance.getEncodingData(mDisplayId).setImage(bitmap, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "showEncodeFps");
                        } finally {
                            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        }
                    }
                } else {
                    if (carNaviBarHeight > 0) {
                        Bitmap scaleBmp = MediaBitmapCache.getScaleNaviBarBitmap(imageW, imageH, rowPadding, pixelStride, buffer, carNaviBarHeight);
                        sInstance.getEncodingData(mDisplayId).setImage(scaleBmp, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror2-scaleNaviBar");
                    } else if (isUseSafeArea()) {
                        Bitmap scaleBmp = MediaBitmapCache.addBitMapToSafeArea(imageW, imageH, rowPadding, pixelStride, buffer);
                        sInstance.getEncodingData(mDisplayId).setImage(scaleBmp, null, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror2");
                    } else {
                        // The plain path passes the raw buffer with a null bitmap, so no copy is
                        // made when there is no overlay or scaling.
                        sInstance.getEncodingData(mDisplayId).setImage(null, buffer, imageW, imageH, rowPadding, pixelStride, HardCodec.getInstance(mDisplayId).getColorIndex(), false, mDisplayId, "mirror2");
                    }
                }
            } else {
                L.v(TAG, "skip by quit!");
            }
        } catch (Throwable e){
            L.e(TAG, e);
        }finally {
            if (resultImage != null) {
                try {
                    resultImage.close();
                } catch (Throwable e) {
                    L.e(TAG, e);
                }
            }
        }
    }

    /**
     * Checks run in order, and the first one that matches decides. Over Wi-Fi with the
     * accessibility preference on, the result depends only on whether accessibility is disabled,
     * so isTipsClosed and the control type are not consulted. In every other case tips need no HID
     * or BLE control and a control type of -1.
     */
    public final boolean shouldAddText() {
        if (sInstance.isNiProduct()){
            return false;
        }
        //判断是不是需要显示提示信息
        if (!sInstance.isShowTips()) {
            return false;
        }
        if (!sInstance.isTrueMirror()) {
            return false;
        }
        if (null != sInstance.mOutListener && sInstance.mOutListener.isVirtualMapType()) {
            return false;
        }
        ECP_C2P_CLIENT_INFO clientInfo = mPxcForCar.getClientInfo();
        if (mPxcForCar.isConnecting()
                && clientInfo != null
                && clientInfo.isSupportHID()
                && 1 == clientInfo.getTransportType()) {
            return false;
        }

        boolean sp_accessibility_control = SpUtil.getBoolean(MainApplication.getInstance(), "sp_accessibility_control", false);
        if (clientInfo != null) {
            // BLE HID suppresses tips only when the car has sent client info.
            boolean isBleHid = mPxcForCar.supportBleHid() && sInstance.mOutListener != null && sInstance.mOutListener.isBleControlEnable();
            if (isBleHid) {
                return false;
            }
        }
        if (sp_accessibility_control && clientInfo != null && clientInfo.isWifiTransportType()) {
            //当为无障碍模式时，需要判断无障碍通道是否畅通
            return sInstance.mOutListener != null && !sInstance.mOutListener.isAccessibilityEnable();
        }

        if (sInstance.isTipsClosed()) {
            return false;
        }

        return sInstance.getControlType() == -1;
    }

    /**
     * The else-if chain means at most one bit is ever set. Existing encoding data for this display
     * returns 0 and ends the checks, so the foreground, quit and overlay tests apply only when
     * there is no encoding data.
     */
    public final int skipThisImage() {
        int skip = 0;
        if (ECSDKService.getInstance().showThirdAppImageToCar()) {
            skip |= 0x40;
            L.i(TAG, "third app presentation is show");
        } else if (!sInstance.isTrueMirror() && !BuildConfigBridge.getImpl().isPxcFloatMirror()) {
            skip |= 0x01;
        } else if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
            skip |= 0x04;
        } else if (sInstance.getEncodingData(mDisplayId) != null) {
            skip |= 0x00;
        } else if (null != sInstance.mOutListener && sInstance.mOutListener.isOnForeground() && !mPxcForCar.isDAProduct()) {
            skip |= 0x02;
        } else if (mQuit.get()) {
            skip |= 0x08;
            L.e(TAG, "quit !");
        } else if (sInstance.getCurrentOverlayType() > 0) {
            L.e(TAG, "Image Cover !");
            skip |= 0x10;
        }
        return skip;
    }

    /**
     * Gets a bitmap either from the watermark helper or from the cache, sized to the padded row
     * width. Example: 1080 + 32 / 4 = 1088 pixels, so copyPixelsFromBuffer lines up with the row
     * stride. The duplicate copies without moving the caller's buffer position.
     */
    @NonNull
    public final Bitmap addTextToBitmap(int imageW, int imageH, int rowPadding, int pixelStride, @NonNull ByteBuffer buffer) {

        DisplayMetrics metrics;
        Bitmap bitmap;
        metrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        if (sInstance.showWaterPrint()) {
            bitmap = MediaBitmapCache.addWaterPrintToBitMap(imageW, imageH, rowPadding, pixelStride, buffer);
        } else {
            bitmap = MediaBitmapCache.getBitmapFromCache(metrics, imageW + rowPadding / pixelStride, imageH);
        }
        bitmap.copyPixelsFromBuffer(buffer.duplicate());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);
        String str = MainApplication.getInstance().getString(R.string.please_operation_phone);
        float density = metrics.density;

        TextPaint textPainter = new TextPaint();
        textPainter.setColor(Color.WHITE);
        // The text is 8 dp, converted to pixels with the display density, and laid out centered
        // within imageW.
        textPainter.setTextSize(8 * density);

        StaticLayout sl = new StaticLayout(str, textPainter, imageW, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Example: a 1080-pixel-high bitmap and a 30-pixel layout give a dark band from 960 down
        // to the bottom, with the text starting at 1005.
        TipsPositionY = (int) (bitmap.getHeight() - sl.getHeight() * 2.5F);
        // Alpha 178 of 255 makes the black band about 70% opaque.
        paint.setColor(Color.argb(178, 0, 0, 0));
        canvas.drawRect(0, bitmap.getHeight() - sl.getHeight() * 4, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.translate(0, TipsPositionY);
        sl.draw(canvas);
        return bitmap;
    }

    /**
     * Created lazily by createSurface and set to null by closeImageReader; onImageAvailable
     * compares incoming readers against it.
     */
    public ImageReader mImageReader;

    @Override
    @SuppressLint("WrongConstant")
    public synchronized int initVirtualDisplay() {
        if (MediaProjectionKeeper.get().getMediaProjection() == null) {
            L.e(TAG, "init with null projection service");
            return -1;
        }
        if (sInstance.mOutListener == null) {
            L.e(TAG, "init with null mCurrentActivity");
            return -2;
        }

        if (ChannelUtil.isJSBD28Channel() || ChannelUtil.isJSBD30Channel()) {
            carNaviBarHeight = 64;
        }

        int width = 0;
        int height = 0;
        if (mPXCForMCULite != null && mPXCForMCULite.isConnecting()) {
            MCUDataConfig config = MCUMediaDataCache.getInstance().getDataConfig();
            if (null != config) {
                width = config.width;
                height = config.height;
            }
        }
        if(mPXCForMCULite.isConnecting()) {
            MCUDataConfig config = MCUMediaDataCache.getInstance().getDataConfig();
            if(null != config){
                width = config.width;
                height = config.height;
            }
        }else{
            // Without the MCU link, the size comes from this display's capture request, using the
            // device video size.
            Protocol.ReqConfigCapture mReqConfigCapture = sInstance.getReqConfigCapture(mDisplayId);
            if (null != mReqConfigCapture) {
                Point deviceSize = mReqConfigCapture.getDeviceVideoSize();
                width = deviceSize.x;
                height = deviceSize.y;
            }
        }
        if ((width == 0) || (height == 0)) {
            return -3;
        }
        int densityDpi = MainApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        initDisplayDpi();
        L.d(TAG, String.format("initVirtualDisplay() displayId:%s, size(%s*%s), densityDpi:%s , coverDpi ",
                mDisplayId, width, height, densityDpi, dpi));
        // Earlier encoding data is cleared before the new display starts producing frames.
        sInstance.clearEncodingData("ready mirror");
        MediaProjectionKeeper keeper = MediaProjectionKeeper.get();
        try {
            // The reader is reused if one exists, so a new size takes effect only after _release
            // has closed and cleared the old one.
            Surface surface = createSurface(width, height);
            VirtualDisplay virtualDisplay = keeper.createVirtualDisplay(
                    width, height, densityDpi, surface,
                    MediaProjectionKeeper.MEDIA_PROJECTION_TYPE_TRUE_MIRROR);
            L.d(TAG, "initVirtualDisplay() mVirtualDisplay:" + virtualDisplay);
            if (virtualDisplay == null) {
                L.e(TAG, "sMediaProjection null");
                MediaProjectionKeeper.get().setMediaProjection(null);
                return -4;
            }
        } catch (SecurityException e) {
            L.e(TAG, e );
            if (mPxcForCar.isEcTrueMirror() && mPxcForCar.supportFloatingMirror()) {
                MediaProjectionKeeper.get().setMediaProjection(null);
                return -4;
            }
            //兼容某些非法的分屏，直接按照分屏模式来
            L.d(TAG, "initVirtualDisplay() Invalid media projection switch split");
            MediaProjection projection = MediaProjectionKeeper.get().getMediaProjection();
            if (projection != null) {
                projection.stop();
            }
            MediaProjectionKeeper.get().setMediaProjection(null);
            MediaProjectService.getInstance().setTrueMirror(false);
            return 0;
        }
        // Orientation is computed from the capture size and applied on the main thread.
        if (mPxcForCar.isMirrorMode()) {
            int finalWidth = width;
            int finalHeight = height;
            CBThreadPoolExecutor.runOnMainThread(() ->{
                int orientation = OrientationManager.calculateMirrorOrientation(finalWidth, finalHeight, mDisplayId);
                OrientationManager.get().setMirrorOrientation(orientation, "MediaProjectImageAvailableListener-initVirtualDisplay()");
            });
        }
        CBThreadPoolExecutor.runOnMainThread(() -> sInstance.mOutListener.onProjectionTypeChanged(ProjectionType.TRUE_MIRROR, mDisplayId));
        // Frames are accepted again only from here; the earlier return paths leave the quit flag
        // as it was.
        mQuit.set(false);
        return 0;
    }

    /**
     * Requests RGBA_8888 with at most two buffered images, and posts frame callbacks to the
     * service's image reader thread. Any exception is rethrown as SecurityException so
     * initVirtualDisplay's catch handles it.
     */
    public final Surface createSurface(int mCurrentWidth, int mCurrentHeight) {
        try {
            if (mImageReader == null) {
                mImageReader = ImageReader.newInstance(mCurrentWidth, mCurrentHeight, PixelFormat.RGBA_8888, 2);
            }
            mImageReader.setOnImageAvailableListener(this, new Handler(sInstance.getImageReaderThread().getLooper()));
            return mImageReader.getSurface();
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    /**
     * The virtual display is also released for any display other than 0, or when neither the car
     * nor the MCU link is connected; display 0 with a live link keeps it.
     */
    @Override
    public void release() {
        boolean isPxcConnected = mPxcForCar.isConnecting() || mPXCForMCULite.isConnecting();
        release(mDisplayId != 0 || !isPxcConnected);
    }

    public void release(boolean releaseVD) {
        _release();
        if (releaseVD) {
            MediaProjectionKeeper.get().releaseVirtualDisplay();
        }
    }

    /**
     * Returns early once quit is set, so repeated calls do the work once. It clears the navigation
     * bar height, the background bitmap and the reader, and a CANCEL status goes back to null so
     * the next request starts fresh.
     */
    public final synchronized void _release() {
        if (mQuit.get()) {
            L.w(TAG, "_release() return because quit.");
            return;
        }
        long startTime = System.currentTimeMillis();
        carNaviBarHeight = 0;
        MediaBitmapCache.releaseBgBitmap();
        closeImageReader();
        if (MediaProjectionKeeper.get().getPermissionStatus() == PermissionStatus.CANCEL) {
            MediaProjectionKeeper.get().setPermissionStatus(null);
        }
        TipsPositionY = 0;
        mQuit.set(true);
        L.d(TAG, "_release() cost:" + (System.currentTimeMillis() - startTime));
    }

    public final void closeImageReader() {
        try {
            if (mImageReader != null) {
                L.d(TAG, "closeImageReader() mImageReader:" + mImageReader);
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public final boolean isUseSafeArea() {
        return false;
    }

    /**
     * Reads the keeper's projection, not the static sMediaProjection field.
     */
    public static MediaProjection getMediaProjection() {
        return MediaProjectionKeeper.get().getMediaProjection();
    }

    /**
     * Loss of visibility is reported at once. Regained visibility is re-checked on the main thread
     * after 50 ms and reported only if the app is not started.
     */
    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        L.d(TAG, "onCapturedContentVisibilityChanged: " + isVisible);
        if (!isVisible) {
            MirrorImageChecker.getChecker().setCapturedContentVisible(false, TAG);
        } else {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                ActivityStackManager instance = ActivityStackManager.getInstance();
                boolean appStarted = instance.isAppStarted();
                L.d(TAG, "isAppStarted = " + appStarted);
                if (!appStarted) {
                    MirrorImageChecker.getChecker().setCapturedContentVisible(true, TAG);
                }
            }, 50);
        }
    }

    @Override
    public void onCapturedStop() {
        L.d(TAG, "onCapturedStop()");
    }

    /**
     * Static field that only setMediaProjection writes.
     */
    @Nullable
    public static MediaProjection sMediaProjection = null;

    /**
     * A null projection clears the image checker's state, and a non-null one starts waiting for
     * projection images; isPipeSdk is only logged.
     */
    public static synchronized void setMediaProjection(MediaProjection mediaProjection) {
        boolean isPipeSdk = BuildConfigBridge.getImpl().isPipeSdk();
        MediaProjectImageAvailableListener.sMediaProjection = mediaProjection;
        if (mediaProjection == null) {
            MirrorImageChecker.getChecker().removeCheckState();
        } else {
            MirrorImageChecker.getChecker().checkMirrorImage();
            L.d(TAG, "setMediaProjection: sMediaProjection not null, wait projection image!");
        }
        L.d(TAG, "isPipeSdk:" + isPipeSdk + ", setMediaProjection() sMediaProjection: " + MediaProjectImageAvailableListener.sMediaProjection);
    }
}
