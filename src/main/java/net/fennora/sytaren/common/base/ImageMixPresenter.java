/*
 * Mirrors the phone screen into one area of a split-screen frame and hands the merged frame on to
 * MediaProjectService. A MediaProjection feeds a VirtualDisplay whose surface belongs to an
 * ImageReader. Each captured frame is copied into a reused Bitmap and stored as the mirror image.
 * mixImage then draws it onto the current split-screen image and forwards that image through
 * onScreenShot. Call setCarSize, then setDisplayWidth or setDisplayRect, before
 * startMediaProjection, because the reader is sized from those values. displayStatus 3 turns
 * mixing on, and release sets it back to 0 and tears down the reader and display.
 */
package net.fennora.sytaren.common.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import net.fennora.sytaren.utils.DisplayMetricsUtil;
import net.fennora.sytaren.utils.L;

public class ImageMixPresenter implements ImageReader.OnImageAvailableListener {

    public static final String TAG = ImageMixPresenter.class.getSimpleName();

    @NonNull
    public MediaProjectService mProjectService = MediaProjectService.getInstance();

    /**
     * When true the mirror is drawn at mMirrorShowRect.top; otherwise its bottom edge is placed at
     * row mCarHeight.
     */
    public boolean mImageShowUpper;
    // 镜像区域相关信息
    public Rect mMirrorShowRect;
    public int mCarWidth;
    public int mCarHeight;
    // 手机屏显示宽高
    public int mDisplayWidth;
    public int mDisplayHeight;
    // 手机屏缓存流
    @Nullable
    public ImageReader mImageReader;
    @Nullable
    public VirtualDisplay mVirtualDisplay;

    /**
     * Passed unchanged to onScreenShot with every mixed frame.
     */
    public int mPadding;

    @Nullable
    public Bitmap mSpliteImage;
    @Nullable
    public Bitmap mMirrorImage;
    @Nullable
    public Bitmap mCacheBitmap;

    /**
     * Set when a virtual display is created and cleared when it is released; mixImage draws the
     * mirror only while this is true.
     */
    public boolean mImageMixShowing;

    public static ImageMixPresenter mInstance = null;

    /**
     * Lazily creates the shared instance on first call; the constructor is public, so separate
     * instances can still be built.
     */
    public static ImageMixPresenter getInstance() {
        if (mInstance == null) mInstance = new ImageMixPresenter();
        return mInstance;
    }

    public ImageMixPresenter() {
        mMirrorShowRect = new Rect();
    }


    // 记录需要显示的status
    public int displayStatus = 0;

    public synchronized int displayStatus() {
        return displayStatus;
    }

    public synchronized void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
        L.d(TAG, "setDisplayStatus: " + this.displayStatus);
    }

    /**
     * Each new split-screen frame is mixed and forwarded at once, so the caller's bitmap is drawn
     * into in place and must be mutable for Canvas when the status is 3.
     */
    public synchronized void setSpliteScreenImage(Bitmap image, int padding) {
        mSpliteImage = image;
        mPadding = padding;
        mixImage();
    }

    /**
     * onImageAvailable passes the shared cache bitmap, so the stored reference is usually the same
     * object each frame, with its pixels overwritten.
     */
    public void setMirrorImage(Bitmap image) {
        mMirrorImage = image;
        mixImage();
    }

    public void setImageShowUpper(boolean upper) {
        mImageShowUpper = upper;
    }

    /**
     * Draws into mSpliteImage itself rather than a copy, then forwards it. When the status is not
     * 3, or no mirror frame exists yet, the split image is forwarded unchanged, tagged "mix" plus
     * the status.
     */
    public final void mixImage() {
        if (mSpliteImage == null) {
            L.w(TAG, "mSpliteImage is null");
            return;
        }
        if (displayStatus == 3) {
            Canvas canvas = new Canvas(mSpliteImage);
            if (mMirrorImage != null) {
                if (mImageMixShowing) {
                    // The two-pixel offset shifts the mirror right of the rectangle's edge. A
                    // negative result skips the draw, but the frame is still forwarded; for
                    // example, setDisplayWidth(1000) with mCarWidth 900 gives left -98.
                    int left = mMirrorShowRect.left + 2;
                    if (left < 0) {
                        L.e(TAG, "mix image location error");
                    } else {
                        if (mImageShowUpper) {
                            canvas.drawBitmap(mMirrorImage, left, mMirrorShowRect.top, null);
                        } else {
                            // Places the mirror's bottom edge at row mCarHeight: a 270-pixel-high
                            // mirror with mCarHeight 720 is drawn at y 450.
                            canvas.drawBitmap(mMirrorImage, left, -(mMirrorImage.getHeight() - mCarHeight), null);
                        }
                    }
                }
            }
        }
        mProjectService.onScreenShot(mSpliteImage, mPadding, false, "mix" + displayStatus);
    }

    public boolean isImageMixShowing() {
        return mImageMixShowing;
    }

    /**
     * Hit test in split-screen coordinates; Rect.contains includes the left and top edges but
     * excludes right and bottom.
     */
    public boolean isTouchInImageMixArea(int x, int y) {
        return mMirrorShowRect.contains(x, y);
    }

    /**
     * A display that is already running just reports success. An existing projection from
     * MediaProjectImageAvailableListener is used directly. Otherwise the outer listener is asked
     * for a projection and the display is created in its callback. With neither a projection nor
     * an outer listener, nothing happens and the listener is never called.
     */
    public synchronized void startMediaProjection(OnMediaProjectionListener listener) {
        if (mVirtualDisplay != null) {
            L.i(TAG, "Mix MediaProjection is running:" + mVirtualDisplay);
            if (listener != null) {
                // Status 3 is set, and success reported, only when a listener is given.
                displayStatus = 3;
                listener.onSuccess();
            }
            return;
        }
        if (MediaProjectImageAvailableListener.getMediaProjection() != null) {
            createVirtualDisplay(MediaProjectImageAvailableListener.getMediaProjection(), listener);
        } else if (mProjectService.mOutListener != null) {
            mProjectService.mOutListener.requestMediaProjection((mediaProjection, resultCode) -> {
                // A null projection ends the request without notifying the listener.
                if (mediaProjection == null) {
                    L.w(TAG, "mediaProjection is null");
                    return;
                }
                L.i(TAG, "MediaProjection permission granted");
                createVirtualDisplay(mediaProjection, listener);
            });
        }
    }

    /**
     * Builds the reader on demand from the stored display size, so an unset size creates nothing
     * and sends no callback. The display uses the app's density and the public flag, and its
     * frames reach onImageAvailable. A SecurityException is logged and the listener is not called.
     */
    public final synchronized void createVirtualDisplay(@NonNull MediaProjection mediaProjection, OnMediaProjectionListener listener) {
        if (mImageReader == null) {
            L.w(TAG, "mImageReader is null mDisplayWidth:" + mDisplayWidth);
            createImageReader(mDisplayWidth, mDisplayHeight);
            // 宽高无效时无法创建ImageReader
            if (mImageReader == null) {
                return;
            }
        }
        Surface surface = mImageReader.getSurface();
        try {
            mVirtualDisplay = mediaProjection.createVirtualDisplay(TAG + "-display",
                    mDisplayWidth, mDisplayHeight,
                    MainApplication.getInstance().getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            L.i(TAG, "createVirtualDisplay:(" + mDisplayWidth + "," + mDisplayHeight +")");

            // Mixing is enabled even without a listener, but the status is then left as it was, so
            // the mirror is drawn only once something sets 3.
            mImageMixShowing = true;
            if (listener != null) {
                displayStatus = 3;
                listener.onSuccess();

            }
        } catch (SecurityException e) {
            L.e(TAG, e);
        }
    }

    // createImageReader
    @SuppressLint("WrongConstant")
    public final synchronized void createImageReader(int width, int height) {
        // Does nothing when a reader exists, even one of another size, so a later size change only
        // applies after release.
        if (mImageReader == null) {
            // 宽或者高为0时不能使用这个分辨率采图，否则会报错
            if (width <= 0 || height <= 0) {
                L.w(TAG, "createImageReader error, width=" + width
                        + ", height=" + height);
                return;
            }
            // Holds two buffered RGBA_8888 images; callbacks run on MediaProjectService's image
            // reader thread, not on the caller's.
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(this, new Handler(mProjectService
                    .getImageReaderThread().getLooper()));
        } else {
            L.i(TAG, "ImageReader already created");
        }
    }

    public int getCarWidth() {
        return mCarWidth;
    }

    /**
     * Must come before setDisplayWidth, which derives the mirror rectangle from mCarWidth.
     */
    public void setCarSize(int width, int height) {
        mCarWidth = width;
        mCarHeight = height;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    /**
     * 设置显示宽, 高根据宽与手机分辨率自适应
     */
    public synchronized void setDisplayWidth(int w) {
        // Only updates the stored values; an existing ImageReader keeps its old dimensions.
        L.d(TAG, "setDisplayWidth w=" + w);
        // 设置宽, 高始终根据手机分辨率自适应
        mDisplayWidth = w;
        Point point = DisplayMetricsUtil.getPhoneDisplaySize(MainApplication.getInstance());
        // Integer arithmetic: width 600 with a point of (1080, 2400) gives 600*1080/2400 = 270.
        mDisplayHeight = mDisplayWidth * point.x / point.y;
        L.i(TAG, "phone:(" + point.y + "," + point.x + ");" +
                "mix mirror:(" + mDisplayWidth + "," + mDisplayHeight +")");
        // The rectangle sits at the right edge of the car frame: with mCarWidth 1920 and width 600
        // it spans x 1320 to 1920 and y 0 to 270.
        mMirrorShowRect.left = mCarWidth - mDisplayWidth;
        mMirrorShowRect.top = 0;
        mMirrorShowRect.bottom = mDisplayHeight;
        mMirrorShowRect.right = mCarWidth;
    }

    public synchronized void setDisplayRect(Rect w) {
        L.d(TAG, "setDisplayRect w=" + w);
        // Takes both size and position from the rectangle, so unlike setDisplayWidth it ignores
        // mCarWidth.
        mDisplayWidth = w.width();
        mDisplayHeight = w.height();
        mMirrorShowRect.left = w.left;
        mMirrorShowRect.top = w.top;
        mMirrorShowRect.bottom = w.bottom;
        mMirrorShowRect.right = w.right;
    }

    // 处理逻辑
    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // Drops frames from a reader that has been replaced or closed. The null check below
        // matters only when the current reader is null as well.
        if (reader != mImageReader) {
            L.i(TAG, "ImageListener::onImageAvailable "
                    + reader + " != " + mImageReader);
            return;
        }
        // 必须使用 image.close, 否则内存在一段时间后一直被占用, 直到最终崩溃
        Image image;
        // 增加异常捕获, 防止停止后异常引起闪退
        if (reader == null) {
            L.e(TAG, "image reader is null!");
            return;
        }
        try {
            // acquireLatestImage discards older queued frames and keeps only the newest.
            image = reader.acquireLatestImage();
        } catch (Throwable e) {
            L.e(TAG, e);
            return;
        }
        try {
            if (image == null) {
                L.i(TAG, "image == null!");
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();

            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be longer than width pixels, so the bitmap is widened by the padding to let
            // copyPixelsFromBuffer take the whole buffer. Example: width 600, pixelStride 4,
            // rowStride 2432 gives 32 bytes of padding and a 608-pixel-wide bitmap.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = getBitmapFromCache(width + rowPadding / pixelStride, height);
            if (bitmap != null) {
                bitmap.copyPixelsFromBuffer(buffer);
                setMirrorImage(bitmap);
            } else {
                L.w(TAG, "bitmap is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally returns the buffer to the reader, which holds only two images.
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Reuses one bitmap while the size matches and allocates a new ARGB_8888 bitmap otherwise, so
     * the returned bitmap is overwritten by the next frame.
     */
    public final Bitmap getBitmapFromCache(int width, int height) {
        if (mCacheBitmap != null &&
                mCacheBitmap.getWidth() == width &&
                mCacheBitmap.getHeight() == height) {
            L.v(TAG, "get bitmap from cache");
        } else {
            mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return mCacheBitmap;
    }

    /**
     * Closes the reader before releasing the display. releaseVirtualDisplay also clears
     * mImageMixShowing, so later mixImage calls stop drawing the mirror.
     */
    public synchronized void release() {
        displayStatus = 0;
        releaseImageReader();
        releaseVirtualDisplay();
        L.i(TAG, "release");
    }

    // 释放VirtualDisplay
    public final void releaseVirtualDisplay() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            L.i(TAG, "releaseVirtualDisplay");
            mImageMixShowing = false;
        }
    }

    // 销毁ImageReader
    public final void releaseImageReader() {

        try {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
                L.i(TAG, "releaseImageReader");
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public interface OnMediaProjectionListener {
        void onSuccess();
    }
}
