/*
 * Receives the car's microphone audio (command 0x00010060) and routes each frame one of two ways.
 * If an echo-cancel processor is set and initialised, and the car's client info does not report
 * speech-engine support, the frame is pushed to that processor and its output comes back through
 * onEchoResult. Otherwise the frame goes to ECSDKService and to each registered RecordCallBack.
 * Frames for the MVM callback are also added, under mOneShotLock, to a static ring cache shared by
 * every instance.
 */
package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fennora.sytaren.RingByteCache;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

/**
 * 车机端向手机侧发送车机的麦克风录音数据。
 */
public class ECP_C2P_MICRECORD_DATA extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_MICRECORD_DATA.class.getSimpleName();
    /**
     * Guards the static mRingByteCache, which both process() and onEchoResult write to.
     */
    public static final Object mOneShotLock = new Object();

    /**
     * Contract for the echo-cancel stage. process() checks initSucceed() and getCnt() before
     * calling push() and calls clear() when the backlog is high; release() of this class calls
     * release() on it.
     */
    public interface IEchoCancelProcesser {
        public void push(byte[] data, int len);

        public boolean initSucceed();

        public void onEngineEnd();

        public long getCnt();

        public void clear();

        public void release();
    }

    public static final int CMD = 0x00010060;
    public static final int SAMPLE_RATE_8000 = 8000;
    public static final int DEFAULT_SAMPLE_RATE = 16000;
    public IEchoCancelProcesser mEchoCancelProcesser;
    public RecordCallBack mCallBack;
    public RecordCallBack mSystemCallBack;
    public RecordCallBack mMVMCallBack;
    /**
     * Holds 512 * 1024 bytes. Because it is static, all instances add their MVM frames to this one
     * cache.
     */
    public static RingByteCache mRingByteCache = new RingByteCache(512 * 1024);
    /**
     * Passed as the sample rate with every frame given to a RecordCallBack. It is 16000 until
     * setRate changes it.
     */
    public int rate = DEFAULT_SAMPLE_RATE;

    public ECP_C2P_MICRECORD_DATA(@NonNull IPxcCallback mCallBack) {
        super(mCallBack);
    }

    public void setEchoCancelProcesser(IEchoCancelProcesser processer) {
        mEchoCancelProcesser = processer;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int process() {
        byte[] data = mCmdBaseReqWithData.getByteData();
        if (data != null) {
            // The debug dump is written before routing, with the full data length, so it holds the
            // frame as received whichever path follows.
            if (DebugManager.get().isWriteVoice2File()) {
                append2File(data, mCmdBaseReqWithData.getByteDataLength(), "car_mic_record");
            }
            ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
            // A null client info counts as no speech-engine support. Only a value of 1 bypasses
            // echo cancellation.
            boolean isSpeech = clientInfo != null && clientInfo.getSupportSpeechEngine() == 1;

            if (mEchoCancelProcesser != null && mEchoCancelProcesser.initSucceed() && !isSpeech) {
                // With more than 30 items reported by getCnt, this frame is dropped and the
                // processor's backlog cleared. At 30 or fewer, the frame is copied and pushed.
                if(mEchoCancelProcesser.getCnt() > 30) {
                    L.e(TAG, "Drop audio data by busy");
                    mEchoCancelProcesser.clear();
                } else {
                    // The copy trims the frame to getByteDataLength() bytes and gives the consumer
                    // its own array, apart from the request head's buffer.
                    byte[] newBytes = new byte[mCmdBaseReqWithData.getByteDataLength()];
                    System.arraycopy(data, 0, newBytes, 0, mCmdBaseReqWithData.getByteDataLength());
                    mEchoCancelProcesser.push(newBytes, mCmdBaseReqWithData.getByteDataLength());
                }
            } else {
                byte[] newBytes = new byte[mCmdBaseReqWithData.getByteDataLength()];
                System.arraycopy(data, 0, newBytes, 0, mCmdBaseReqWithData.getByteDataLength());
                // The SDK service gets every frame on this path, even zero-length ones. The three
                // callbacks are skipped when the length is 0.
                ECSDKService.getInstance().sendAudioData(newBytes);
                if (mCallBack != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
                    mCallBack.recordBufferByCar(newBytes, mCmdBaseReqWithData.getByteDataLength(), rate, 1);
                }
                if (mSystemCallBack != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
                    mSystemCallBack.recordBufferByCar(newBytes, mCmdBaseReqWithData.getByteDataLength(), rate, 1);
                }
                if (mMVMCallBack != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
                    // Only the cache write is inside the lock. The MVM callback runs after the
                    // lock is released.
                    synchronized (mOneShotLock) {
                        mRingByteCache.add(newBytes, mCmdBaseReqWithData.getByteDataLength());
                    }
                    mMVMCallBack.recordBufferByCar(newBytes, mCmdBaseReqWithData.getByteDataLength(), rate, 1);
                }
            }
        }

        return 0;
    }

    public void setRecordCallBackOfSystem(RecordCallBack mSystemCallBack) {
        this.mSystemCallBack = mSystemCallBack;
    }

    public void setRecordCallBack(RecordCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setRecordMVMCallBack(RecordCallBack callBack) {
        this.mMVMCallBack = callBack;
    }

    public RecordCallBack getRecordCallBack() {
        return this.mCallBack;
    }

    public void onEchoResult(byte[] buffer, int count) {
        // Takes the car's registered mic processor and checks its mCallBack. The buffer then goes
        // to this instance's callbacks with this instance's rate, and to the MVM cache under the
        // same lock as in process().
        ECP_C2P_MICRECORD_DATA processor = PXCService.getInstance(mContext).getPXCForCar().getMicRecordDataInstance();
        if (processor.mCallBack != null) {
            mCallBack.recordBufferByCar(buffer, count, rate, 1);
        }

        if (mMVMCallBack != null) {
            synchronized (mOneShotLock) {
                mRingByteCache.add(buffer, count);
            }

            mMVMCallBack.recordBufferByCar(buffer, count, rate, 1);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return TAG + "-> length:" + mCmdBaseReqWithData.getByteDataLength();
    }

    public static void append2File(short[] shorts, String name) {
        // Each 16-bit sample becomes two little-endian bytes, so 3 samples give a 6-byte array.
        // asShortBuffer writes straight into datas.
        byte[] datas = new byte[shorts.length * 2];

        ByteBuffer byteBuffer = ByteBuffer.wrap(datas);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        append2File(datas, datas.length, name);
    }

    public static void append2File(byte[] datas, int length, String name) {
        if (datas == null) return;

        // Opens <name>.raw in the record directory in append mode, so repeated calls grow one
        // file. Null data is ignored, and an IOException is caught, passed to L.e and not
        // rethrown.
        File f = new File(FileStorageManager.getRecordDir(), name + ".raw");
        try (FileOutputStream os = new FileOutputStream(f, true)) {
            os.write(datas, 0, length);
            os.flush();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    public void release() {
        // Setting the field to null sends later frames down the direct path in process(), and
        // makes a second release() do nothing.
        if (this.mEchoCancelProcesser != null) {
            this.mEchoCancelProcesser.release();
            this.mEchoCancelProcesser = null;
        }
    }
}
