package net.fennora.sytaren.common.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.JAdbd;
import net.fennora.sytaren.JNICodec;
import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.CodecTypeUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;

/**
 * Holds the latest captured RGBA frame and its YUV conversion for the screen image and the cover
 * image. It feeds the hardware, software and JPEG encoders.
 */
@TargetApi(21)
public class MediaProjectServiceDoubleImageCacher {
    public static final String TAG = "ImageCacher";

    /**
     * The YUV locks guard the arrays while they are converted into and read by the encoders.
     * mImageUpdateLock only signals that a new image is ready.
     */
    public final Object mImage1YUVLock = new Object();
    public final Object mCoverImageYUVLock = new Object();
    public final Object mImageUpdateLock = new Object();
    @Nullable
    public byte[] mImageByteData;
    @Nullable
    public byte[] mCoverImageByteData;
    @Nullable
    public byte[] mImage1YUV;
    @Nullable
    public byte[] mCoverImageYUV;
    public int mWidth;
    public int mHeight;
    public int mStride;
    @Nullable
    public ByteArrayOutputStreamExt mMemoryStream;
    @NonNull
    public MediaProjectService mMediaProjectService;
    public int mDisplayId;
    /**
     * Epoch milliseconds, set in the future. Throttling in controlFrameRate resumes only after it
     * passes.
     */
    public final AtomicLong lastTouchEventTime = new AtomicLong(0);

    @Nullable
    public synchronized ByteArrayOutputStreamExt getMemoryStream() {
        return mMemoryStream;
    }

    public MediaProjectServiceDoubleImageCacher(@NonNull MediaProjectService service, int displayId) {
        mMediaProjectService = service;
        mDisplayId = displayId;
    }

    public synchronized void setImage(@Nullable Bitmap bitmap, @Nullable ByteBuffer buffer, int width, int height,
                                      int rowPadding, int pixelStride, int colorIndex, boolean isCoverImage, int displayId,
                                      String from) throws IllegalStateException {
        if (pixelStride == 0) {
            L.e(TAG, "pixelStride is zero!");
            return;
        }
        long start = System.currentTimeMillis();
        // Row length in pixels including padding, e.g. width 1280, rowPadding 64, pixelStride 4
        // gives 1296. size assumes 4 bytes per pixel: 1296 * 720 * 4 = 3732480.
        int stride = rowPadding / pixelStride + width;
        int size = stride * height * 4;
        // for jpeg 不用转换yuv
        Protocol.ReqConfigCapture reqConfigCapture = mMediaProjectService.getReqConfigCapture(displayId);
        if (reqConfigCapture != null && reqConfigCapture.getWantEncoder() == 1) {
            processJpeg(bitmap, buffer, size, width, height, rowPadding, pixelStride);
            return;
        }

        // Width, height and stride are recorded only when the RGBA array is reallocated.
        // convertCurrentImageToYUV and encodeNewestImage read them back.
        if (mImageByteData == null || mImageByteData.length != size) {
            mImageByteData = new byte[size];
            mWidth = width;
            mHeight = height;
            mStride = stride;
            L.d(TAG, "set size:" + mWidth + " " + mHeight);
        }
        byte[] imageByteData = this.mImageByteData;
        if (isCoverImage) {
            if (mCoverImageByteData == null || mCoverImageByteData.length != size) {
                mCoverImageByteData = new byte[size];
            }
            imageByteData = mCoverImageByteData;
        }
        int ret;
        if (bitmap != null) {
            final ByteBuffer byteBuffer = ByteBuffer.wrap(imageByteData);
            bitmap.copyPixelsToBuffer(byteBuffer);
        } else {
            // The buffer must hold exactly one frame. Any other length drops the frame. get
            // advances the caller's buffer position.
            if (buffer != null && buffer.remaining() == imageByteData.length) {
                buffer.get(imageByteData);
            } else {
                L.e(TAG, "????? " + buffer + "  " + imageByteData.length);
                return;
            }
        }
        // Software encoding always converts to format 3.
        if (mMediaProjectService.isUseSoftEncode()) {
            colorIndex = 3;
        }

        // YUV 4:2:0 size, e.g. 1280x720 gives 1382400 bytes.
        int yuvBufSize = width * height * 3 / 2; // yuv size
        if (isCoverImage) {
            synchronized (mCoverImageYUVLock) {
                if (mCoverImageYUV == null || mCoverImageYUV.length != yuvBufSize) {
                    mCoverImageYUV = new byte[yuvBufSize];
                }
                ret = JAdbd.convertRGBFormatToYUV(width, height, width + rowPadding / pixelStride, imageByteData,
                        1, mCoverImageYUV, colorIndex);
            }
            L.v(TAG, "encode CoverImage");
        } else {
            synchronized (mImage1YUVLock) {
                if (mImage1YUV == null || mImage1YUV.length != yuvBufSize) {
                    mImage1YUV = new byte[yuvBufSize];
                    L.d(TAG, "new mImage1YUV " + yuvBufSize);
                }
                ret = JAdbd.convertRGBFormatToYUV(width, height, width + rowPadding / pixelStride, imageByteData,
                        1, mImage1YUV, colorIndex);
            }
        }
        // Wakes an encoder waiting in controlFrameRate so a new frame is sent without sitting out
        // the full wait.
        if (ret == 0) {
            synchronized (mImageUpdateLock) {
                mImageUpdateLock.notify();
            }
            L.v(TAG, from + " encode :" + displayId + ",cost " + (System.currentTimeMillis() - start));
        } else {
            // After a failed conversion to format 3 or 4 both YUV buffers are dropped. The encoder
            // then treats the image as not ready.
            if (colorIndex == 4 || colorIndex == 3) {
                synchronized (mCoverImageYUVLock) {
                    mCoverImageYUV = null;
                }
                synchronized (mImage1YUVLock) {
                    mImage1YUV = null;

                }
            }
            L.e(TAG, from + " encode :" + displayId + " convertFormat " + colorIndex + " fail:" + ret);
        }
    }

    public final void processJpeg(@Nullable Bitmap bitmap, @Nullable ByteBuffer buffer, int size, int width, int height, int rowPadding, int pixelStride) {
        // The stream is sized to hold at least the whole source buffer. It is reallocated only
        // when too small.
        if (buffer != null && buffer.capacity() > size) {
            size = buffer.capacity();
        }
        if (mMemoryStream == null || mMemoryStream.getMinCapacity() < size) {
            mMemoryStream = new ByteArrayOutputStreamExt(size);
        }
        Bitmap newbitmap = bitmap;
        if (newbitmap == null) {
            if (buffer != null) {
                final DisplayMetrics displayMetrics = MainApplication.getInstance().getResources()
                        .getDisplayMetrics();
                // The bitmap is as wide as the padded row. duplicate keeps the caller's buffer
                // position unchanged.
                newbitmap = MediaBitmapCache.getBitmapFromCache(displayMetrics, width + rowPadding / pixelStride, height);
                newbitmap.copyPixelsFromBuffer(buffer.duplicate());
            } else {
                L.d(TAG, "buffer is null!");
            }
        }
        if (newbitmap != null) {
            // only returned to the cache once the setup above has succeeded
            Bitmap releaseBitmap = null;
            try {
                // The stream stays locked while it is reset and refilled. It is unlocked in
                // finally even if compression throws.
                mMemoryStream.lock();
                mMemoryStream.reset();
                Protocol.ReqConfigCapture reqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture();
                int maxQuality = reqConfigCapture != null ? reqConfigCapture.getMaxQuality() : 0;
                // Falls back to 25000 bytes when no positive limit is configured.
                maxQuality = maxQuality > 0 ? maxQuality : 25 * 1000;
                L.d(TAG, "maxQuality: " + maxQuality + ", rowPadding: " + rowPadding);
                releaseBitmap = newbitmap;
                if (rowPadding > 0) {
                    // Crops away the row padding so it does not appear in the JPEG.
                    newbitmap = Bitmap.createBitmap(newbitmap, 0, 0, width, height, null, false);
                }
                compressAppropriate(newbitmap, maxQuality, mMemoryStream);
            } finally {
                if (releaseBitmap != null) {
                    L.v(TAG, "encode jpeg bitmap + " + releaseBitmap);
                    MediaBitmapCache.pushBackBitmaptoCache(releaseBitmap);
                } else {
                    L.e(TAG, "encode jpeg bitmap error");
                }
                mMemoryStream.unlock();
            }
        } else {
            L.d(TAG, "bitmap is null!");
        }
    }

    /**
     * 根据最大长度
     * 来计算最适应长度的JPEG数据
     *
     * @param bitmap    输入
     * @param maxLength 最大长度
     * @param out       输出
     */
    public final void compressAppropriate(@NonNull Bitmap bitmap, int maxLength, @NonNull ByteArrayOutputStream out) {
        int quality = 100;
        int len;
        long start, costTime;
        start = SystemClock.uptimeMillis();
        // Quality drops by 5 from 100 until the output fits. After quality 0 has been tried the
        // loop ends, so there are at most 21 attempts and the result may still exceed maxLength.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 5;
            len = out.toByteArray().length;
        } while (len > maxLength && quality >= 0);
        costTime = SystemClock.uptimeMillis() - start;
        L.d(TAG, "bitmap compress end len: " + len + ", cost: " + costTime);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean encodeNewestImage(@Nullable HardCodec encode, @NonNull RVLogInfo logInfo, long beforeEncode) throws IllegalStateException {
        if (encode == null) {
            L.d(TAG, "encode is null");
            return false;
        }
        if (encode.isRelease()) {
            L.d(TAG, "encode is released");
            return false;
        }
        // Overlay type 3 or higher means the cover image is sent instead of the screen image.
        if (mMediaProjectService.getCurrentOverlayType() >= 3) {
            if (mCoverImageYUV == null) {
                L.d(TAG, "encode  cover image  not ready");
                return false;
            }
        }
        Point size = encode.getCodecSize();
        // The codec size must equal the cached dimensions. Otherwise all cached buffers are
        // dropped so the next capture reallocates them at the new size.
        if (size.x != mWidth || size.y != mHeight) {
            L.d(TAG, "cached image not match current request! " + size + "!=(" + mWidth + "," + mHeight + ")");
            clear();
            return false;
        }
        encode.lockCodec(TAG);
        try {
            // Checked again after locking, because the codec may have been released between the
            // first check and the lock.
            if (encode.isRelease()) {
                L.d(TAG, "encode is released!!");
                return false;
            }
            long mFrameIndex = logInfo.frameIndex;
            // Presentation time in microseconds from the frame index, e.g. frame 60 at 30 fps
            // gives 2000000.
            long presentationTimeUs = (mFrameIndex) * 1000000L / encode.getFrameRate();
            long beforeQueue = System.currentTimeMillis();
            boolean isSrcFlexYUV = encode.isSrcFlexYUV();
            if (isSrcFlexYUV) {
                // Waits up to 200 ms for an input buffer. A negative index means none was
                // available and nothing is queued.
                int inputBufIndex = encode.dequeueInputBuffer(200000);
                if (inputBufIndex >= 0) {
                    Image image = encode.getInputImage(inputBufIndex);
                    if (image != null) {
                        if (image.getFormat() == ImageFormat.YUV_420_888) {
                            Image.Plane[] planes = image.getPlanes();
                            boolean coverImage = mMediaProjectService.getCurrentOverlayType() >= 3;
                            if (planes != null && planes.length == 3) {
                                int imageWidth = image.getWidth();
                                int imageHeight = image.getHeight();
                                Rect rect = image.getCropRect();
                                Image.Plane y = planes[0];
                                Image.Plane u = planes[1];
                                Image.Plane v = planes[2];
                                int byteStride = u.getPixelStride();
                                // A chroma pixel stride of 2 means interleaved U/V, mapped to
                                // format 4. Anything else is treated as planar, format 3.
                                int yuvFormat = byteStride == 2 ? 4 : 3;

                                // the flexible format still has to be resolved to a concrete layout
                                if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible == encode.getColorIndex()) {
                                    encode.setColorIndex(yuvFormat);
                                    L.e(TAG, "reset color index " + yuvFormat + ",byteStride " + byteStride);
                                    int ret = convertCurrentImageToYUV(yuvFormat, coverImage);
                                    if (ret != 0) {
                                        L.e(TAG, "convertCurrentImageToYUV " + ret);
                                        // A dequeued input buffer is always queued back, empty if
                                        // need be, so the codec never runs out of input buffers.
                                        encode.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, 0);
                                        return false;
                                    }
                                }
                                byte[] temp1;
                                ByteBuffer yByteBuffer, cbByteBuffer, crByteBuffer;
                                yByteBuffer = y.getBuffer();
                                cbByteBuffer = u.getBuffer();
                                crByteBuffer = v.getBuffer();
                                temp1 = coverImage ? mCoverImageYUV : mImage1YUV;
                                if (temp1 != null) {
                                    synchronized (coverImage ? mCoverImageYUVLock : mImage1YUVLock) {
                                        // Flips the low bit of the first luma byte on every
                                        // submission, so repeated sends of the same cached frame
                                        // are never byte-identical. The % 2 test keeps the byte in
                                        // range: 127 becomes 126 and -128 becomes -127.
                                        temp1[0] = (byte) (temp1[0] % 2 == 0 ? temp1[0] + 1 : temp1[0] - 1);
                                        // Offsets into the planar YUV layout, e.g. 1280x720: sSize
                                        // 921600, quarterSize 230400, vOffset 1152000.
                                        int sSize = mWidth * mHeight;
                                        int quarterSize = sSize / 4;
                                        int vOffset = sSize + quarterSize;
                                        if (u.getPixelStride() == 2) {
                                            int rowPadding = y.getRowStride() - imageWidth;
                                            if (rowPadding > 0) {
                                                int uPos = imageWidth * imageHeight;
                                                L.v(TAG, String.format("width:%s, height:%s, cropRect:%s, Y:(pixelStride:%s, rowStride:%s, remaining:%s), UV:(pixelStride:%s, rowStride:%s, remaining:%s)", imageWidth, imageHeight, rect, y.getPixelStride(), y.getRowStride(), yByteBuffer.remaining(), u.getPixelStride(), u.getRowStride(), cbByteBuffer.remaining()));
                                                int pos = 0;
                                                for (int row = 0; row < imageHeight; row++) {
                                                    yByteBuffer.put(temp1, pos, imageWidth);
                                                    // Padding is skipped after every row but the last,
                                                    // because the Y buffer may end right after the final
                                                    // pixel. Moving past it would throw.
                                                    if (row < imageHeight - 1) {
                                                        yByteBuffer.position(yByteBuffer.position() + rowPadding);
                                                    }
                                                    pos += imageWidth;
                                                }
                                                rowPadding = u.getRowStride() - imageWidth;
                                                // Chroma in temp1 is interleaved from uPos. The Cb
                                                // view starts on the first U byte and the Cr view on
                                                // the V byte one later. Each view takes a whole
                                                // interleaved row of imageWidth bytes.
                                                int sPos = uPos + 1;
                                                int half = imageHeight / 2;
                                                for (int row = 0; row < half; row++) {
                                                    // On the last chroma row each plane view holds one
                                                    // byte less than a full interleaved row, so only
                                                    // imageWidth - 1 bytes fit. No padding is skipped
                                                    // after it.
                                                    if (row == half - 1) {
                                                        cbByteBuffer.put(temp1, uPos, imageWidth - 1);
                                                        crByteBuffer.put(temp1, sPos, imageWidth - 1);
                                                    } else {
                                                        cbByteBuffer.put(temp1, uPos, imageWidth);
                                                        crByteBuffer.put(temp1, sPos, imageWidth);
                                                        cbByteBuffer.position(cbByteBuffer.position() + rowPadding);
                                                        crByteBuffer.position(crByteBuffer.position() + rowPadding);
                                                    }
                                                    uPos += imageWidth;
                                                    sPos += imageWidth;
                                                }
                                            } else {
                                                // With no padding the interleaved chroma is one
                                                // contiguous run. The Cb view takes 2 * quarterSize
                                                // - 1 bytes and the final V byte goes through the Cr
                                                // view's last slot. At 1280x720 that is 460799
                                                // bytes, then temp1[1382399].
                                                yByteBuffer.put(temp1, 0, mWidth * mHeight);
                                                cbByteBuffer.put(temp1, sSize, quarterSize * 2 - 1);
                                                crByteBuffer.position(crByteBuffer.limit() - 1);
                                                crByteBuffer.put(temp1[vOffset + quarterSize - 1]);
                                            }
                                        } else {
                                            yByteBuffer.put(temp1, 0, mWidth * mHeight);
                                            cbByteBuffer.put(temp1, sSize, quarterSize);
                                            crByteBuffer.put(temp1, vOffset, quarterSize);
                                        }
                                    }
                                    // The queued length is always the full YUV array length,
                                    // whatever the plane layout.
                                    encode.queueInputBuffer(inputBufIndex, 0, temp1.length, presentationTimeUs, 0);
                                    logInfo.queueIndex = inputBufIndex;
                                    logInfo.queueCost = (System.currentTimeMillis() - beforeQueue);
                                } else {
                                    L.e(TAG, "wait image!");
                                    encode.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs,
                                            0);
                                }
                            } else {
                                L.e(TAG, "image planes length is not 3");
                                encode.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, 0);
                            }
                        } else {
                            L.e(TAG, "image format is not YUV_420_888");
                            encode.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, 0);
                        }
                    } else {
                        L.e(TAG, "image is null!!!");
                        encode.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, 0);
                    }
                } else {
                    L.e(TAG, "dequeueInputBuffer:" + inputBufIndex);
                }
            } else {
                byte[] temp;
                int index;
                boolean isCoverImage = mMediaProjectService.getCurrentOverlayType() >= 3;
                temp = isCoverImage ? mCoverImageYUV : mImage1YUV;
                if (temp == null) {
                    L.d(TAG, "wait image!");
                    return false;
                }
                index = encode.dequeueInputBuffer(200000);
                if (index >= 0) {
                    ByteBuffer inputBuffer = encode.getInputBuffer(index);
                    if (inputBuffer != null) {
                        // Overlay type and buffer are read again after the dequeue, because either
                        // may change during the wait of up to 200 ms.
                        boolean coverImage = mMediaProjectService.getCurrentOverlayType() >= 3;
                        temp = coverImage ? mCoverImageYUV : mImage1YUV;
                        synchronized (coverImage ? mCoverImageYUVLock : mImage1YUVLock) {
                            if (temp != null) {
                                temp[0] = (byte) (temp[0] % 2 == 0 ? temp[0] + 1 : temp[0] - 1);
                                inputBuffer.put(temp, 0, temp.length);
                                encode.queueInputBuffer(index, 0,
                                        temp.length, presentationTimeUs, 0);
                                logInfo.queueIndex = index;
                                logInfo.queueCost = (System.currentTimeMillis() - beforeQueue);
                            } else {
                                L.e(TAG, "buffer null, isCoverImage " + coverImage);
                                encode.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                            }
                        }
                    } else {
                        L.e(TAG, "inputBuffer is null!");
                        encode.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                    }
                } else {
                    L.e(TAG, "dequeueInputBuffer:" + index);
                }
            }

            logInfo.encodeCost = (System.currentTimeMillis() - beforeEncode);
            controlFrameRate(encode, logInfo);
            return true;
        } catch (IllegalStateException e) {
            L.e(TAG, e);
            if (JNICodec.supportJNICodec()) {
                mMediaProjectService.setUseSoftEncode(true);
                CodecTypeUtil.setHardCoded(MainApplication.getInstance(), false);
            }
            MediaProjectServerCtrlExecuteThread thread = MediaProjectService.getInstance().getCtrlExecuteThread(mDisplayId);
            if (thread != null) {
                thread.initCodec(MediaProjectService.getInstance().getReqConfigCapture(mDisplayId));
            }
            L.e(TAG, "MediaCodec.CodecException switch to soft encoder! " + thread);
            return false;
        } finally {
            encode.unlockCodec();
        }
    }

    /**
     * Reconverts the cached RGBA into convertFormat. Returns -1 or -2 when no RGBA of the recorded
     * stride * height * 4 size is cached. Any converter failure clears every buffer.
     */
    public synchronized int convertCurrentImageToYUV(int convertFormat, boolean isCoverImage) {
        int format = 1;
        int ret;

        int width = mWidth;
        int height = mHeight;
        int stride = mStride;
        int yuvBufSize = mWidth * mHeight * 3 / 2; // yuv size
        int rgbSize = mStride * mHeight * 4;
        if (isCoverImage) {
            if (mCoverImageByteData == null || mCoverImageByteData.length != rgbSize) {
                return -1;
            }
            if (mCoverImageYUV == null || mCoverImageYUV.length != yuvBufSize) {
                synchronized (mCoverImageYUVLock) {
                    mCoverImageYUV = new byte[yuvBufSize];
                }
            }
            synchronized (mCoverImageYUVLock) {
                ret = JAdbd.convertRGBFormatToYUV(width, height, stride, mCoverImageByteData,
                        format, mCoverImageYUV, convertFormat);
            }
            L.v(TAG, "encode CoverImage");
        } else {
            if (mImageByteData == null || mImageByteData.length != rgbSize) {
                return -2;
            }
            synchronized (mImage1YUVLock) {
                if (mImage1YUV == null || mImage1YUV.length != yuvBufSize) {
                    mImage1YUV = new byte[yuvBufSize];
                    L.d(TAG, "new2 mImage1YUV " + yuvBufSize);
                }
                ret = JAdbd.convertRGBFormatToYUV(width, height, stride, mImageByteData,
                        format, mImage1YUV, convertFormat);
            }
        }
        if (ret == 0) {
            synchronized (mImageUpdateLock) {
                mImageUpdateLock.notify();
            }
            L.v(TAG, " convertCurrentImageToYUV ");
        } else {
            clear();
            L.e(TAG, " convertFormat " + convertFormat + " fail:" + ret);
        }
        return ret;
    }

    public void onFirstFrame() {
        long current = System.currentTimeMillis();
        // Leaves frames unthrottled for 10 s after the first frame. Format changes and touches
        // give 3 s.
        lastTouchEventTime.set(current + 10 * 1000);
        L.d(TAG, "onFirstFrame()");
    }

    public void onFormatChanged() {
        long current = System.currentTimeMillis();
        lastTouchEventTime.set(current + 3 * 1000);
    }

    public void onReceiveTouchEvent() {
        long current = System.currentTimeMillis();
        lastTouchEventTime.set(current + 3 * 1000);
    }

    public void controlFrameRate(HardCodec encode, @NonNull RVLogInfo logInfo) {
        // Throttling is skipped only when the encode FPS display is on and the channel check also
        // holds.
        if (!DebugManager.get().showEncodeFps() || !ChannelUtil.isYQHQ02Channel()) {
            try {
                final int waitFPS = 300;
                final long beforeControlFPS = System.currentTimeMillis();
                // True once the deadline set by onFirstFrame, onFormatChanged or
                // onReceiveTouchEvent has passed. Until then frames are not throttled.
                final boolean isEventInWaitTime = beforeControlFPS - lastTouchEventTime.get() > 0;
                if (isEventInWaitTime) {
                    synchronized (mImageUpdateLock) {
                        // Waits at most 300 ms. It returns early when setImage,
                        // convertCurrentImageToYUV, clear or skipCoverImage notifies. On
                        // interruption waitSystemCost is left unset.
                        mImageUpdateLock.wait(waitFPS);
                    }
                }
                logInfo.waitSystemCost = (System.currentTimeMillis() - beforeControlFPS);
            } catch (InterruptedException e) {
                // ignore
            }
        } else {
            logInfo.waitSystemCost = (0);
        }
        encode.computePresentationTime(logInfo);
    }

    /**
     * Drops every cached buffer so the next setImage reallocates. It also wakes any waiting
     * encoder.
     */
    public synchronized void clear() {
        synchronized (mImage1YUVLock) {
            if (mImage1YUV != null) {
                mImage1YUV = null;
                L.d(TAG, "clear() mImage1YUV");
            }
        }
        synchronized (mCoverImageYUVLock) {
            if (mCoverImageYUV != null) {
                mCoverImageYUV = null;
                L.d(TAG, "clear() mCoverImageYUV");
            }
        }
        mCoverImageByteData = null;
        mImageByteData = null;
        synchronized (mImageUpdateLock) {
            mImageUpdateLock.notify();
        }
    }

    public void skipCoverImage() {
        L.d(TAG, "skipCoverImage");
        synchronized (mImageUpdateLock) {
            mImageUpdateLock.notify();
        }
    }

    /**
     * Returns 0 when no YUV image is cached. Frame-rate control runs either way.
     */
    public int getFFMPEGEncodeData(byte[] data, int displayId, @NonNull RVLogInfo logInfo) {
        byte[] temp;
        int ret = 0;
        try {
            if (mMediaProjectService.getCurrentOverlayType() >= 3) {
                synchronized (mCoverImageYUVLock) {
                    temp = mCoverImageYUV;
                    if (temp != null) {
                        temp[0] = (byte) (temp[0] % 2 == 0 ? temp[0] + 1 : temp[0] - 1);
                        ret = JNICodec.encodeYUVFrameWithCheck(temp, temp.length, data, displayId);
                    }
                }
            } else {
                synchronized (mImage1YUVLock) {
                    temp = mImage1YUV;
                    if (temp != null) {
                        temp[0] = (byte) (temp[0] % 2 == 0 ? temp[0] + 1 : temp[0] - 1);
                        ret = JNICodec.encodeYUVFrameWithCheck(temp, temp.length, data, displayId);
                    }
                }
            }
        } catch (IllegalStateException e) {
            // ignore
        }
        controlFrameRate(HardCodec.getInstance(displayId), logInfo);
        return ret;
    }

    @Nullable
    public synchronized byte[] allocImageData() {
        if (mImageByteData != null) {
            return new byte[mImageByteData.length];
        }
        return null;
    }

    /**
     * @return jpeg bytes
     */
    public synchronized byte[] getCurrentJpegImage() {
        // The JPEG is as wide as the padded stride, so row padding is included. An empty array
        // means nothing is cached yet.
        if (mImageByteData != null && mStride > 0 && mHeight > 0) {
            final DisplayMetrics displayMetrics = MainApplication.getInstance().getResources()
                    .getDisplayMetrics();
            Bitmap bitmap = MediaBitmapCache.getBitmapFromCache(displayMetrics, mStride, mHeight);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mImageByteData));
            final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, memoryStream);
            MediaBitmapCache.pushBackBitmaptoCache(bitmap);
            return memoryStream.toByteArray();

        }
        return new byte[]{};
    }
}
