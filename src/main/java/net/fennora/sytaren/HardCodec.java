/*
 * Keeps one hardware video encoder per integer id, each wrapping an Android MediaCodec. initCodec
 * picks an encoder from the platform codec list, choosing by name when a listener supplies one. It
 * then picks a YUV color format and builds a MediaFormat from outside parameters or stored
 * preferences, configures and starts the codec, and records a color index that callers read back.
 * The buffer methods forward to the codec only while mIsInited is true and the codec exists.
 * Callers bracket use with lockCodec and unlockCodec, and release waits on the shared TAG monitor
 * until that usage count reaches zero. targetEncoderName is static, so the listener from the
 * latest initCodec call decides the encoder name every instance uses.
 */
package net.fennora.sytaren;

import android.app.Application;
import android.graphics.Point;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.common.base.IMediaProjectionListener;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.RVLogInfo;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.CodecTypeUtil;
import net.fennora.sytaren.utils.HardCodecUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 硬编码多个实例
 * */
public class HardCodec {
    public static final String TAG = "HardCodec";

    public static final int WAITTIME = 200000;

    /**
     * Instances keyed by id, created lazily in getInstance under the class lock.
     */
    public static final HashMap<Integer, HardCodec> INSTANCE_MAP = new HashMap<>();

    /**
     * Null until tryInitCodec creates it, and set back to null after a failed configure or a
     * release.
     */
    @Nullable
    public MediaCodec encoder = null;

    /**
     * Color format constant chosen by initCodec: the first pick from getColorFormat, or Flexible
     * if the first configure attempt failed.
     */
    public int mColorFormat;

    public int getFrameRate() {
        return FRAME_RATE;
    }

    /**
     * Defaults to 36 until intFps or tryInitCodec overwrites it.
     */
    public int FRAME_RATE = 36;

    /**
     * Set once when getInstance creates the instance; here it appears only in log lines.
     */
    public int mId;

    /**
     * Becomes true only after start succeeds and gates every buffer call. release clears it first
     * so lockCodec turns away new users while release waits.
     */
    public boolean mIsInited = false;

    /**
     * Class-level synchronization stops two threads from creating two instances for the same id.
     */
    public static synchronized HardCodec getInstance(int id) {
        HardCodec hardCodec = INSTANCE_MAP.get(id);
        if (hardCodec == null) {
            hardCodec = new HardCodec();
            hardCodec.mId = id;
            INSTANCE_MAP.put(id, hardCodec);
            L.d(TAG, "new instance with displayId:" + id);
        }
        return hardCodec;
    }

    /**
     * Shared by all instances; set by initTargetEncoder and read by both the encoder lookup and
     * codec creation.
     */
    public static String targetEncoderName = null;

    /**
     * Logs each encoder whose supported types contain mimeType; the match is an exact,
     * case-sensitive equals.
     */
    public static void printEncoderInfo(String mimeType) {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equals(mimeType)) {
                    L.d(TAG, "codecName:" + mimeType + ", info:" + info.getName());
                }
            }
        }
    }

    /**
     * Prefers Flexible, but only on SDK 28 or later and not for the one excluded codec name, then
     * SemiPlanar, then Planar, else -1. Example: colorFormats [SemiPlanar, Flexible] on SDK 27
     * finds flexible, fails the SDK check and returns SemiPlanar.
     */
    public final int getColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
        L.d(TAG, String.format("bitrateRange:%s, supportedWidths:%s, supportedHeights:%s, widthAlignment:%s, heightAlignment:%s, supportedFrameRates:%s"
                , videoCapabilities.getBitrateRange(), videoCapabilities.getSupportedWidths(), videoCapabilities.getSupportedHeights(), videoCapabilities.getWidthAlignment(),videoCapabilities.getHeightAlignment(), videoCapabilities.getSupportedFrameRates()));
        L.d(TAG, "colorFormats:" + Arrays.toString(capabilities.colorFormats));
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        Integer flexible = calculateColorFormat(capabilities.colorFormats, colorFormat);
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        Integer semiPlanar = calculateColorFormat(capabilities.colorFormats, colorFormat);
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        Integer planar = calculateColorFormat(capabilities.colorFormats, colorFormat);
        L.d(TAG, "flexible:" + flexible + ", semiPlanar:" + semiPlanar + ", planar:" + planar + ", sdkInt:" + Build.VERSION.SDK_INT);
        // 优先 Flexible（SDK 28 及以上且非 c2.mtk.avc.encoder），其次 SemiPlanar，再次 Planar
        if (null!=flexible){
            if(Build.VERSION.SDK_INT >= 28&&!"c2.mtk.avc.encoder".equals(codecInfo.getName())){
                return flexible;
            }
        }
        if (null!=semiPlanar){
            return semiPlanar;
        }
        if (null!=planar){
            return planar;
        }
        return -1;
    }
    @Nullable
    public static Integer calculateColorFormat(@NonNull int[] colorFormats, int direction) {
        for (int colorFormat : colorFormats) {
            if (colorFormat == direction) {
                return colorFormat;
            }
        }
        return null;
    }

    public boolean isSrcFlexYUV() {
        return mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    /**
     * Integer division: 36 fps gives 1000/36 = 27 ms; fps 0 throws ArithmeticException.
     */
    public void intFps(int fps) {
        FRAME_RATE = fps;
        FRAME_INTERVAL_MILLIS_TIME = 1000 / FRAME_RATE;
        L.d(TAG, "intFps:" + fps + ", FRAME_INTERVAL_MILLIS_TIME:" + FRAME_INTERVAL_MILLIS_TIME);
    }

    /**
     * Returns 0 on success, -2 for a mime type other than AVC or MPEG4, and -3 when creating,
     * configuring or starting the codec throws. codecName is used only to choose the vendor keys.
     */
    public final int tryInitCodec(@NonNull String codecName, @NonNull String mimeType, int codecFps, int colorFormat, int width, int height, int bitRate, boolean useFixedBitRate, @Nullable Map<String, Object> outParams) {
        long start = System.currentTimeMillis();
        mPoint.x = width;
        mPoint.y = height;
        FRAME_RATE = codecFps;
        // Same integer division as intFps, so codecFps 0 throws here before any format is built.
        FRAME_INTERVAL_MILLIS_TIME = 1000 / codecFps;
        MediaFormat inputFormat;
        // For AVC, outside parameters replace both the vendor defaults and the stored profile
        // settings; they are not merged with them.
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(mimeType)) {
            inputFormat = MediaFormat.createVideoFormat(mimeType, width, height);

            if (null != outParams) {
                for (Map.Entry<String, Object> entry : outParams.entrySet()) {
                    final String key = entry.getKey();
                    final Object value = entry.getValue();
                    if (null == key || null == value) {
                        continue;
                    }

                    // The outside frame rate is skipped because KEY_FRAME_RATE is always set from
                    // codecFps below.
                    if ("frame-rate".equals(key)) {
                        continue;
                    }

                    // Values of any other type, such as Double or Boolean, are dropped without a
                    // log.
                    if (value instanceof Integer) {
                        inputFormat.setInteger(key, (int) value);
                    } else if (value instanceof Long) {
                        inputFormat.setLong(key, (long) value);
                    } else if (value instanceof Float) {
                        inputFormat.setFloat(key, (float) value);
                    } else if (value instanceof ByteBuffer) {
                        inputFormat.setByteBuffer(key, (ByteBuffer) value);
                    } else if (value instanceof String) {
                        inputFormat.setString(key, (String) value);
                    }
                }
            } else {
                // These vendor keys apply only when there are no outside parameters and the chosen
                // codec name matches ignoring case. Previous frames are repeated after 100000 µs
                // of no input.
                if (codecName.equalsIgnoreCase("OMX.qcom.video.encoder.avc")) {
                    inputFormat.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 100000);
                    inputFormat.setInteger("vendor.qti-ext-enc-low-latency.enable", 1);
                    inputFormat.setInteger("vendor.qti-ext-enc-initial-qp.qp-i-enable",1);
                    inputFormat.setInteger("vendor.qti-ext-enc-initial-qp.qp-p-enable",1);
                    inputFormat.setInteger("vendor.qti-ext-enc-initial-qp.qp-b-enable",0);
                    inputFormat.setInteger("vendor.qti-ext-enc-initial-qp.qp-i",18);
                    inputFormat.setInteger("vendor.qti-ext-enc-initial-qp.qp-p",18);
                    inputFormat.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min",18);
                    inputFormat.setInteger("vendor.qti-ext-enc-qp-range.qp-i-max",22);
                    inputFormat.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min",18);
                    inputFormat.setInteger("vendor.qti-ext-enc-qp-range.qp-p-max",22);
                }

                // Stored profile and level apply only in this no-outside-parameters path.
                initCodecFormat(inputFormat);
            }

            // The bitRate argument only fills a gap, so a bit rate from outParams wins.
            if (!inputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            }

            // CBR is forced when any of the three conditions holds, unless outParams already set a
            // bitrate mode.
            if (ChannelUtil.isGWM05Channel() || useFixedBitRate || CodecTypeUtil.useFixBitrate()) {
                if (!inputFormat.containsKey(MediaFormat.KEY_BITRATE_MODE)) {
                    inputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                }
            }

            inputFormat.setFloat(MediaFormat.KEY_FRAME_RATE, codecFps);

            // Key frame interval is in seconds, so a sync frame comes at least every 3 s.
            inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
            // The color format always comes from the argument and overrides any value from
            // outParams.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        } else if (MediaFormat.MIMETYPE_VIDEO_MPEG4.equalsIgnoreCase(mimeType)) {
            // The MPEG4 path ignores outParams and the stored profile and sets only the basic
            // keys.
            inputFormat = MediaFormat.createVideoFormat(mimeType, width, height);
            inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            inputFormat.setFloat(MediaFormat.KEY_FRAME_RATE, codecFps);
            inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        } else {
            return -2;
        }


        try {
            L.d(TAG, "ro.hardware:" + Build.HARDWARE + ", inputFormat:" + inputFormat + ", targetEncoderName:" + targetEncoderName);
            // A named encoder takes priority. Otherwise the platform default for the type is
            // created, which need not be the codecInfo chosen in initCodec.
            if (targetEncoderName != null)
                encoder = MediaCodec.createByCodecName(targetEncoderName);
            else
                encoder = MediaCodec.createEncoderByType(mimeType);


            encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            mIsInited = true;
        } catch (Throwable e) {
            // Releases the half-built codec and clears the reference, so the buffer gates stay
            // closed and the Flexible retry starts fresh.
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Throwable ignored) {
                }
                encoder = null;
            }
            CrashReport.postCatchedException(e);
            L.e(TAG, e, "Using color format " + colorFormat);
            return -3;
        } finally {
            // Logs the timing for success and failure alike; the -2 return happens before the try
            // and is not logged here.
            L.d(TAG, "init codec (" + width + "," + height + ") ,colorFormat: " + colorFormat + " cost:" + (System.currentTimeMillis() - start) + ",inited:" + mIsInited + ",id:" + mId);
        }
        return 0;
    }

    public final void initCodecFormat(MediaFormat inputFormat) {
        // Applies profile and level only when the stored flag is on and both strings are
        // non-empty. A value that fails to parse falls back to 1, so "8" and "abc" give profile 8
        // and level 1.
        final Application context = MainApplication.getInstance();
        final boolean userHardCodec = SpUtil.getBoolean(context, "userCodec", false);
        final String profileStr = SpUtil.getString(context, "codecProfile", "");
        final String profileLevelStr = SpUtil.getString(context, "codecProfileLevel", "");

        if (userHardCodec && !TextUtils.isEmpty(profileStr) && !TextUtils.isEmpty(profileLevelStr)) {
            int profile = 1;
            int profileLevel = 1;
            try {
                profile = Integer.parseInt(profileStr);
            } catch (NumberFormatException e) {
                L.e("HardCodec", e);
            }

            try {
                profileLevel = Integer.parseInt(profileLevelStr);
            } catch (NumberFormatException e) {
                L.e("HardCodec", e);
            }

            inputFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
            inputFormat.setInteger(MediaFormat.KEY_LEVEL, profileLevel);

            L.d("HardCodec", "user hardCodec: profile = " + profile + ", profileLevel = " + profileLevel);
        }
    }

    public void initTargetEncoder(@Nullable IMediaProjectionListener listener) {
        // A null listener clears the name, so lookup falls back to the first matching encoder.
        if (listener != null)
            HardCodec.targetEncoderName = listener.getEncodeName();
        else
            HardCodec.targetEncoderName = null;
    }

    /**
     * Returns the color index on success and the negative tryInitCodec code on failure. If no
     * encoder supports the type, it returns the previous mColorIndex unchanged, which is 0 on a
     * new instance.
     */
    public synchronized int initCodec(@NonNull String mimeType, int width, int height, int bitRate, int codecFps, boolean useFixedBitRate, @Nullable IMediaProjectionListener listener) {
        // Re-initializing first releases the running codec, which includes waiting for lock
        // holders.
        if (mIsInited) {
            release();
        }

        printEncoderInfo(mimeType);
        initTargetEncoder(listener);

        L.d(TAG, "initCodec(" + mimeType + ") " + width + "x" + height + "@" + codecFps + "fps@" + bitRate + "kbps" + "useFixBitrate:" + useFixedBitRate+" targetEncoderName:"+targetEncoderName);

        MediaCodecInfo codecInfo = getMediaEncoderInfo(mimeType);
        if (codecInfo != null) {
            Map<String, Object> outParams = null;
            // Outside parameters come only through a listener. The HardCodecUtil fallback is used
            // only when a listener exists but returns null, so without a listener the default
            // format path runs.
            if (null != listener) {
                outParams = listener.getEncodeParams(codecInfo);
                if (null != outParams) {
                    L.d(TAG, "outParams from outer: " + outParams);
                    // An integer level from the outside parameters is also recorded in
                    // HardCodecUtil.
                    Object levelProfile = outParams.get(MediaFormat.KEY_LEVEL);
                    if (levelProfile instanceof Integer) {
                        HardCodecUtil.setOutLevel((Integer) levelProfile);
                    }
                } else {
                    if (null != HardCodecUtil.getCodecParams()) {
                        outParams = HardCodecUtil.getCodecParams();
                        L.d(TAG, "outParams from HardCodecUtil: " + outParams);
                    }
                }
            }




            mColorFormat = getColorFormat(codecInfo, mimeType);
            int codecId = tryInitCodec(codecInfo.getName(), mimeType, codecFps, mColorFormat, width, height, bitRate, useFixedBitRate, outParams);
            // Second attempt with Flexible. Example: getColorFormat returns -1, the first try
            // fails with -3, and the retry uses Flexible.
            if (codecId != 0) {
                mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                codecId = tryInitCodec(codecInfo.getName(), mimeType, codecFps, mColorFormat, width, height, bitRate, useFixedBitRate, outParams);
            }
            // On success SemiPlanar maps to 4 and Planar to 3; on failure the -2 or -3 code is
            // stored as the index.
            if (codecId == 0) {
                mColorIndex = convertColorIndex(mColorFormat);
            } else {
                mColorIndex = codecId;
            }
        }
        return mColorIndex;
    }


    @Nullable
    public HardCodec getEncoder() {
        // Returns itself only while initialized, so callers can use a null check as the readiness
        // test.
        if (mIsInited) {
            return this;
        }
        return null;
    }
    public synchronized void release() {
        // The flag is cleared before the wait so lockCodec refuses new holders. lockCodec sees the
        // false flag before trying this instance's lock, so it does not block on the lock held
        // here.
        mIsInited = false;
        if (encoder != null) {
            // Loops until every holder has unlocked; an interrupt is logged and the loop keeps
            // waiting.
            while (mUsingCount.get() > 0) {
                try {
                    L.e(TAG, "wait mUsingCount "+mUsingCount.get());
                    // TAG is one string constant shared by all instances. Any unlock wakes every
                    // waiting release, and each rechecks its own count; the 100 ms timeout also
                    // forces a recheck without a notify.
                    synchronized (TAG) {
                        if (mUsingCount.get()>0)
                            TAG.wait(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            L.d(TAG, "start codec release ");
            try {
                // Errors from release are swallowed, and the reference is cleared either way.
                encoder.release();
                L.d(TAG, "codec release ,id:"+mId);
            } catch (Throwable e) {
            }
            encoder = null;
        }

        // Resets the reported codec size to 0x0.
        mPoint.y = 0;
        mPoint.x = 0;
    }

    /**
     * 按帧间隔补足休眠，控制编码节奏
     */
    public void computePresentationTime(@NonNull RVLogInfo rvLogInfo) {
        // Sleeps out the rest of the frame interval after the frame's timestamp. Example: with a
        // 27 ms interval and a frame stamped 10 ms ago, it sleeps 17 ms and records 17 and the
        // measured cost. With dis at or below 0, or at or above the interval, nothing sleeps and
        // the fields stay untouched.
        long t1 = System.currentTimeMillis();
        long dis = t1 - rvLogInfo.timeStamp;
        if (dis > 0 && dis < FRAME_INTERVAL_MILLIS_TIME) {
            long sleep = (FRAME_INTERVAL_MILLIS_TIME - dis);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // no op
                }
            }
            rvLogInfo.sleepTime = sleep;
            rvLogInfo.controlFrameCost = System.currentTimeMillis() - t1;
        }
    }

    /**
     * Holds 4, 3, the Flexible constant or 0 from convertColorIndex, a negative init code, or
     * whatever setColorIndex stored.
     */
    public int mColorIndex;
    /**
     * Number of current lockCodec holders; release waits for it to reach zero.
     */
    public final AtomicInteger mUsingCount = new AtomicInteger(0);

    public int getColorIndex() {
        return mColorIndex;
    }

    /**
     * 编码相关信息 START
     */
    public int tryGetColorIndex(boolean softCodec) {
        // Returns the stored index for soft encoding or a running codec. Otherwise it probes the
        // AVC encoder's color format without creating a codec, and returns 0 when no AVC encoder
        // exists.
        if (softCodec || mIsInited) {
            return mColorIndex;
        }
        int colorIndex = 0;
        int colorFormat = 0;
        String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodecInfo codecInfo = getMediaEncoderInfo(mimeType);
        if (codecInfo != null) {
            colorFormat = getColorFormat(codecInfo, mimeType);
            colorIndex = convertColorIndex(colorFormat);
        }
        L.d(TAG, "tryGetColorIndex() colorFormat:" + colorFormat + ", colorIndex:" + colorIndex);
        return colorIndex;
    }

    public boolean isRelease() {
        return !mIsInited;
    }

    public int dequeueOutputBuffer(@NonNull MediaCodec.BufferInfo bufferInfo, int waittime) {
        // The -1 returned here equals MediaCodec.INFO_TRY_AGAIN_LATER, so a released codec looks
        // like "no output yet".
        if (mIsInited && encoder != null) {
            return encoder.dequeueOutputBuffer(bufferInfo, waittime);
        }
        return -1;
    }
    @Nullable
    public ByteBuffer getOutputBuffer(int index) {
        if (mIsInited && encoder != null) {
            return encoder.getOutputBuffer(index);
        }
        return null;
    }
    public void releaseOutputBuffer(int index, boolean render) {
        // Does nothing when the codec is not running, so a buffer index from before release is
        // simply dropped.
        if (mIsInited && encoder != null) {
            encoder.releaseOutputBuffer(index, render);
        }
    }
    @Nullable
    public MediaFormat getOutputFormat() {
        if (mIsInited && encoder != null) {
            return encoder.getOutputFormat();
        }
        return null;
    }
    /**
     * 编码相关信息 END
     */

    public int dequeueInputBuffer(int timeoutUs) {
        // Returns -1 when the codec is not running, matching MediaCodec's "no buffer available"
        // result.
        if (mIsInited && encoder != null) {
            return encoder.dequeueInputBuffer(timeoutUs);
        }
        return -1;
    }

    @Nullable
    public ByteBuffer getInputBuffer(int index) {
        if (mIsInited && encoder != null) {
            return encoder.getInputBuffer(index);
        }
        return null;
    }

    @Nullable
    public Image getInputImage(int index) {
        if (mIsInited && encoder != null) {
            return encoder.getInputImage(index);
        }
        return null;
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        // Input queued after release is dropped without an error.
        if (mIsInited && encoder != null) {
            encoder.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }
    }

    /** 硬编的相关参数 */
    public final Point mPoint = new Point();
    /**
     * Returns the live field, not a copy, so later init or release changes show through to the
     * caller.
     */
    public Point getCodecSize() {
        return mPoint;
    }
    public boolean lockCodec(String mLogTag) {
        // Double-checked: the outer test avoids the lock when already released, and the inner test
        // under this lock cannot pass once release has started.
        if (mIsInited) {
            synchronized (this) {
                if (mIsInited) {
                    mUsingCount.incrementAndGet();
                    return true;
                }
            }
        }
        L.e(TAG, "codec was released");
        return false;
    }
    public void unlockCodec() {
        // Decrements only when positive and wakes any release waiting on TAG.
        if (mUsingCount.get() > 0) {
            mUsingCount.decrementAndGet();
            synchronized (TAG) {
                TAG.notifyAll();
            }
        }
    }
    public void unlockCodecIfLock() {
        // Forces the count to zero whatever the number of holders, letting a pending release go
        // on.
        int usingCount = mUsingCount.get();
        if (usingCount > 0) {
            mUsingCount.set(0);
            L.e(TAG, "unlockCodecIfLock() count:" + usingCount);
            synchronized (TAG) {
                TAG.notifyAll();
            }
        }
    }

    public void setColorIndex(int i) {
        mColorIndex = i;
    }


    @NonNull
    public static Point getHardCodecSupportMaxSize(String mimeType, int width, int height) {
        boolean qualityHigh = SpUtil.isProjectQualityHigh();
        L.d(TAG, "qualityHigh = " + qualityHigh);
        if (qualityHigh) {
            MediaCodecInfo mediaEncoderInfo = getMediaEncoderInfo(mimeType);
            if (mediaEncoderInfo != null) {
                MediaCodecInfo.CodecCapabilities capabilities = mediaEncoderInfo.getCapabilitiesForType(mimeType);
                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
                Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
                return new Point(supportedWidths.getUpper(), supportedHeights.getUpper());
            }
        }
        return new Point(width, height);
    }
    /**
     * Zero until intFps or tryInitCodec sets it, and then computePresentationTime never sleeps.
     */
    public long FRAME_INTERVAL_MILLIS_TIME;

    @Nullable
    public static MediaCodecInfo getMediaEncoderInfo(String mimeType) {
        // Uses the shared targetEncoderName as the preferred name.
        return getMediaEncoderInfo(mimeType, targetEncoderName);
    }

    @Nullable
    public static MediaCodecInfo getMediaEncoderInfo(String mimeType, @Nullable String codecName) {
        // Collects encoders listing the exact mime type and picks the one whose name matches
        // codecName. Otherwise it takes the first in list order, so an unknown name falls back
        // silently; returns null if none match.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
        List<MediaCodecInfo> mediaType = new ArrayList<>();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equals(mimeType)) {
                    mediaType.add(info);
                }
            }
        }

        MediaCodecInfo selectedCodecInfo = null;

        if (null != codecName && codecName.length() > 0) {
            for (MediaCodecInfo info : mediaType) {
                if (info.getName().equals(codecName)) {
                    selectedCodecInfo = info;
                    break;
                }
            }
        }

        if (null == selectedCodecInfo) {
            if (mediaType.size() > 0) {
                selectedCodecInfo = mediaType.get(0);
            }
        }

        L.d(TAG, mimeType + " found Encoder:" + (null != selectedCodecInfo ? selectedCodecInfo.getName() : "null"));
        return selectedCodecInfo;
    }


    /**
     * SemiPlanar maps to 4 and Planar to 3, Flexible keeps its own constant, and anything else,
     * including -1, maps to 0.
     */
    public static int convertColorIndex(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return 4;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return 3;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
            default:
                return 0;
        }
    }
}
