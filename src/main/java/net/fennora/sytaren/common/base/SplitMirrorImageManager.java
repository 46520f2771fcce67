/*
 * Turns frames from a media-projection virtual display into bitmaps for a split-screen phone
 * mirror and hands them to mListener. restartMirror sizes an ImageReader from the config's
 * portrait or landscape rect, creates a virtual display on its surface, and marks mirroring as on.
 * Each frame is then copied, with any row padding removed, into a cached bitmap and passed to
 * onMirror. While the screen is locked, or on Android 15+ while captured content is hidden, a
 * black bitmap with centred text is sent instead. Orientation, the stop flags and the pixel caches
 * are shared by these paths, and frame callbacks run on the main looper.
 */
package net.fennora.sytaren.common.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Surface;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.carmanlib.R;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 分屏上的手机镜像视频管理器
 */
class SplitMirrorImageManager implements MediaProjectionKeeper.OnCaptureChangedListener, MirrorImageChecker.MirrorImageLossListener {
    private static final String TAG = "SplitMirrorImageManager";
    @NonNull
    public SplitMirrorConfig mConfig;

    @NonNull
    public SplitMirrorPosition mPosition;
    @NonNull
    public final OnSplitMirrorListener mListener;
    /**
     * Starts true, so setOrientation only records a new orientation until a restart clears it;
     * stopMirror notifies the listener only when it flips this back to true, so repeated stops
     * send a single onStopMirror.
     */
    public boolean isStopMirror = true;
    @NonNull
    public final AtomicBoolean onMirroring = new AtomicBoolean(false);
    /**
     * Holds a Configuration orientation constant; placeholders treat any value other than portrait
     * as landscape, but restartMirror does nothing for other values.
     */
    public int orientation;
    public boolean isScreenLock;
    //因为Android 15 可以对单个APP内容进行投屏，对统一使用，增加个可见的判断
    public boolean mCapturedContentVisible;

    @Nullable
    public ImageReader mImageReader;
    /**
     * Reused row and frame buffers plus the output bitmap, reallocated only when the frame size
     * changes and dropped by releaseMemory.
     */
    public byte[] mCacheRow;
    @Nullable
    public Bitmap mCacheBitmap;
    public ByteBuffer mCacheBuffer;

    @NonNull
    public final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Drops events from a reader that has already been replaced or closed by a restart.
            if (reader != mImageReader) {
                L.e(TAG, "ImageListener::onImageAvailable " + reader + " != " + mImageReader);
                return;
            }

            if (reader == null) {
                L.e(TAG, "image reader is null!");
                return;
            }
            // 若停止了镜像
            if (!onMirroring()) {
                return;
            }
            //检测投屏血条流
            MirrorImageChecker.getChecker().checkImageLoss();
            //移除投屏流丢弃检测
            MirrorImageChecker.getChecker().removeCheckState();
            //尝试恢复可见性
            MirrorImageChecker.getChecker().tryRecoverVisibleCapture();

            // acquireLatestImage skips older queued frames; try-with-resources closes the image so
            // the two-image reader queue does not fill up and stall.
            try (Image image = reader.acquireLatestImage()) {
                if (image == null) {
                    L.e(TAG, "image == null!");
                    return;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                // While locked, every incoming frame is replaced by the lock placeholder at the
                // frame's own size.
                if (isScreenLock) {
                    callbackScreenLockBitmap(width, height);
                    return;
                }
                //如果Android 15 发生不可见就直接截断了
                if (!mCapturedContentVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    return;
                }

                // RGBA_8888 images keep all pixels in a single plane.
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                //每个像素的间距
                int pixelStride = plane.getPixelStride();
                //行的间距
                int rowStride = plane.getRowStride();
                // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 32 bytes and
                // rowPaddingPixels 8; each loop reads 4320 bytes and then skips 8 * 4 = 32.
                int rowPadding = rowStride - pixelStride * width;
                int rowPaddingPixels = rowPadding / pixelStride;
                Bitmap bitmap = getBitmapFromCache(width, height);
                // With no padding the buffer already matches the bitmap's tightly packed layout
                // and is copied directly.
                if (rowPadding == 0) {
                    bitmap.copyPixelsFromBuffer(buffer);
                } else {
                    byte[] row = getRowFromCache(width);
                    ByteBuffer dst = getByteBufferFromCache(width, height);
                    // The cached buffer is reused between frames, so its position must be rewound
                    // before it is filled and again before it is read.
                    dst.position(0);
                    for (int i = 0; i < height; ++i) {
                        buffer.get(row, 0, row.length);
                        buffer.position(buffer.position() + rowPaddingPixels * 4);
                        dst.put(row);
                    }
                    dst.position(0);
                    bitmap.copyPixelsFromBuffer(dst);
                }
                //口子镜像回调
                mListener.onMirror(bitmap);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    };

    /**
     * Starts in portrait, unlocked and visible, with the saved position defaulting to END, and
     * registers for projection and image-loss events that release removes.
     */
    public SplitMirrorImageManager(@NonNull SplitMirrorConfig config, @NonNull OnSplitMirrorListener listener) {
        this.mConfig = config;
        this.mListener = listener;
        this.orientation = Configuration.ORIENTATION_PORTRAIT;
        mPosition = SplitMirrorPosition.convert(SpUtil.getInt(MainApplication.getInstance(), "sp_split_mirror_position", SplitMirrorPosition.END.getValue()));
        this.isScreenLock = false;
        this.mCapturedContentVisible = true;

        MediaProjectionKeeper.get().addMediaProjectionListener(this);
        MirrorImageChecker.getChecker().registerMirrorLossListener(this);
    }

    public void reInitConfig(SplitMirrorConfig config) {
        this.mConfig = config;
    }

    /**
     * Only a null projection has an effect: it stops the mirror.
     */
    public void setMediaProjection(@Nullable MediaProjection mediaProjection) {
        L.d(TAG, "setMediaProjection() mediaProjection:"+mediaProjection);
        if (mediaProjection == null) {
            stopMirror(false, true);
        }
    }

    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        L.d(TAG, "onCapturedContentVisibilityChanged isVisible:"+isVisible);
        //更新状态
        MirrorImageChecker.getChecker().setCapturedContentVisible(isVisible,TAG);
        this.mCapturedContentVisible = isVisible;
        if (!isVisible) {
            showCaptureInVisible();
        }
    }

    @Override
    public void onCapturedStop() {
        L.d(TAG, "onCapturedStop");
    }

    /**
     * Draws the hidden-content text at the size of the rect that matches the current orientation.
     */
    public final void showCaptureInVisible() {
        String showText = MainApplication.getInstance().getString(R.string.fennora_mirror_fail_for_single_app);
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rect portraitRect = mConfig.getPortraitRect();
            callbackCapturedContentInvisibleBitmap(showText,portraitRect.width(),portraitRect.height());
        }else {
            Rect landscapeRect = mConfig.getLandscapeRect();
            callbackCapturedContentInvisibleBitmap(showText,landscapeRect.width(),landscapeRect.height());
        }
    }

    /**
     * Closing the old reader first makes getSurface build a new one at the new size. isStopMirror
     * is cleared before the display is created, but onMirroring and onStartMirror follow only when
     * creation returns a display.
     */
    public void restartMirror(boolean useAnim) {
        if(mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if(orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isStopMirror = false;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                Rect portraitRect = mConfig.getPortraitRect();
                int width = portraitRect.width();
                int height = portraitRect.height();
                // getSurface attaches the frame listener to the reader before the display starts
                // producing frames.
                VirtualDisplay mVirtualDisplay = MediaProjectionKeeper.get().createVirtualDisplay(width, height, mConfig.getSplitDisplayMetrics().densityDpi, getSurface(width, height), MediaProjectionKeeper.MEDIA_PROJECTION_TYPE_SPLIT_MIRROR);
                if(mVirtualDisplay != null) {
                    onMirroring.set(true);
                    //口子开启镜像
                    mListener.onStartMirror(portraitRect, true, mPosition, useAnim);
                }else {
                    L.e(TAG, "mVirtualDisplay == null 1");
                }
            } else {
                Rect landscapeRect = mConfig.getLandscapeRect();
                int width = landscapeRect.width();
                int height = landscapeRect.height();
                VirtualDisplay mVirtualDisplay = MediaProjectionKeeper.get().createVirtualDisplay(width, height, mConfig.getSplitDisplayMetrics().densityDpi, getSurface(width, height), MediaProjectionKeeper.MEDIA_PROJECTION_TYPE_SPLIT_MIRROR);
                if(mVirtualDisplay != null) {
                    onMirroring.set(true);
                    //口子开启镜像
                    mListener.onStartMirror(landscapeRect, false, mPosition, useAnim);
                }else {
                    L.e(TAG, "mVirtualDisplay == null 2");
                }
            }
        }
    }

    @MainThread
    public void setOrientation(int orientation) {
        L.d(TAG, "setOrientation() orientation:"+formatOrientation(orientation)+", isStopMirror:"+isStopMirror);
        if(this.orientation != orientation) {
            this.orientation = orientation;
            if(isStopMirror) {
                return;
            }
            //重启投屏
            restartMirror(false);
        }
        //Android 15显示不可见
        if (!MirrorImageChecker.getChecker().isCapturedContentVisible() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            showCaptureInVisible();
        }else {
            //投屏流丢失先检测
            if(MirrorImageChecker.getChecker().isImageLoss()) {
                //通知回调
                onImageLoss();
            }
        }
    }

    /**
     * Draws the lock placeholder right away so the listener sees it without waiting for the next
     * frame.
     */
    public void whenScreenOff() {
        L.d(TAG, "whenScreenOff()");
        this.isScreenLock = true;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rect portraitRect = mConfig.getPortraitRect();
            callbackScreenLockBitmap(portraitRect.width(), portraitRect.height());
        } else {
            Rect landscapeRect = mConfig.getLandscapeRect();
            callbackScreenLockBitmap(landscapeRect.width(), landscapeRect.height());
        }
    }

    /**
     * Clears the lock flag so frames pass through again, but first redraws the hidden-content
     * placeholder or re-runs the loss check if either still applies.
     */
    public void whenScreenUserPresent() {
        L.d(TAG, "whenScreenUserPresent()");
        this.isScreenLock = false;
        //Android 15显示不可见
        if (!MirrorImageChecker.getChecker().isCapturedContentVisible() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            showCaptureInVisible();
        }else {
            //投屏流丢失先检测，有则通知到界面上显示
            if (MirrorImageChecker.getChecker().isImageLoss()) {
                MirrorImageChecker.getChecker().checkImageLoss();
            }
        }
    }

    /**
     * Only saves the new position; an active mirror picks it up in the next start or stop
     * callback.
     */
    public void setSplitMirrorPosition(@NonNull SplitMirrorPosition position) {
        this.mPosition = position;
        SpUtil.put(MainApplication.getInstance(), "sp_split_mirror_position", position.getValue());
    }

    public SplitMirrorPosition getSplitMirrorPosition() {
        return mPosition;
    }

    public int getOrientation() {
        return orientation;
    }


    @MainThread
    public void stopMirror(boolean useAnim, boolean releaseVirtualDisplay) {
        L.ps(TAG, "stopMirror() useAnim:"+useAnim+", releaseVirtualDisplay:"+releaseVirtualDisplay);
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        onMirroring.set(false);
        if (!isStopMirror) {
            isStopMirror = true;
            //口子停止镜像
            mListener.onStopMirror(orientation == Configuration.ORIENTATION_PORTRAIT, mPosition, useAnim);
        }
    }

    /**
     * After this, getBitmapFromCache and the other cache getters see null and allocate again, so
     * mirroring can resume.
     */
    public void releaseMemory() {
        mCacheRow = null;
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        if (mCacheBuffer != null) {
            mCacheBuffer.clear();
            mCacheBuffer = null;
        }
    }

    /**
     * True whenever the keeper holds a projection, whether or not mirroring is running.
     */
    public boolean canTrueMirror() {
        return MediaProjectionKeeper.get().getMediaProjection() != null;
    }

    public boolean onMirroring() {
        return onMirroring.get();
    }

    /**
     * Stops without animation and unregisters both listeners added by the constructor.
     */
    public void release() {
        L.d(TAG,"release()");
        stopMirror(false, true);
        MediaProjectionKeeper.get().removeMediaProjectionListener(this);
        MirrorImageChecker.getChecker().unregisterImageLossListener(this);
    }


    @NonNull
    public final Surface getSurface(int width, int height) {
        L.d(TAG, "mImageReader = " + mImageReader + ", width = " + width + ", height = " + height);
        if (mImageReader == null) {
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        } else {
            L.d(TAG, "mImageReader width = " + mImageReader.getWidth() + ", height = " + mImageReader.getHeight());
        }
        mImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
        return mImageReader.getSurface();
    }

    /**
     * Example: height 600 and a layout 80 px tall give a translate of (600 - 80) / 2 - 20 = 240,
     * placing the two-line text just above the centre.
     */
    public final void callbackScreenLockBitmap(int width, int height) {
        Bitmap bitmap = getBitmapFromCache(width, height);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mConfig.getSplitDisplayMetrics()));
        String lockText = MainApplication.getInstance().getString(R.string.locked_tips_1) +
                "\n" + MainApplication.getInstance().getString(R.string.locked_tips_2);
        StaticLayout layout = new StaticLayout(lockText, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.translate(0, (height - layout.getHeight()) / 2f - 20);
        layout.draw(canvas);

        mListener.onMirror(bitmap);
    }

    /**
     * Like the lock placeholder, but the text is inset by 12sp on each side; width 720 with
     * padding 24 gives a layout width of 672.
     */
    public final void callbackCapturedContentInvisibleBitmap(@NonNull String showText,int width, int height) {
        Bitmap bitmap = getBitmapFromCache(width, height);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mConfig.getSplitDisplayMetrics()));
        Layout.Alignment alignMode = Layout.Alignment.ALIGN_CENTER;

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mConfig.getSplitDisplayMetrics());
        StaticLayout layout = new StaticLayout(showText, paint, width - padding - padding,alignMode, 1.0f, 0.0f, false);
        canvas.translate(padding, (height - layout.getHeight()) / 2f - 20);

        layout.draw(canvas);
        L.d(TAG, "callbackCapturedContentInvisibleBitmap with = "+width+", height = "+height);
        mListener.onMirror(bitmap);
    }

    @NonNull
    public final byte[] getRowFromCache(int width) {
        if (mCacheRow == null || mCacheRow.length != width * 4) {
            mCacheRow = new byte[width * 4];
        }
        return mCacheRow;
    }

    @NonNull
    public final ByteBuffer getByteBufferFromCache(int width, int height) {
        if (mCacheBuffer == null || mCacheBuffer.capacity() != width * height * 4) {
            if (mCacheBuffer != null) {
                mCacheBuffer.clear();
                mCacheBuffer = null;
            }
            mCacheBuffer = ByteBuffer.allocate(width * height * 4);
        }
        return mCacheBuffer;
    }

    @NonNull
    public final Bitmap getBitmapFromCache(int width, int height) {
        if (mCacheBitmap == null || mCacheBitmap.isRecycled() || mCacheBitmap.getWidth() != width || mCacheBitmap.getHeight() != height) {
            if (mCacheBitmap != null) {
                mCacheBitmap.recycle();
                mCacheBitmap = null;
            }

            mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return mCacheBitmap;
    }

    /**
     * Any value other than landscape is logged as PORTRAIT.
     */
    public static String formatOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT";
    }

    public android.media.projection.MediaProjection getMediaProjection() {
        return MediaProjectionKeeper.get().getMediaProjection();
    }

    @Override
    public void onImageLoss() {
        L.d(TAG,"onImageLoss isScreenOffOrLocked = "+ScreenBrightnessUtils.isScreenOffOrLocked() + ", isCapturedContentVisible = "+ MirrorImageChecker.getChecker().isCapturedContentVisible());
    }

}
