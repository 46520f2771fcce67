/*
 * Captures microphone audio through one shared AudioRecord in either of two modes, each run on its
 * own thread. The Recorder singleton can start a 16 kHz capture (RecordThread) that sends each
 * filled buffer and volume level to every registered callback. It can instead start an IM capture
 * (RecordThreadForIM) at a rate the caller gives, which denoises fixed-size packets with Speex and
 * sends them to the single IM callback. Starting either mode first exits the other and polls until
 * the shared AudioRecord is released, and both run bodies hold the static lock, so only one
 * capture owns the device at a time. Each thread clears its own reference when it finishes, and a
 * debug flag appends raw audio to files in the record directory.
 */
package net.fennora.sytaren.common.voice.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.speexaudio.Speex;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

public class Recorder {
    private static final String TAG = "Recorder";

    /**
     * Shared by both thread types. The running thread creates it and sets it back to null after
     * release, while exit() and isRecordRelease() read it from other threads.
     */
    @Nullable
    public AudioRecord audioRecord;
    /**
     * Static monitor held for a capture thread's whole run body, so a newly started thread blocks
     * until the previous one has released the device.
     */
    public static final Object lock = new Object();

    public static Recorder instance = null;

    /**
     * Listeners for the general capture. This list has its own monitor, which the capture thread
     * also holds while dispatching, so add and remove never run in the middle of a dispatch.
     */
    public final List<RecordCallBack> callBacks = new ArrayList<>();
    public @Nullable
    RecordThread recordThread;
    public @Nullable
    RecordThreadForIM recordThreadForIM;

    /**
     * When false, RecordThread still sends volume levels to mvmCallBack but withholds its audio
     * buffers.
     */
    public boolean mvmStatus;
    /**
     * The only receiver of IM capture events. It is kept apart from callBacks, and the general
     * capture never calls it.
     */
    public RecordCallBack imCallBack;
    public RecordCallBack mvmCallBack;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls still
     * produce only one.
     */
    public static synchronized Recorder getRecorder() {
        if (null == instance) {
            instance = new Recorder();
        }
        return instance;
    }

    public void addCallBack(RecordCallBack callBack) {
        synchronized (callBacks) {
            // Duplicate registrations are ignored, so each listener gets each event once.
            if (!callBacks.contains(callBack)) {
                callBacks.add(callBack);
            }
        }
    }

    /**
     * Registers the listener like any other and also remembers it, so its buffer delivery can be
     * gated by mvmStatus.
     */
    public void addMVMCallBack(RecordCallBack callBack) {
        mvmCallBack = callBack;
        addCallBack(callBack);
    }

    public void setIMCallBack(RecordCallBack imCallBack) {
        this.imCallBack = imCallBack;
    }

    public void setMVMStatus(boolean status) {
        this.mvmStatus = status;
    }

    public void removeCallBack(RecordCallBack callBack) {
        synchronized (callBacks) {
            if (callBacks.contains(callBack)) {
                callBacks.remove(callBack);
            }
        }
    }

    public boolean isRecordOpen() {
        return recordThread != null && recordThread.running.get();
    }

    public boolean isIMRecording(){
        return recordThreadForIM != null && recordThreadForIM.running.get();
    }

    /**
     * Exits any IM capture, then sleeps in 60 ms steps until the shared AudioRecord is null or the
     * IM thread has cleared its reference; an interrupt is swallowed and the wait continues. A new
     * RecordThread starts only if none exists, so repeated calls while recording do nothing.
     */
    public void startRecorder() {
        if (recordThreadForIM != null) {
            recordThreadForIM.exit();
            while (recordThreadForIM != null && !recordThreadForIM.isRecordRelease()) {
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                }
            }
        }
        if (recordThread == null) {
            recordThread = new RecordThread("RecordThread");
            recordThread.start();
        }
    }

    /**
     * Mirror of startRecorder for IM mode. The sampleRate only takes effect when no IM thread
     * exists yet; an existing thread keeps its own rate.
     */
    public void startIMRecorder(int sampleRate) {
        if (recordThread != null) {
            recordThread.exit();
            while (recordThread != null && !recordThread.isRecordRelease()) {
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                }
            }
        }
        if (recordThreadForIM == null) {
            recordThreadForIM = new RecordThreadForIM("RecordThreadForIM", sampleRate);
            recordThreadForIM.setPriority(Thread.MAX_PRIORITY);
            recordThreadForIM.start();
        }
    }

    /**
     * Signals the thread and drops the reference at once. The thread still finishes its own
     * cleanup, and its "recordThread == this" checks keep it from clearing a newer thread started
     * in the meantime.
     */
    public void stopRecorder() {
        if (recordThread != null) {
            recordThread.exit();
            recordThread = null;
        }
    }

    public void stopIMRecorder(){
        if (recordThreadForIM != null) {
            recordThreadForIM.exit();
            recordThreadForIM = null;
        }
    }

    /**
     * Runs a 16 kHz mono 16-bit capture, sending per-read volume and full buffers to the callbacks
     * in callBacks until exit() is called or a read fails.
     */
    public class RecordThread extends Thread {
        @NonNull
        public AtomicBoolean running = new AtomicBoolean();

        public RecordThread(String name) {
            super(name);
            running.set(true);
            this.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        /**
         * Clears the flag, then stops the shared recorder so that a read blocked in run() can
         * return and the loop can see the flag. An IllegalStateException from a recorder in the
         * wrong state is ignored.
         */
        public void exit() {
            L.e(TAG, "----RecordThread---A---exit-----");
            running.set(false);
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
            }
        }

        /**
         * Checks the shared field, not this thread, so it turns true whenever no recorder exists,
         * whichever thread released it.
         */
        public boolean isRecordRelease(){
            return audioRecord == null;
        }

        @Override
        public void run() {
            // Read once per run, so changing the debug flag during a capture only takes effect on
            // the next start.
            boolean isWriteVoice2File = DebugManager.get().isWriteVoice2File();
            synchronized (lock) {
                synchronized (callBacks) {
                    for (RecordCallBack callBack : callBacks) {
                        if (callBack != null) {
                            // Listeners are told of the start before the device is opened, so this
                            // notification can be followed by OnRecordError(-3) instead of audio.
                            callBack.recordStart(16000, 16);
                        }
                    }
                }
                // minBuf is in bytes.
                int minBuf = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                try {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuf);
                } catch (Throwable e) {
                    // Clears only this thread's own reference, so a thread started later is left
                    // alone.
                    if (recordThread == this) {
                        recordThread = null;
                    }
                    synchronized (callBacks) {
                        for (RecordCallBack callBack : callBacks) {
                            callBack.OnRecordError(-3);
                        }
                    }
                    return;
                }
                // The constructor can return an object that is unusable; that case is handled like
                // a constructor failure.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    audioRecord = null;
                    recordThread = null;
                    synchronized (callBacks) {
                        for (RecordCallBack callBack : callBacks) {
                            callBack.OnRecordError(-3);
                        }
                    }
                    return;
                }
                try {
                    audioRecord.startRecording();
                } catch (Throwable e) {
                    audioRecord = null;
                    recordThread = null;
                    L.e(TAG, e);
                    return;
                }
                int readCount;
                // total counts samples: it is the smallest multiple of minBuf above 3200. For
                // example, minBuf 1280 gives (2+1)*1280 = 3840 samples. The byte buffer is twice
                // that, 7680 bytes, which is always a whole number of minBuf reads.
                int total = (3200 / minBuf + 1) * minBuf;
                L.d(TAG, "buffer size:" + total);
                short[] pcm8s = new short[total];
                byte[] pcmRealTime = new byte[total * 2];
                int bufferReadResult = 0;
                FileOutputStream fos = null;
                FileOutputStream speexFos = null;
                try {
                    if (isWriteVoice2File) {
                        File fosFile = new File(FileStorageManager.getRecordDir(), "phone.raw");
                        fos = new FileOutputStream(fosFile, true);
                        File speexFile = new File(FileStorageManager.getRecordDir(), "speex.raw");
                        speexFos = new FileOutputStream(speexFile, true);
                    }
                    while (running.get()) {
                        // Each read asks for at most minBuf bytes, never past the buffer's end,
                        // and appends at bufferReadResult. With 7680 bytes and 1280 per read, six
                        // full reads fill the buffer.
                        readCount = Math.min((pcmRealTime.length - bufferReadResult), minBuf);
                        readCount = audioRecord.read(pcmRealTime, bufferReadResult, readCount);
                        if (readCount > 0) {
                            // Views only the bytes just read, as little-endian samples, so the
                            // volume reflects the latest chunk alone.
                            ShortBuffer shortBuffer = ByteBuffer.wrap(pcmRealTime, bufferReadResult, readCount).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                            long volume = 0;
                            for (int i = 0; i < readCount / 2; i++) {
                                volume += Math.abs(shortBuffer.get());
                            }

                            synchronized (callBacks) {
                                for (int i = 0; i < callBacks.size(); i++) {
                                    RecordCallBack callBack = callBacks.get(i);
                                    // The sum of absolute samples is divided by the byte count,
                                    // which gives half the mean magnitude. For example, 320
                                    // samples of magnitude 1000 in 640 bytes give 500.
                                    callBack.onVolumeChange((int) (volume / readCount));
                                }
                            }
                            bufferReadResult += readCount;

                            // Audio is dispatched only when the buffer is exactly full; the
                            // counter is then reset so the buffer is refilled from the start.
                            if (bufferReadResult == pcmRealTime.length) {
                                synchronized (callBacks) {
                                    for (int i = 0; i < callBacks.size(); i++) {
                                        RecordCallBack callBack = callBacks.get(i);
                                        // Skips mvmCallBack unless mvmStatus is set; every other
                                        // listener always gets the buffer.
                                        if (mvmCallBack != callBack || mvmStatus) {
                                            if (callBack.isReadShort()) {
                                                // Short-reading listeners get a converted copy in
                                                // pcm8s, which holds exactly total samples
                                                // (bytes/2). Byte listeners get pcmRealTime itself,
                                                // which the next reads overwrite.
                                                ByteBuffer.wrap(pcmRealTime, 0, bufferReadResult).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm8s, 0, bufferReadResult / 2);
                                                callBack.recordBuffer(pcm8s, bufferReadResult / 2, 16000, 16);
                                            } else {
                                                callBack.recordBuffer(pcmRealTime, bufferReadResult, 16000, 16);
                                            }
                                        }
                                    }
                                }

                                // Debug capture appends the raw little-endian PCM of each full
                                // buffer to phone.raw.
                                if (isWriteVoice2File && bufferReadResult > 0) {
                                    fos.write(pcmRealTime, 0, bufferReadResult);
                                    L.d(TAG, "fos write:" + bufferReadResult);
                                }

                                bufferReadResult = 0;
                            }
                        } else {
                            // A zero or negative count ends the capture. Bytes in a partly filled
                            // buffer are never delivered.
                            if (readCount <= 0) {
                                L.e(TAG, "-----RecordThread--B---exit-----");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the loop but still falls through to closing files,
                    // releasing the device and sending recordEnd.
                    L.e(TAG, e);
                }
                if (isWriteVoice2File) {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (speexFos != null) {
                            speexFos.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // Releasing the device and nulling the shared field is what the start methods'
                // wait loops poll for. Every listener then gets recordEnd.
                try {
                    if (audioRecord != null) {
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;
                    }

                    synchronized (callBacks) {
                        for (RecordCallBack callBack : callBacks) {
                            callBack.recordEnd();
                        }
                    }
                    if (recordThread == this) {
                        recordThread = null;
                    }
                } catch (IllegalStateException e) {
                    L.e(TAG, e);
                }
            }
        }
    }

    /**
     * Runs the IM capture at the caller's rate. It collects fixed-size sample packets, denoises
     * each packet frame by frame with Speex, and sends them to imCallBack, padding the final
     * partial packet.
     */
    public class RecordThreadForIM extends Thread {
        @NonNull
        public AtomicBoolean running = new AtomicBoolean();

        /**
         * 45 frames of 160 samples make 7200-sample packets, which is 0.9 s at 8000 Hz or 0.45 s
         * at 16000 Hz.
         */
        public static final int FRAME_CNT_PER_PACKET = 45;
        public static final int SAMPLES_PER_FRAME = 160;
        public int sampleRate;

        public RecordThreadForIM(String name, int sampleRate) {
            super(name);
            running.set(true);
            this.sampleRate = sampleRate;
            this.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        public void exit() {
            L.e(TAG, "-----RecordThreadForIM--A---exit-----");
            running.set(false);
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) { }
        }

        public boolean isRecordRelease(){
            return audioRecord == null;
        }

        @Override
        public void run() {
            boolean isWriteVoice2File = DebugManager.get().isWriteVoice2File();
            synchronized (lock) {
                super.run();

                if (imCallBack != null) {
                    // The start is reported before the device is opened; every failure below then
                    // reports OnRecordError(0) and posts the exception to CrashReport.
                    imCallBack.recordStart(sampleRate, 1);
                }

                int minBuf = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                try {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuf);
                } catch (Throwable e) {
                    if (recordThreadForIM == this) {
                        recordThreadForIM = null;
                    }
                    if(imCallBack != null){
                        imCallBack.OnRecordError(0);
                    }
                    CrashReport.postCatchedException(e);
                    return;
                }
                // A constructed but uninitialized recorder is treated as a failure; the field and
                // the thread reference are cleared before returning.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    audioRecord = null;
                    recordThreadForIM = null;
                    if(imCallBack != null){
                        imCallBack.OnRecordError(0);
                    }
                    CrashReport.postCatchedException(new Exception("AudioRecord.STATE_UNINITIALIZED"));
                    return;
                }
                try {
                    L.i(TAG, "-------bufferSize------" + minBuf);
                    audioRecord.startRecording();
                } catch (Throwable e) {
                    audioRecord = null;
                    recordThreadForIM = null;
                    L.e(TAG, e);
                    if(imCallBack != null){
                        imCallBack.OnRecordError(0);
                    }
                    CrashReport.postCatchedException(e);
                    return;
                }
                int readCount;

                // The Speex preprocessor is set up for 160-sample frames at the capture rate with
                // denoising on, and it is destroyed in the finally block.
                Speex speex = new Speex();
                speex.initPreprocess(RecordThreadForIM.SAMPLES_PER_FRAME, sampleRate);
                speex.setDenoiseState(true);

                final int totalSamples = RecordThreadForIM.SAMPLES_PER_FRAME * RecordThreadForIM.FRAME_CNT_PER_PACKET;

                short[] pcm16s = new short[totalSamples];
                // Each read fills at most 3200 bytes (1600 samples), whatever minBuf is.
                byte[] pcmRealTime = new byte[3200];
                int bufferReadSamples = 0;

                FileChannel pcmFileChannel = null;
                FileChannel speexFileChannel = null;
                try {
                    if (isWriteVoice2File) {
                        File file = new File(FileStorageManager.getRecordDir(), "phoneIM.raw");
                        FileOutputStream fos = new FileOutputStream(file, true);
                        pcmFileChannel = fos.getChannel();
                        File speexFile = new File(FileStorageManager.getRecordDir(), "speex8000.raw");
                        FileOutputStream speexFos = new FileOutputStream(speexFile, true);
                        speexFileChannel = speexFos.getChannel();
                    }
                    // 提前音乐停止播放
                    MusicPlayerStatusManager.getInstance(MainApplication.getInstance()).pausePlayByRecord();
                    while (running.get()) {
                        // The request is capped at the samples the packet still lacks, so a read
                        // never spills over. For example, after four 1600-sample reads, 800
                        // samples are missing, so only 1600 bytes are asked for, which completes
                        // 7200.
                        readCount = audioRecord.read(pcmRealTime, 0, Math.min(3200, (totalSamples-bufferReadSamples)*2));
                        if (readCount > 0) {
                            ShortBuffer shortBuffer = ByteBuffer.wrap(pcmRealTime, 0, readCount).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                            // A second cap in samples, so the copy into pcm16s stays within the
                            // packet even if the read returned more.
                            int targetReadSamples = Math.min((totalSamples-bufferReadSamples), readCount/2);
                            shortBuffer.get(pcm16s, bufferReadSamples, targetReadSamples);
                            long volume = 0;
                            for (int i = 0; i < targetReadSamples; i++) {
                                volume += Math.abs(pcm16s[bufferReadSamples + i]);
                            }
                            if (imCallBack != null) {
                                // Uses the same formula as the general capture: summed magnitude
                                // divided by bytes read.
                                imCallBack.onVolumeChange((int) (volume / readCount));
                            }
                            bufferReadSamples += targetReadSamples;

                            if (bufferReadSamples == totalSamples) {
//                                使用speex实时降噪
                                if (isWriteVoice2File) {
                                    // put advances only the short view's position, so the
                                    // ByteBuffer stays at position 0 and write stores all
                                    // totalSamples*2 bytes.
                                    ByteBuffer originPCM8bf = ByteBuffer.allocate(totalSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
                                    originPCM8bf.asShortBuffer().put(pcm16s, 0, bufferReadSamples);
                                    pcmFileChannel.write(originPCM8bf);
                                }
                                // Treats the packet as 45 consecutive 160-sample frames, passing
                                // each frame's start offset i*160 to runPreprocess.
                                for(int i = 0; i < RecordThreadForIM.FRAME_CNT_PER_PACKET; i++) {
                                    int readIndex = i*RecordThreadForIM.SAMPLES_PER_FRAME;
                                    speex.runPreprocess(pcm16s, readIndex);
                                }
                                // Copies pcm16s again after runPreprocess, so phoneIM.raw and
                                // speex8000.raw hold the packet before and after that step.
                                if (isWriteVoice2File) {
                                    ByteBuffer denoisePCM8bf = ByteBuffer.allocate(totalSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
                                    denoisePCM8bf.asShortBuffer().put(pcm16s, 0, bufferReadSamples);
                                    speexFileChannel.write(denoisePCM8bf);
                                }
                                // Only a short-reading IM listener receives audio; a byte-mode one
                                // gets only start, volume and end events.
                                if (imCallBack != null && imCallBack.isReadShort()) {
                                    imCallBack.recordBuffer(pcm16s, bufferReadSamples, sampleRate, 1);
                                }
                                bufferReadSamples = 0;
                            }
                        } else {
                            // An error is reported only when the thread is still meant to run and
                            // the recorder was not stopped, so a read ended by exit() raises no
                            // error. The loop ends either way.
                            if (readCount <= 0 && running.get()) {
                                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                                    imCallBack.OnRecordError(readCount);
                                }
                            }
                            L.i(TAG, "-------RecordThreadForIM------B---exit------");
                            break;
                        }
                    }
                }catch (Exception e){
                    L.e(TAG, e);
                }finally {
                    // The finally block closes both debug channels and destroys the preprocessor,
                    // even when the loop ended with an exception.
                    if(pcmFileChannel != null){
                        try {
                            pcmFileChannel.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                    if(speexFileChannel != null){
                        try {
                            speexFileChannel.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                    speex.destoryPreprocess();
                }

                try {
                    // A partial last packet is padded with zeros to full size and delivered, so
                    // the listener always gets 7200-sample packets. For example, 5000 buffered
                    // samples get 2200 zeros. This tail has not gone through runPreprocess.
                    if (bufferReadSamples > 0 && imCallBack != null) {
                        //补0对齐原则
                        if(bufferReadSamples < totalSamples){
                            L.d(TAG, "fill zero:"+(totalSamples - bufferReadSamples)+",total:"+totalSamples);
                            Arrays.fill(pcm16s, bufferReadSamples, totalSamples, (short)0);
                            bufferReadSamples = totalSamples;
                        }
                        if(imCallBack.isReadShort()){
                            imCallBack.recordBuffer(pcm16s, bufferReadSamples, sampleRate, 1);
                        }
                    }
                    L.i(TAG, "-------RecordThreadForIM------C---exit------");
                    // Releasing the device and nulling the shared field ends the start methods'
                    // wait loops.
                    if (audioRecord != null) {
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;
                    }

                    if(imCallBack != null){
                        imCallBack.recordEnd();
                    }
                    // Clears only its own reference, leaving a newer IM thread untouched.
                    if (recordThreadForIM == this) {
                        recordThreadForIM = null;
                    }

                    // 录音完成
                    MusicPlayerStatusManager.getInstance(MainApplication.getInstance()).resumePlayByRecord();

                } catch (IllegalStateException e) { }
            }
        }
    }
}
