/*
 * Holds the newest encoded screen frame and any pending weather and GPS payloads for the MCU link,
 * as one shared instance. setDataConfig must run first: it supplies the JPEG quality and starts
 * the background handler thread, and without it setImageData returns early and nothing is posted.
 * Captured frames pass through setImageData, which strips row padding, then getDataFromImage,
 * which encodes a JPEG (or the lock bitmap in place of the screen). setImageDataReal then runs on
 * the background thread, masks the first int with the token and publishes the array under mLock
 * for getImageData. release and releaseHandlerResources stop the thread and drop the cached data.
 */
package net.fennora.sytaren.common.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

public class MCUMediaDataCache {

    /**
     * Cover types passed to setLockBitmap; mCoverType uses 0 to mean the last sent frame came from
     * the screen rather than from a lock bitmap.
     */
    public static final int TYPE_LOCK = 1;
    public static final int TYPE_VANILLA_ICE_CREAM = 2;

    /**
     * XOR key applied to the first little-endian int of every published frame; set through
     * setToken.
     */
    public int mToken;
    /**
     * Lets setLockBitmap send a given cover only once until a screen frame resets this to 0 in
     * getDataFromImage.
     */
    public int mCoverType;

    /**
     * Latest published frame, swapped only under the write lock; getImageData hands out this same
     * array, not a copy.
     */
    @Nullable
    public byte[] mImageByteData;
    @Nullable
    public Bitmap mLockBitmap;
    @Nullable
    public Bitmap mCacheBitmap;
    /**
     * Scratch row buffer of width*4 bytes, reused across frames and reallocated only when the
     * width changes.
     */
    @Nullable
    public byte[] mCacheRow;
    /**
     * Padding-free RGBA copy of a frame, reused while width*height*4 stays the same.
     */
    @Nullable
    public ByteBuffer mCachePixels;

    @Nullable
    public byte[] mWeatherData;//天气
    @Nullable
    public byte[] mGpsData;//GPS

    @Nullable
    public IImageAvailableListener mImageListener;
    @Nullable
    public Handler mBackgroundHandler;

    @Nullable
    public MCUDataConfig mDataConfig;
    @Nullable
    public HandlerThread mHandlerThread;
    @NonNull
    public final ReentrantReadWriteLock mLock;
    /**
     * Suffix for write2File dump names; setDataConfig resets it to 1.
     */
    public int mFileIndex;
    public static MCUMediaDataCache mInstance;

    public MCUMediaDataCache() {
        mCoverType = 0;
        mLock = new ReentrantReadWriteLock();
    }

    /**
     * Lazily created; synchronized so concurrent first calls still share one instance.
     */
    public static synchronized MCUMediaDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new MCUMediaDataCache();
        }
        return mInstance;
    }

    /**
     * Any previous handler thread is torn down before the new one starts, so only one background
     * thread publishes frames at a time.
     */
    public void setDataConfig(MCUDataConfig dataConfig) {
        mFileIndex = 1;
        mDataConfig = dataConfig;
        releaseHandlerResources();
        mCoverType = 0;
        HandlerThread handlerThread = new HandlerThread("MCUMediaDataCacheHandler", android.os.Process.THREAD_PRIORITY_DISPLAY);
        mHandlerThread = handlerThread;
        handlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
    }

    @Nullable
    public MCUDataConfig getDataConfig() {
        return mDataConfig;
    }

    public boolean isSimpleLayout() {
        return mDataConfig != null && mDataConfig.isSimpleLayout();
    }

    /**
     * A null bitmap clears the cover without sending anything. JPEG encoding runs on the caller's
     * thread, at quality 100 when no config is set, and only the publish step is posted.
     */
    public void setLockBitmap(@Nullable Bitmap bitmap, int type) {
        mLockBitmap = bitmap;
        if (mLockBitmap == null) {
            return;
        }
        if (mCoverType != type) {
            L.w("MCUMediaDataCache", "setLockBitmap and send to RV");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int quality = 100;
            if (mDataConfig != null) {
                quality = mDataConfig.quality;
            }
            mLockBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            mCoverType = type;

            if (null != mBackgroundHandler) {
                // The bytes are taken from the stream inside the task, after compress has already
                // filled it.
                mBackgroundHandler.post(() -> setImageDataReal(outputStream.toByteArray()));
            }
        }
    }

    /**
     * Missing keys become empty strings through optString; the encoded message waits here until
     * the sender writes it and passes null back in.
     */
    public void setWeatherData(JSONObject data) {
        if (data == null) {
            mWeatherData = null;
        } else {
            ECTinyPlus.MirrorDataWeather.Builder builder = ECTinyPlus.MirrorDataWeather.newBuilder();
            builder.setAdCode(data.optString("adCode"));
            builder.setCity(data.optString("city"));
            builder.setHumidity(data.optString("humidity"));
            builder.setProvince(data.optString("province"));
            builder.setReportTime(data.optString("reportTime"));
            builder.setTemperature(data.optString("temperature"));
            builder.setWeather(data.optString("weather"));
            builder.setWindDirection(data.optString("windDirection"));
            builder.setWindPower(data.optString("windPower"));
            mWeatherData = builder.build().toByteArray();
        }
    }

    @Nullable
    public byte[] getWeatherData() {
        return mWeatherData;
    }

    public void setGpsData(JSONObject data) {
        if (data == null) {
            mGpsData = null;
        } else {
            ECTinyPlus.MirrorDataGPS.Builder builder = ECTinyPlus.MirrorDataGPS.newBuilder();
            // A missing "status" key reads as false.
            builder.setStatus(data.optBoolean("status"));
            builder.setLatitude(data.optString("latitude"));
            builder.setLongitude(data.optString("longitude"));
            builder.setAltitude(data.optString("altitude"));
            builder.setSpeed(data.optString("speed"));
            builder.setCourse(data.optString("course"));
            builder.setTime(data.optString("time"));
            mGpsData = builder.build().toByteArray();
        }
    }

    @Nullable
    public byte[] getGpsData() {
        return mGpsData;
    }

    /**
     * wrap shares the input array, so the XOR happens in place and that same array is published.
     * Example: first bytes 10 20 30 40 read little-endian as 0x40302010; with token 1 this becomes
     * 0x40302011, so only the first byte changes to 11. Input shorter than 4 bytes throws, is
     * logged, and the previous frame stays published.
     */
    public final void setImageDataReal(byte[] imageData) {
        final ReentrantReadWriteLock.WriteLock writeLock = mLock.writeLock();

        try {
            ByteBuffer wrappedBuffer = ByteBuffer.wrap(imageData);
            wrappedBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int firstInt = wrappedBuffer.getInt();
            int encryptInt = firstInt ^ mToken;
            wrappedBuffer.putInt(0, encryptInt);
            wrappedBuffer.position(0);

            try {
                // The lock covers only the reference swap; the array is fully masked before
                // readers can see it.
                writeLock.lock();
                mImageByteData = wrappedBuffer.array();
            } finally {
                writeLock.unlock();
            }
        } catch (Exception e) {
            L.e("MCUMediaDataCache", e);
        }
    }

    /**
     * Reads plane 0 only and treats each pixel as 4 bytes, matching the ARGB_8888 bitmap that
     * getDataFromImage fills.
     */
    public void setImageData(@NonNull Image image) {
        if (null == mDataConfig) {
            L.e("MCUMediaDataCache", "setImageData: mDataConfig is null");
            return;
        }

        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer imageBuffer = plane.getBuffer();
        if (null == imageBuffer) return;

        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride(); // RGBA

        // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 32 and paddingCount
        // 8, so 32 bytes are skipped after each 4320-byte row.
        int rowPadding = rowStride - pixelStride * imageWidth;
        int paddingCount = rowPadding / pixelStride;

        // 无填充数据，可以直接使用imageBuffer
        if (rowPadding == 0) {
            // With no padding the rows are contiguous, so the plane buffer is handed straight to
            // copyPixelsFromBuffer.
            final byte[] data = getDataFromImage(imageWidth, imageHeight, imageBuffer, mDataConfig.quality);
            if (null != mBackgroundHandler) {
                mBackgroundHandler.post(() -> setImageDataReal(data));
            }
            return;
        }

        byte[] rowArray = getRowArrayFromCache(imageWidth);
        ByteBuffer pixelsBuffer = getPixelsBufferFromCache(imageWidth, imageHeight);

        // The reused buffer was left full by the previous frame; rewinding makes the rows
        // overwrite it from the start.
        pixelsBuffer.position(0);
        // 按行读取数据到pixelsBuffer中,剔除行填充数据
        for (int row = 0; row < imageHeight; row++) {
            imageBuffer.get(rowArray, 0, rowArray.length);
            // Skip padding value
            imageBuffer.position(imageBuffer.position() + paddingCount * 4);
            pixelsBuffer.put(rowArray);
        }

        // copyPixelsFromBuffer reads from the current position, so the buffer must be rewound
        // after filling.
        pixelsBuffer.position(0);

        final byte[] data = getDataFromImage(imageWidth, imageHeight, pixelsBuffer, mDataConfig.quality);

        if (null != mBackgroundHandler) {
            mBackgroundHandler.post(() -> setImageDataReal(data));
        }
    }

    /**
     * While a lock bitmap is set, the screen pixels are ignored and the cover is encoded once at
     * the given quality, without the size cap that compressAppropriate applies.
     */
    public final byte[] getDataFromImage(int imageWidth, int imageHeight, ByteBuffer pixelsBuffer, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (null != mLockBitmap) {
            mLockBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        } else {
            // Map 2 bitmap
            if (null == mCacheBitmap || imageWidth != mCacheBitmap.getWidth() || imageHeight != mCacheBitmap.getHeight()) {
                mCacheBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            mCacheBitmap.copyPixelsFromBuffer(pixelsBuffer);

            // The overlay is drawn onto the cached bitmap after the copy, so it lands in the JPEG
            // and is overwritten by the next frame's pixels.
            if (DebugManager.get().showEncodeFps()) {
                addShowFpsToBitMap(mCacheBitmap);
            }

            compressAppropriate(mCacheBitmap, quality, outputStream);

            mCoverType = 0;
        }
        return outputStream.toByteArray();
    }

    /**
     * Lowers quality in steps of 5 until the JPEG is at most 25000 bytes. Example: starting at 80
     * with 31000 bytes it retries at 75, 70 and so on. If quality reaches 0 first, the stream has
     * just been reset, so the caller gets an empty array.
     */
    public final void compressAppropriate(@NonNull Bitmap bitmap, int quality, @NonNull ByteArrayOutputStream outputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        int previous = quality;
        while (outputStream.toByteArray().length > 25000) {
            outputStream.reset();
            quality = previous - 5;
            previous = quality;
            if (quality <= 0) {
                break;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            L.d("MCUMediaDataCache", "bitmap compress again");
        }
    }

    @NonNull
    public final byte[] getRowArrayFromCache(int width) {
        // Map pixels 2 bytes array
        if (null == mCacheRow || mCacheRow.length != width * 4) {
            mCacheRow = new byte[width * 4];
        }
        return mCacheRow;
    }

    @NonNull
    public final ByteBuffer getPixelsBufferFromCache(int width, int height) {
        if (null == mCachePixels || mCachePixels.capacity() != width * height * 4) {
            mCachePixels = ByteBuffer.allocate(width * height * 4);
        }
        return mCachePixels;
    }

    /**
     * The read lock pairs with the write lock in setImageDataReal so the reference is read
     * consistently; the caller shares the returned array.
     */
    public byte[] getImageData() {
        final ReentrantReadWriteLock.ReadLock readLock = mLock.readLock();

        try {
            readLock.lock();
            return mImageByteData;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * mDataConfig, the token and the pixel buffer are kept. The background thread stops, so
     * setDataConfig has to run again before frames can be published.
     */
    public void release() {
        if (null != mImageByteData) {
            mImageByteData = null;
        }
        releaseHandlerResources();
        if (null != mCacheRow) {
            mCacheRow = null;
        }
        if (null != mCacheBitmap) {
            mCacheBitmap = null;
            L.d("MCUMediaDataCache", "release reset mCacheBitmap");
        }
    }

    /**
     * Pending publish tasks are removed before the thread quits, so stale frames are not published
     * after a release.
     */
    public final void releaseHandlerResources() {
        if (null != mBackgroundHandler) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        }
        if (null != mHandlerThread) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public void setToken(int token) {
        this.mToken = token;
    }

    /**
     * Releases any previous listener and lock bitmap first. It then picks the projection-based
     * listener for true mirroring or the MCU listener otherwise, and requests permission before
     * creating the virtual display. It is synchronized with releaseImageReader.
     */
    public synchronized void initImageReader(boolean trueMirror) {
        MediaProjectService.getInstance().setTrueMirrorFlag(trueMirror);
        L.d("MCUMediaDataCache", "initImageReader() trueMirror:" + trueMirror + ", mImageListener:" + mImageListener);
        releaseImageReader();
        if (trueMirror) {
            mImageListener = MediaProjectImageAvailableListener.getInstance(Display.DEFAULT_DISPLAY);
        } else {
            mImageListener = MCUImageAvailableListener.getInstance();
        }
        mImageListener.requestPermission();
        int info = mImageListener.initVirtualDisplay();
        L.e("MCUMediaDataCache", "initVirtualDisplay " + info);
    }

    /**
     * Errors from the listener's release are logged instead of propagated to the caller.
     */
    public synchronized void releaseImageReader() {
        try {
            if (mImageListener != null) {
                mImageListener.release();
                mImageListener = null;
            }
            mLockBitmap = null;

        } catch (Throwable e) {
            L.e("MCUMediaDataCache", e);
        }
    }

    /**
     * Draws the current time centred horizontally on a dark-grey band. With the SDK build flag the
     * band sits at mid-height, otherwise 36 pixels from the top. After the translate, the band
     * runs from 0 to -ascent and the text baseline sits at -ascent, so the text fills the band.
     */
    public static void addShowFpsToBitMap(@NonNull Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        int canvasWidth = canvas.getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40f);
        String timeText = String.format(Locale.getDefault(), "Time:%s", new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
        float textWidth = paint.measureText(timeText);
        // tx is the left margin that centres the text; the band spans from tx to width - tx, which
        // is exactly the text width.
        float tx = (canvasWidth - textWidth) / 2;
        float ty = canvas.getHeight() / 2;
        canvas.save();
        canvas.translate(0, BuildConfigBridge.getImpl().isSdk() ? ty : 36);

        paint.setColor(Color.DKGRAY);
        canvas.drawRect(tx, 0, canvasWidth - tx, -paint.ascent(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(timeText, canvasWidth / 2f, -paint.ascent(), paint);

        canvas.restore();
    }

    /**
     * Appends the buffer to mirror_<index>.jpeg in the H264 directory.
     */
    public void write2File(ByteBuffer byteBuffer) {
        File file = new File(FileStorageManager.getH264Dir(), "mirror_" + mFileIndex + ".jpeg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            WritableByteChannel wbc = Channels.newChannel(fos);
            wbc.write(byteBuffer);
            fos.flush();
        } catch (Exception e) {
            L.e("MCUMediaDataCache", e);
        } finally {
            // Incremented in finally, so every call moves on to a new file name, even when the
            // write failed.
            mFileIndex++;
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
