/*
 * Captures frames for one numbered car display: it sizes an RGBA ImageReader, backs a display with
 * its surface, and forwards each frame to the encoder or the image-mix presenter. The display is
 * either one supplied by the out listener or a presentation-flagged VirtualDisplay from
 * DisplayManager. A static map keeps one instance per display id. Creation runs on a pool thread
 * through CreateVirtualDisplayRunnable, whose mResult serves both as the permission status and as
 * the init result. release tears down in two stages: it first marks quit and detaches, then it may
 * close the display and reader. The shared mQuit flag makes frames and creation results that
 * arrive after a release get discarded.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk.CarInfo;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCForRV;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.CarDpiUtils;
import net.fennora.sytaren.utils.EncodeQuality;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The methods here that replace or close the reader and display are synchronized on this instance,
 * so frame handling, creation and release never overlap.
 */
public class PresentationImageAvailableListener implements IImageAvailableListener {
    public static final String TAG =  "PresentationImageAvailableListener";

    /**
     * Registry keyed by display id, filled lazily by getInstance; nothing in this class removes
     * entries.
     */
    public static final HashMap<Integer, PresentationImageAvailableListener> sImageInstances = new HashMap<>();

    /**
     * Service singleton captured at construction; it supplies the out listener, encoding data,
     * capture config, encode settings and the reader thread.
     */
    public final MediaProjectService sInstance = MediaProjectService.getInstance();
    public final int displayId;
    /**
     * Recreated only when the requested size changes; onImageAvailable ignores callbacks from any
     * other reader, so late frames from a replaced reader are dropped.
     */
    public ImageReader mPresentationImageReader;
    /**
     * At most two images may be held at once, which is why every acquired image is closed in
     * onImageAvailable's finally block.
     */
    private static final int MAX_IMAGES = 2;
    @Nullable
    public VirtualDisplay mPresentationVirtualDisplay;
    /**
     * Null tells createVirtualDisplayReal to obtain a display on its next run, first from the out
     * listener and then from the virtual display.
     */
    public Display mDisplay;
    @Nullable
    public Integer mOrientation = null;
    @NonNull
    public final Point mSize = new Point();
    public final CreateVirtualDisplayRunnable mCreateVirtualDisplayRunnable = new CreateVirtualDisplayRunnable();
    @NonNull
    public final AtomicBoolean mQuit = new AtomicBoolean(false);
    public final PXCForCar mPxcForCar;
    public final PXCForRV mPxcForRV;

    public final ImageMixPresenter imageMixPresenter = ImageMixPresenter.getInstance();
    /**
     * Queried again on every creation and passed to onAttachedDisplayToWindow.
     */
    public int productType;

    /**
     * Resolves the car and RV channels once; they are later used for the mirror size, client info,
     * connection state and projection type.
     */
    public PresentationImageAvailableListener(int displayId) {
        this.displayId = displayId;
        mPxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        mPxcForRV = PXCService.getInstance(MainApplication.getInstance()).getPXCForRV();
    }

    @NonNull
    public synchronized static PresentationImageAvailableListener getInstance(int displayId) {
        PresentationImageAvailableListener instance = sImageInstances.get(displayId);
        if (instance == null) {
            instance = new PresentationImageAvailableListener(displayId);
            sImageInstances.put(displayId, instance);
        }
        return instance;
    }

    @Override
    public PermissionStatus getPermission() {
        // Only a result of 0 counts as granted; -1 (not run yet, running or cleared) and every
        // negative error code report WAITING.
        if (mCreateVirtualDisplayRunnable.mResult == 0) {
            return PermissionStatus.GRANT;
        } else {
            return PermissionStatus.WAITING;
        }
    }

    @Override
    public void requestPermission() {
        // Starts a creation only when none is running and no result is recorded; a stored 0 or
        // error code such as -3 blocks further runs until cancelCreateVirtualDisplay or _release
        // resets it to -1.
        if (!mCreateVirtualDisplayRunnable.mRunning.get() && mCreateVirtualDisplayRunnable.mResult == -1) {
            CBThreadPoolExecutor.getThreadPoolExecutor().executeImmediately(mCreateVirtualDisplayRunnable);
        }
        L.d(TAG, "requestPermission~!!");
    }

    @Nullable
    @Override
    public Integer getOrientation() {
        return mOrientation;
    }

    @Override
    public void setSize(@NonNull Point point) {
        // Copies the coordinates, so the caller may reuse its Point afterwards.
        mSize.set(point.x, point.y);
    }

    @NonNull
    @Override
    public Point getSize() {
        // Returns the live field, so a caller that mutates the Point changes the stored size.
        return mSize;
    }

    @Override
    public void setOrientation(@Nullable Integer orientation) {
        mOrientation = orientation;
    }

    @Override
    public synchronized void onImageAvailable(ImageReader imageReader) {
        // After a resize, createVirtualDisplayReal swaps in a new reader, and callbacks still
        // queued from the old one end here.
        if (imageReader != mPresentationImageReader) {
            L.i(TAG, "ImageListener::onImageAvailable reader != mPresentationImageReader");
            return;
        }

        if (imageReader == null) {
            L.e(TAG, "image reader is null!");
            return;
        }

        Image image;
        try {
            // acquireLatestImage skips older queued frames and returns the newest; if it throws,
            // nothing was acquired, so the method returns without closing anything.
            image = imageReader.acquireLatestImage();
        } catch (Throwable t) {
            L.e(TAG, t);
            return;
        }

        // From here every exit passes through the finally block, which closes the image and frees
        // one of the reader's two slots.
        try {
            if (mQuit.get()) {
                return;
            }

            if (image == null) {
                L.i(TAG, "image == null!");
                return;
            }
            if (sInstance.mOutListener != null && sInstance.mOutListener.isStandardType()) {
                L.e(TAG, "mirror type is stand!");
                return;
            }

            if (ECSDKService.getInstance().showThirdAppImageToCar()) {
                L.i(TAG, "third app presentation is show");
                return;
            }

            final Image.Plane[] planes = image.getPlanes();
            // RGBA_8888 has a single plane, so plane 0 holds all four channels interleaved.
            final Image.Plane planeR = planes[0];
            final ByteBuffer buffer = planeR.getBuffer();
            if (buffer == null) {
                return;
            }
            final int imageWidthPadding = image.getWidth();
            final int imageHeightPadding = image.getHeight();
            final int pixelStride = planeR.getPixelStride();
            // Padding bytes at the end of each row. Example: width 1280, pixelStride 4 and
            // rowStride 5184 give rowPadding = 5184 − 5120 = 64 bytes, which is 16 extra pixels
            // per row.
            final int rowPadding = planeR.getRowStride() - pixelStride * imageWidthPadding;

            if (sInstance.mOutListener != null && sInstance.mOutListener.isDisplayAttached(displayId)) {
                // Overlay types of 3 and above drop the frame.
                if (sInstance.getCurrentOverlayType() >= 3) {
                    L.e(TAG, "drop image because covering!");
                    return;
                }

                // In split-screen mode the frame goes to the mix presenter as a bitmap instead of
                // going straight to the encoding data.
                if (imageMixPresenter.isImageMixShowing()) {
                    Bitmap bitmap;
                    if (sInstance.showWaterPrint()) {
                        bitmap = MediaBitmapCache.addWaterPrintToBitMap(
                                imageWidthPadding, imageHeightPadding,
                                rowPadding, pixelStride, buffer);
                    } else {
                        // The bitmap width includes the padding pixels, so its rows match the
                        // buffer's row stride for copyPixelsFromBuffer; with the example above the
                        // width is 1280 + 16 = 1296. The padding width in pixels is then passed
                        // along with the bitmap.
                        bitmap = MediaBitmapCache.getBitmapFromCache(MainApplication.getInstance().getResources().getDisplayMetrics(),
                                imageWidthPadding + rowPadding / pixelStride, imageHeightPadding);
                        bitmap.copyPixelsFromBuffer(buffer);
                    }
                    try {
                        ImageMixPresenter.getInstance().setSpliteScreenImage(bitmap, rowPadding / pixelStride);
                    } finally {
                        // The bitmap is returned to the cache whether or not setSpliteScreenImage
                        // throws.
                        MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                    }
                } else {
                    // The watermark and FPS overlays are drawn onto a bitmap, so those paths pass
                    // a bitmap and a null buffer, while the plain path passes the raw buffer and a
                    // null bitmap.
                    if (sInstance.showWaterPrint()) {
                        Bitmap bitmap = MediaBitmapCache.addWaterPrintToBitMap(
                                imageWidthPadding, imageHeightPadding,
                                rowPadding, pixelStride, buffer);
                        try {
                            sInstance.getEncodingData(displayId).setImage(bitmap, null, imageWidthPadding,
                                    imageHeightPadding, rowPadding, pixelStride, HardCodec.getInstance(displayId).getColorIndex(),
                                    false, displayId, "Presentation_add_print2");
                        } finally {
                            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        }
                    } else if (DebugManager.get().showEncodeFps()) {
                        Bitmap bitmap = MediaBitmapCache.addShowFpsToBitMap(
                                imageWidthPadding, imageHeightPadding,
                                rowPadding, pixelStride, buffer);
                        try {
                            sInstance.getEncodingData(displayId).setImage(bitmap, null, imageWidthPadding,
                                    imageHeightPadding, rowPadding, pixelStride, HardCodec.getInstance(displayId).getColorIndex(),
                                    false, displayId, "showEncodeFps");
                        } finally {
                            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
                        }
                    } else {
                        // Stays 0 when the capture config asks for encoder type 1; otherwise the
                        // codec chooses the index, taking into account whether software encoding
                        // is in use.
                        int colorIndex = 0;
                        final Protocol.ReqConfigCapture reqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture(displayId);
                        // 车机要求编码器类型1时固定使用颜色索引0
                        if (reqConfigCapture == null || reqConfigCapture.getWantEncoder() != 1) {
                            colorIndex = HardCodec.getInstance(displayId).tryGetColorIndex(
                                    sInstance.isUseSoftEncode()
                            );
                        }
                        sInstance.getEncodingData(displayId).setImage(null, buffer, imageWidthPadding,
                                imageHeightPadding, rowPadding, pixelStride, colorIndex,
                                false, displayId, "Presentation");
                    }
                }

            } else {
                L.d(TAG, "Wait Presentation Show");
            }
        } catch (Throwable t) {
            L.e(TAG, t);
        } finally {
            // Without this close, both slots would stay held and later acquire calls would fail.
            if (image != null) {
                try {
                    image.close();
                    image = null;
                } catch (Throwable t) {
                    L.e(TAG, t);
                }
            }
        }
    }

    @Override
    public synchronized int initVirtualDisplay() {
        L.d(TAG, "initVirtualDisplay " + mCreateVirtualDisplayRunnable.mResult);
        return mCreateVirtualDisplayRunnable.mResult;
    }

    public void cancelCreateVirtualDisplay() {
        // Resets the result and forces mRunning to false, so requestPermission can start a new run
        // even while an earlier one is still executing.
        mCreateVirtualDisplayRunnable.clear();
        mCreateVirtualDisplayRunnable.mRunning.set(false);
        L.d(TAG, "cancelCreateVirtualDisplay");
    }

    /**
     * One instance per listener, reused for every creation attempt; requestPermission reads its
     * two fields from other threads.
     */
    public class CreateVirtualDisplayRunnable implements Runnable {
        public AtomicBoolean mRunning = new AtomicBoolean(false);
        /**
         * -1 means pending or cleared and 0 means success; -3 means no size, -7 no DisplayManager,
         * -8 no virtual display, -9 no display from it.
         */
        public int mResult = -1;

        private CreateVirtualDisplayRunnable() {}

        @Override
        public void run() {
            mRunning.set(true);
            try {
                // Reset first, so getPermission reports WAITING for the whole attempt.
                mResult = -1;
                //记录创建虚拟显示屏执行时间 仅用以观察输出日志
                long start = System.currentTimeMillis();
                int result = createVirtualDisplayReal();
                // If mQuit is set, either by a release after creation returned or by an earlier
                // release an error return did not clear, the result is discarded and mResult stays
                // -1, so a later requestPermission can retry.
                if (!mQuit.get()) {
                    mResult = result;
                }
                L.d(TAG, "CreateVirtualDisplayRunnable " + mResult + " cost " + (System.currentTimeMillis() - start));
            } finally {
                // Runs even if creation throws; in that case mResult stays -1 and a new run is
                // allowed.
                mRunning.set(false);
            }
        }

        public void clear() {
            mResult = -1;
        }
    }

    @SuppressLint("WrongConstant")
    public synchronized int createVirtualDisplayReal() {
        this.productType = mPxcForCar.getDisplayProductType(displayId);
        L.d(TAG, "createVirtualDisplayReal() displayId:" + displayId + ", productType:" + productType);
        int deviceHeight = 0, deviceWidth = 0;

        // The capture config size takes precedence; the RV mirror size is used only when there is
        // no config and RV is connecting.
        Protocol.ReqConfigCapture reqConfigCapture = sInstance.getReqConfigCapture(displayId);
        if (reqConfigCapture != null) {
            Point cacheVideoSize = reqConfigCapture.getCacheVideoSize();
            deviceWidth = cacheVideoSize.x;
            deviceHeight = cacheVideoSize.y;
        } else {
            if (mPxcForRV.isConnecting()) {
                deviceHeight = mPxcForRV.getMirrorHeight();
                deviceWidth = mPxcForRV.getMirrorWidth();
            }
        }

        L.d(TAG, "createVirtualDisplayReal: deviceHeight =" + deviceHeight + " deviceWidth=" + deviceWidth);

        if (deviceHeight == 0 || deviceWidth == 0) {
            return -3;
        }

        Point pointVideo = new Point(deviceWidth, deviceHeight);
        // Independent of orientation: 720x1280 and 1280x720 both give max 1280 and min 720.
        final int max = Math.max(pointVideo.x, pointVideo.y);
        final int min = Math.min(pointVideo.x, pointVideo.y);

        // A calculated orientation of 1 counts as landscape; the static home card size and grid on
        // the service are derived from it.
        boolean isLand = (OrientationManager.calculateMirrorOrientation(deviceWidth, deviceHeight, displayId) == 1);
        MediaProjectService.HOME_CARD_SIZE = OrientationManager.calculateHomeCardSize(isLand, max, min);
        MediaProjectService.HOME_CARD_GRID = OrientationManager.calculateHomeCardGrid(isLand, max, min);

        boolean enableDpi = false;
        int clientInfoDpi = 0;
        String channel = "";
        // Without client info, dpi is disabled, the client dpi is 0 and the channel is empty, so
        // the channel lookups below get an empty string.
        if (mPxcForCar.getClientInfo() != null) {
            enableDpi = mPxcForCar.getClientInfo().enableDpi();
            clientInfoDpi = mPxcForCar.getClientInfo().getDPI();
            channel = mPxcForCar.getClientInfo().getChannel();
        }
        //HU规则dpi处理
        int finalDpi;
        int calculateDpi = 0;

        // Precedence: a valid configured dpi for the channel, then the client dpi when enabled and
        // positive, then a computed dpi snapped to the client dpi when close; the debug value
        // below overrides all of these.
        int configDpi = DpiConfigPresenter.getInstance().getDpi(channel);
        if (DpiConfigPresenter.getInstance().isDpiValid(configDpi)) {
            L.d(TAG, "use configDpi: " + configDpi + ", channel: " + channel);
            finalDpi = configDpi;
        } else if (enableDpi && clientInfoDpi > 0) {
            final EncodeQuality encodeQuality = sInstance.getEncodeQuality();
            if (encodeQuality == EncodeQuality.LOW) {
                // LOW quality scales the client dpi by LOW height over MIDDLE height, multiplying
                // first so integer division truncates only once.
                finalDpi = clientInfoDpi * encodeQuality.height() / EncodeQuality.MIDDLE.height();
            } else {
                finalDpi = clientInfoDpi;
            }
        } else {
            finalDpi = calculateDpi(channel, min, max, isLand);
            // Kept only for the log line; it stays 0 on the other branches.
            calculateDpi = finalDpi;
            if (clientInfoDpi > 0) {
                // The relative gap is measured against the computed dpi. Computed 240 with client
                // 280 gives 40/240 ≈ 0.17, so 280 is used; client 300 gives 0.25, so 240 stays.
                float value = (Math.abs(finalDpi - clientInfoDpi) / (float) finalDpi);
                if (value <= 0.2f) { // DPI差值在20%之内
                    finalDpi = clientInfoDpi;
                }
            }
        }

        // 调试用的dpi
        int spdpi = SpUtil.getInt(MainApplication.getInstance(), "SP_DPI", 0);
        // Any positive value stored under SP_DPI replaces the dpi chosen above.
        if (spdpi > 0) {
            L.d(TAG, " createVirtualDisplayReal debug finalDpi=" + spdpi);
            finalDpi = spdpi;
        }

        L.d(TAG, String.format("createVirtualDisplayReal: " +
                        "enableDpi:%s clientInfoDpi:%s calculateDpi:%s finalDpi:%s w:%s h:%s",
                enableDpi, clientInfoDpi, calculateDpi, finalDpi,
                deviceWidth, deviceHeight
        ));

        // The reader is kept when its size matches; otherwise the reader, virtual display and
        // display reference are dropped so they are rebuilt at the new size. A display from the
        // out listener is only nulled here, not released.
        if (mPresentationImageReader != null) {
            final int imageWidthPadding = mPresentationImageReader.getWidth();
            final int imageHeightPadding = mPresentationImageReader.getHeight();
            if (imageWidthPadding != deviceWidth || imageHeightPadding != deviceHeight) {
                L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationImageReader);
                mPresentationImageReader.close();
                mPresentationImageReader = null;
                if (mPresentationVirtualDisplay != null) {
                    L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationVirtualDisplay);
                    mPresentationVirtualDisplay.release();
                    mPresentationVirtualDisplay = null;
                }
                if (mDisplay != null) {
                    mDisplay = null;
                }
            }
        }

        if (mPresentationImageReader == null) {
            L.d(TAG, String.format("createVirtualDisplayReal: " +
                    "createVirtualDisplay width:%s height:%s dpi:%s isLand:%s homeCardSize:%s",
                    deviceWidth, deviceHeight, finalDpi, isLand, MediaProjectService.HOME_CARD_SIZE));
            // RGBA_8888 matches the single-plane handling in onImageAvailable; callbacks run on
            // the service's reader thread.
            mPresentationImageReader = ImageReader.newInstance(deviceWidth, deviceHeight, PixelFormat.RGBA_8888, MAX_IMAGES);
            mPresentationImageReader.setOnImageAvailableListener(PresentationImageAvailableListener.this,
                    new Handler(sInstance.getImageReaderThread().getLooper()));
        }

        // The out listener gets the first chance to provide a display drawing into the reader's
        // surface; the DisplayManager fallback runs only if it returns null.
        if (mDisplay == null && sInstance.mOutListener != null) {
            mDisplay = sInstance.mOutListener.onCreateSystemDisplay(displayId, deviceWidth, deviceHeight,
                    finalDpi, mPresentationImageReader.getSurface());
        }

        if (mDisplay == null) {
            if (mPresentationVirtualDisplay == null) {
                final Surface surface = mPresentationImageReader.getSurface();
                final DisplayManager dm = (DisplayManager) MainApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
                if (dm == null) {
                    return -7;
                }
                // The name includes the display id, so each numbered display gets its own virtual
                // display name.
                mPresentationVirtualDisplay = dm.createVirtualDisplay("ext-display"+displayId, deviceWidth, deviceHeight, finalDpi, surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
            }
            if (mPresentationVirtualDisplay == null) {
                return -8;
            }
            // Error returns -7, -8 and -9 keep the reader, so the next attempt reuses it.
            mDisplay = mPresentationVirtualDisplay.getDisplay();
            if (mDisplay == null) {
                return -9;
            }
        }
        MediaProjectionKeeper.get().setProjectionType(MediaProjectionKeeper.MEDIA_PROJECTION_TYPE_DEFAULT);
        sInstance.setVirtualDisplaySize(displayId, new Point(deviceWidth, deviceHeight));
        sInstance.clearEncodingData("ready split");
        // discardFreeBuffers exists only from API 28; it frees buffers the reader is not holding.
        if (mPresentationImageReader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mPresentationImageReader.discardFreeBuffers();
        }
        ImageMixPresenter.getInstance().setCarSize(deviceWidth, deviceHeight);
        CarInfo info = new CarInfo();
        info.setVirtualDisplaySize(new Point(deviceWidth, deviceHeight));
        info.setDpi(finalDpi);
        ECSDKService.getInstance().setCarInfo(info);
        OrientationManager.get().setMirrorSize(deviceWidth, deviceHeight);
        // Recomputes the same orientation used for isLand above and stores it with the mirror
        // size.
        OrientationManager.get().setMirrorOrientation(
                OrientationManager.calculateMirrorOrientation(deviceWidth, deviceHeight, displayId), "PresetationImageAvailableListener-initVirtualDisplay()");

        ProjectionType projectionType = mPxcForCar.getChannelMirrorType();
        // Inference is requested only when the channel type is unknown or TRUE_MIRROR.
        if (projectionType == null || projectionType == ProjectionType.TRUE_MIRROR) {
            // 检查通道类型
            mPxcForCar.inferProjectionScreenType();
        }
        int displayId = PresentationImageAvailableListener.this.displayId;
        // The callbacks run on the main thread after this method returns; mDisplay is read as a
        // field when the task runs, not when it was posted.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            try {
                if (sInstance.mOutListener != null) {
                    sInstance.mOutListener.lightScreenAndDarkLater();
                    sInstance.mOutListener.onProjectionTypeChanged(mPxcForCar.getChannelMirrorType(), displayId);
                    sInstance.mOutListener.onAttachedDisplayToWindow(mDisplay, displayId, productType);
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
        // Re-enables frame forwarding after an earlier release; error returns above leave the flag
        // unchanged.
        mQuit.set(false);
        return 0;
    }

    public static int calculateScreenCircleDpi(final String channel, final int min, final int max) {
        // Returns 140 regardless of its arguments.
        return 140;
    }

    /**
     * The order is: channel rules, where a later match overrides an earlier one; then the
     * CarDpiUtils lookup; then exact resolutions; then round screens; then an area formula. The
     * channel must not be null, because equals is called on it.
     */
    public static int calculateDpi(final String channel, final int min, final int max, final boolean isLand) {
        L.d(TAG, "calculateDpi: min=" + min + " ,max=" + max + " ,isLand=" + isLand + " ,channel=" + channel);
        int finalDpi = -1;

        // The BXDQ08 rule applies only in portrait, while BXDQ56 applies in both orientations.
        if (PXCForCar.isBXDQ08Project(channel) && !isLand) {
            finalDpi = 160;
        } else if (PXCForCar.isBXDQ56Project(channel)) {
            finalDpi = 160;
        }

        if (channel.equals("47701")) {
            L.d(TAG, "calculateDpi: 360");
            finalDpi = 360;
        }

        if (channel.equals("29132")) {
            L.d(TAG, "calculateDpi: 480");
            finalDpi = 480;
        }
        if (channel.equals("30802")) {
            L.d(TAG, "calculateDpi: channel=30802, return 184");
            finalDpi = 184;
        }
        if (channel.equals("9995")) {
            L.d(TAG, "calculateDpi: 296");
            finalDpi = 296;
        }
        if (channel.equals("346")) {
            L.d(TAG, "calculateDpi: 240");
            finalDpi = 240;
        }
        if (channel.equals("349")) {
            L.d(TAG, "calculateDpi: 260");
            finalDpi = 260;
        }

        if (channel.equals("44001")) {
            L.d(TAG, "calculateDpi: 180");
            finalDpi = 180;
        }
        if (channel.equals("39907")) {
            L.d(TAG, "calculateDpi: 216");
            finalDpi = 216;
        }

        // -1 means no channel rule matched, so the lookup table is consulted.
        if (finalDpi == -1) {
            finalDpi = CarDpiUtils.getDpiFromChannel(channel);
            L.d(TAG, "getDpiFromChannel: " + finalDpi);
        }
        if (finalDpi != -1){
            L.d(TAG, "calculateDpi: fix by channel -》 finalDpi = " + finalDpi);
            return finalDpi;
        }
        {
            // Exact size matches; 1024x592 applies in any orientation, the others only in the
            // listed orientation.
            if (max == 1024 && min == 592) {
                finalDpi = 240;
            }
            if (isLand) {
                if (max == 1920 && min == 720) {
                    finalDpi = 320;
                }
                if (max == 1280 && min == 720) {
                    finalDpi = 288;
                }
                if (max == 1920 && min == 1072) {
                    finalDpi = 320;
                }
                if (max == 800 && min == 480) {
                    finalDpi = 192;
                }
            } else {
                if (max == 1600 && min == 1392) {
                    finalDpi = 320;
                }
            }
        }

        if (finalDpi != -1){
            L.d(TAG, "calculateDpi: fix by max min  -》 finalDpi = " + finalDpi);
            return finalDpi;
        }


        // Round screens use a dpi from physical size when both configs carry it; every other
        // round-screen path ends at calculateScreenCircleDpi.
        if (OrientationManager.isScreenCircle()) {
            final Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
            if (viewAreaConfig == null || viewAreaConfig.getScreenPhysicsSize() == null) {
                return calculateScreenCircleDpi(channel, min, max);
            }
            final Protocol.ReqConfigCaptureExtend reqConfigCaptureExtend = MediaProjectService.getInstance().getReqConfigCaptureExtend();
            if (reqConfigCaptureExtend == null ||
                    reqConfigCaptureExtend.getViewAreaConfig() == null ||
                    reqConfigCaptureExtend.getViewAreaConfig().getViewAreas() == null
                    || reqConfigCaptureExtend.getViewAreaConfig().getViewAreas().size() <= 0) {
                return calculateScreenCircleDpi(channel, min, max);
            }

            final Protocol.ViewArea viewArea = reqConfigCaptureExtend.getViewAreaConfig().getViewAreas().get(0);
            final Protocol.ScreenPhysicsSize screenPhysicsSize = reqConfigCaptureExtend.getViewAreaConfig().getScreenPhysicsSize();
            L.d(TAG, String.format("calculateDpi: viewArea = %s   screenPhysicsSize = %s", viewArea.toString(), screenPhysicsSize));
            if (screenPhysicsSize == null || !(screenPhysicsSize.getPhysWidth() > 0) ||
                    !(screenPhysicsSize.getPhysHeight() > 0)) {
                if (viewArea.getSafeArea() != null) {
                    int maxSide = Math.max(viewArea.getSafeArea().getHeight(), viewArea.getSafeArea().getWidth());
                    int minSide = Math.min(viewArea.getSafeArea().getHeight(), viewArea.getSafeArea().getWidth());

                    return calculateScreenCircleDpi(channel, minSide, maxSide);
                }

                return calculateScreenCircleDpi(channel, min, max);
            }
            // View area width over physical width, truncated; for example a width of 1080 over a
            // physical width of 5 gives 216.
            double dpi = viewArea.getWidth() / screenPhysicsSize.getPhysWidth();
            L.d(TAG, "calculateDpi: dpi = " + dpi);
            return (int) dpi;
        }

        // Aspect ratio of short to long side; for example 720/1920 = 0.375.
        final float diff = (float)min / (float)max;

        int recommendDpi;
        if (isLand) {
            // Landscape uses steps of 8 when narrow (ratio below 0.5) and not a virtual map,
            // otherwise 12; portrait uses 4 when nearly square (0.85 or more), otherwise 8.
            if (diff < 0.5f && !PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isVirtualMap()) {
                recommendDpi = 8;
            } else {
                recommendDpi = 12;
            }
        } else {
            if (diff >= 0.85f) {
                recommendDpi = 4;
            } else {
                recommendDpi = 8;
            }
        }

        // Example: landscape 1024x600 has ratio 0.586, so the step is 12 and the area is 614400.
        // The sides grow 800x480, 840x520, 880x560, 920x600, then 960x640 = 614400 fits, so the
        // result is 200 + 4 × 12 = 248.
        return calculateDpi(min * max, 800, 480, 200, recommendDpi);
    }

    public static int calculateDpi(
            final int value,
            final int min,
            final int max,
            final int dpi,
            final int recommendPlusDpi) {
        // Each call grows both bound sides by 40, so the recursion ends; any area up to 384000
        // returns 200.
        if (value <= min * max) {
            return dpi;
        }
        return calculateDpi(value, min + 40, max + 40, dpi + recommendPlusDpi, recommendPlusDpi);
    }

    @Override
    public synchronized void release() {
        release(displayId != 0 || !mPxcForCar.isConnecting(), false);
    }

    public synchronized void release(boolean releaseReader, boolean isReleaseTo9999) {
        // Detaches first, then closes the display and reader only when asked.
        _release();
        if (releaseReader) {
            releaseOnPXCDisconnected(isReleaseTo9999);
        }
    }

    private synchronized void _release() {
        // A second call returns here, but release(boolean, boolean) still goes on to
        // releaseOnPXCDisconnected.
        if (mQuit.get()) {
            L.w(TAG, "_release() return because quit.");
            return;
        }
        if (this.displayId == Display.DEFAULT_DISPLAY) {
            // The mix presenter is released only for the default display.
            ImageMixPresenter.getInstance().release();
        }
        long start = System.currentTimeMillis();
        if (mPresentationImageReader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mPresentationImageReader.discardFreeBuffers();
        }
        // Detach is posted to the main thread and runs later; the default display also reports the
        // STANDARD projection type.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (sInstance.mOutListener != null) {
                sInstance.mOutListener.onDetachedDisplayFromWindow(this.displayId);
                if (this.displayId == Display.DEFAULT_DISPLAY) {
                    if (sInstance.mOutListener != null) {
                        sInstance.mOutListener.onProjectionTypeChanged(ProjectionType.STANDARD, this.displayId);
                    }
                }
            }
        });
        // After this, frames are dropped and any creation that is still finishing will not store
        // its result.
        mQuit.set(true);

        // Resetting the result makes getPermission report WAITING and lets requestPermission start
        // creation again.
        mCreateVirtualDisplayRunnable.clear();

        L.ps(TAG, "_release() cost:" + (System.currentTimeMillis() - start));
    }


    public final synchronized void releaseOnPXCDisconnected(boolean isReleaseTo9999) {
        // Releases the virtual display, forgets the display, closes the reader and tells the out
        // listener, in that order; the first and third steps each have their own try so that one
        // failure does not skip the rest.
        long start = System.currentTimeMillis();

        try {
            if (mPresentationVirtualDisplay != null) {
                // getDisplay() is used here only for the log message.
                L.d(TAG, String.format("mPresentationVirtualDisplay(%s) release()", mPresentationVirtualDisplay.getDisplay().getDisplayId()));
                mPresentationVirtualDisplay.release();
                mPresentationVirtualDisplay = null;
            }
        } catch (Throwable t) {
            L.e(TAG, t);
        }
        if (mDisplay != null) {
            L.d(TAG, String.format("mDisplay(%s) set null", mDisplay.getDisplayId()));
            mDisplay = null;
        }
        try {
            if (mPresentationImageReader != null) {
                L.d(TAG, mPresentationImageReader + " close()");
                mPresentationImageReader.close();
                mPresentationImageReader = null;
            }
        } catch (Throwable t) {
            L.e(TAG, t);
        }

        // Off the main thread, the caller waits up to one second for the callbacks and then
        // continues either way. On the main thread they run inline, because waiting there would
        // block the very thread meant to run them.
        CountDownLatch latch = new CountDownLatch(1);
        Runnable runnable = () -> {
            if (sInstance.mOutListener != null) {
                try {
                    sInstance.mOutListener.onReleaseSystemDisplay(displayId);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
                // The orientation callback is sent only when the isReleaseTo9999 flag is true; the
                // no-argument release passes false.
                if (isReleaseTo9999) {
                    sInstance.mOutListener.onCarOrientationChanged(displayId);
                }
            }
            // If onCarOrientationChanged throws, this line is not reached, and a caller off the
            // main thread waits the full second.
            latch.countDown();
        };
        if (CBThreadPoolExecutor.onMainThread()) {
            // mainThread
            runnable.run();
        } else {
            CBThreadPoolExecutor.runOnMainThread(runnable);
            synchronized (latch) {
                try {
                    latch.await(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        L.e(TAG, "releaseOnPXCDisconnected() cost:" + (System.currentTimeMillis() - start));
    }

}
