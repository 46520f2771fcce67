/*
 * Streams encoded screen frames for one display over one client socket, one reply per request or
 * per loop turn. run() picks the display, answers any first request that receiveFirstCmd already
 * read, then enters one of two modes. In normal mode it either reads one request header per frame
 * or, when a frame rate is set, sends frames back to back. In movie mode a receiver thread turns
 * the peer's ack-frame counts into send credit, and the sending loop waits on mMutex until credit
 * exists. Each reply is a 4-byte length and a payload built from JPEG, software-encoded or
 * MediaCodec output; a zero length means no frame was ready. quit() closes the socket, wakes
 * waiters and unregisters the thread, while static tables pick per-display debug dump files.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.ByteUtils;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.FrameRecordUtil;
import net.fennora.sytaren.utils.HardCodecUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class MediaProjectServerDataExecuteThread extends Thread {
    public static final String TAG = "ServerDataExecute";
    public final AbstractSocket clientSocket;
    protected final MediaProjectService sInstance = MediaProjectService.getInstance();
    protected final OutputStream mOutputStream;
    protected final InputStream mInputStream;
    public final WritableByteChannel mWritableByteChannel;

    /**
     * Scratch buffer reused for every length prefix and for the XORed first int in
     * writeTLS(ByteBuffer). Its contents are only meaningful until the next write that fills it.
     */
    public final byte[] intBytes = new byte[4];
    /**
     * Counts log entries for this run; run() resets it to 0, and each handled request, including
     * the replayed first one, takes the next value.
     */
    public int frameIndex = 0;

    /**
     * SimpleDateFormat is not thread-safe, so getFileName formats with it only while holding its
     * monitor.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HHmmssSSS", Locale.ENGLISH);
    /**
     * Per display, the session counter value from mIndex that was current when the dump file in
     * mCurrentFile was created. getFileName compares the two to decide whether to reuse that file.
     */
    public static final Hashtable<Integer, Integer> mCurrentIndex = new Hashtable<>();
    public static final Hashtable<Integer, File> mCurrentFile = new Hashtable<>();

    public DebugManager mDebugManager;
    public byte[] mFFMPEGEncodeData;
    /**
     * Filled by receiveFirstCmd when the peer's opening header is already read; run() answers it
     * before entering its loop, and getDisplayId falls back to its display id.
     */
    public Protocol.ReqBase mFirstCmd;//only first cmd

    /**
     * Cached together with cacheDisplayId by replyJEPData; the cache is replaced whenever a
     * different display id is requested, and quit() clears it.
     */
    public MediaProjectServiceDoubleImageCacher cacher;
    public int cacheDisplayId = -1;
    /**
     * Movie-mode send credit: set, not added to, from each request's ack-frame count and
     * decremented once per frame sent by the waiting loop.
     */
    protected final AtomicInteger mAuto_send_frame_cnt = new AtomicInteger(0);
    /**
     * Movie-mode sender waits on this; the receiver notifies it after each new credit and when it
     * exits, and quit() notifies it so a blocked wait ends.
     */
    @NonNull
    protected final Object mMutex = new Object();

    /**
     * Images queued into the hardware encoder whose output has not yet been sent. Output is only
     * dequeued once this exceeds mInputCacheCountMax. With a max of 2 and every feed succeeding,
     * the first three requests get zero-length replies while the count goes 0→1→2→3; the fourth
     * dequeues a frame.
     */
    public int inputCacheCount = 0;
    public int mInputCacheCountMax;
    /**
     * 0 until the first request is handled in this session, then 1; this one-time switch fires the
     * connect status and tells quit() a session was live.
     */
    public int succeedProcessedCnt = 0;
    /**
     * Reset to 0 whenever a full request header arrives; it is only logged on timeouts here.
     */
    public int timeOutCnt = 0;

    /**
     * Codec config bytes kept when a format change produced no frame after them. The next sent
     * frame is preceded by them as a separate length-prefixed record, and then this is cleared.
     */
    public byte[] firstBufferNeedSend;

    public MediaProjectServerDataExecuteThread(@NonNull AbstractSocket socket
    ) throws IOException {
        super("RV-Data");
        // Raises both the Java thread priority and the Linux scheduling priority of the thread
        // that will run this loop.
        setPriority(Thread.MAX_PRIORITY);
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        this.clientSocket = socket;
        // Read timeouts are only set when the PXC car link has no client info and is not the
        // MCU-lite type: 5000 ms for a USB IP host, 9000 ms otherwise. In other cases the socket
        // keeps its existing timeout. A read timeout shows up as status -2 from receiveData.
        boolean isPXCMode = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo() == null &&
                !PXCService.getInstance(MainApplication.getInstance()).isMCULiteType();
        if (isPXCMode) {
            if (AbstractSocket.isUSBIP(socket.getHostAddress())) {
                socket.setSoTimeout(5000);
            } else {
                socket.setSoTimeout(9000);
            }
        }
        // Buffering lets a length prefix, payload and timestamp leave as one flush instead of many
        // small socket writes.
        mOutputStream = new BufferedOutputStream(socket.getOutputStream());
        mInputStream = socket.getInputStream();
        mWritableByteChannel = Channels.newChannel(mOutputStream);
        setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        mDebugManager = DebugManager.get();
    }

    /**
     * Returns display 0 when display 0 is configured with a nonzero frame rate (push mode), else
     * the first command's display, else -1. It is re-evaluated on every call, so the result
     * follows later changes to display 0's config.
     */
    public Integer getDisplayId() {
        Protocol.ReqConfigCapture reqConfig = sInstance.getReqConfigCapture(0);
        if (reqConfig != null && reqConfig.getWantFps() != 0) {
            return Integer.valueOf(0);
        } else if (this.mFirstCmd == null) {
            return -1;
        } else {
            return this.mFirstCmd.getDisplayId();
        }
    }

    public int getTimeOutCnt() {
        return timeOutCnt;
    }

    /**
     * Per-display session counter: run()'s finally step increments it after each data thread ends,
     * and getFileName compares it against mCurrentIndex to decide when a new dump file is needed.
     */
    public static final Hashtable<Integer, AtomicInteger> mIndex = new Hashtable<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        Integer displayId ;
        try {
            displayId = getDisplayId();
            // No capture config for the display ends the thread at once; the finally step still
            // runs quit().
            Protocol.ReqConfigCapture localCacheConfigCapture = sInstance.getReqConfigCapture(displayId);
            if (localCacheConfigCapture == null) {
                L.e(TAG, displayId + " reqconfigcapture is null!");
                return;
            }

            // The warm-up threshold for the hardware encoder comes from the control thread.
            // Without one it stays 0, so a single queued image is enough before output is
            // dequeued.
            MediaProjectServerCtrlExecuteThread mediaProjectServerCtrlExecuteThread = sInstance.getCtrlExecuteThread(displayId);
            if (mediaProjectServerCtrlExecuteThread != null) {
                mInputCacheCountMax = mediaProjectServerCtrlExecuteThread.getInputCacheMaxCount();
            }
            int ftTimeout = clientSocket.getSoTimeout();
            L.d(TAG, "run() ---->>>> displayId:" + displayId + ", timeout:" + ftTimeout + ", mInputCacheCountMax" + mInputCacheCountMax + ", localCacheConfigCapture:" + localCacheConfigCapture);
            succeedProcessedCnt = 0;
            timeOutCnt = 0;
            frameIndex = 0;
            final RVLogInfo logInfo = new RVLogInfo();
            // The first request, read before the thread started, is answered here so it is not
            // lost. Only command type 114 is accepted; any other type ends the thread with no
            // reply.
            if (this.mFirstCmd != null) {
                //deal with first data
                final short cmdType = mFirstCmd.getCmdType();
                logInfo.displayId = displayId;
                logInfo.titleMsg = "First";
                logInfo.frameIndex = frameIndex++;
                logInfo.cmd = mFirstCmd.toByteArray();
                if (cmdType == 114) {
                    byte[] extData = mFirstCmd.getExtData();
                    if (extData != null && extData.length > 0) {
                        logInfo.extData = extData;
                        // Seeds movie-mode send credit from the first request, but only when it
                        // carried a body.
                        mAuto_send_frame_cnt.set(mFirstCmd.getAckFrames());
                        L.d(TAG, "firstCmd mAuto_send_frame_cnt is: " + mAuto_send_frame_cnt);
                    }
                    final MediaProjectServiceDoubleImageCacher cacher = sInstance.getEncodingData(displayId);
                    if (cacher != null) {
                        cacher.onFirstFrame();
                    }
                    handleNextCmd(logInfo, localCacheConfigCapture);
                } else {
                    L.e(TAG, "not support:" + Integer.toHexString(cmdType));
                    return;
                }
            }

            final AtomicInteger iIndex = mIndex.get(displayId);
            // Creates the display's session counter on first use so getFileName and the increment
            // in the finally step have an entry.
            if (iIndex == null) {
                mIndex.put(displayId, new AtomicInteger(0));
            }
            if (sInstance.isMovieMode()) {
                runAsMovieMode(logInfo, localCacheConfigCapture);
            } else {
                runAsNormalMode(logInfo, localCacheConfigCapture);
            }

        } catch (Exception e) {
            // Any exception is only logged; the finally step below still tears the session down.
            L.panic(TAG, e, "");
        }finally {
            // Teardown order: quit() closes the socket and unregisters, frame-cost recording
            // stops, and the display's session counter is bumped so the next session writes debug
            // output to a new dump file.
            quit();
            FrameRecordUtil.stop();
            final AtomicInteger iIndex = mIndex.get(getDisplayId());
            if (iIndex != null) {
                iIndex.incrementAndGet();
            }
        }
    }

    /**
     * Splits receiving and sending across two threads. A receiver thread reads request headers and
     * bodies and sets the credit from each ack-frame count. This thread waits for credit, sends
     * one frame per credit unit, and stops on quit, on receiver exit or when the config
     * disappears; it then joins the receiver.
     */
    public final void runAsMovieMode(final RVLogInfo logInfo, final Protocol.ReqConfigCapture localCacheConfigCapture) throws Exception {
        L.d(TAG, "runAsMovieMode()");
        final Integer displayId = getDisplayId();
        final AtomicBoolean receiverDone = new AtomicBoolean(false);
        final Thread t = new Thread(() -> {
            try {
                int ret_status;
                final Protocol.ReqBase cmd = new Protocol.ReqBase();
                final int cmdHeaderLength = Protocol.ReqBase.size();
                final byte[] commandHead = cmd.toByteArray();
                byte[] cmdBytes = null;

                // Re-reads the config each turn, so removing the display's capture config stops
                // the receiver after its current read.
                while (!mQuit.get() && (sInstance.getReqConfigCapture(getDisplayId()) != null)) {
                    final long t0 = System.currentTimeMillis();
                    ret_status = clientSocket.receiveData(commandHead, 0, cmdHeaderLength);

                    // Status -2 is a socket read timeout. If the PXC link is not reconnecting, the
                    // listener gets TIMEOUT_DATA and the receiver ends; while it is reconnecting,
                    // the loop keeps waiting. Any other nonzero status ends the receiver without a
                    // listener call.
                    if (ret_status != 0) {
                        // -2: socket read timed out
                        if (ret_status == -2) {
                            boolean isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                            L.d(TAG, "ServerDataExecuteThread status:SyncSocket.SOCKET_TIMEOUT " + timeOutCnt + ", cost:" + (System.currentTimeMillis() - t0) + ", pxc connecting:" + isConnecting);
                            if (!isConnecting) {
                                L.panic(TAG, null,  "quit by timeout!");
                                if (sInstance.mOutListener != null) {
                                    sInstance.mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.TIMEOUT_DATA);
                                }
                                return;
                            }
                            continue;
                        } else {
                            L.panic(TAG, null,  "ServerDataExecuteThread status:" + ret_status );
                            return;
                        }
                    }

                    // The body buffer only grows, reaching the largest body seen, and is reused.
                    // setExtData receives the whole array, which can be longer than the current
                    // body.
                    final short cmdBodyLength = cmd.getCmdLength();
                    if (cmdBodyLength > 0) {
                        if (cmdBytes == null || cmdBytes.length < cmdBodyLength) {
                            cmdBytes = new byte[cmdBodyLength];
                        }
                        ret_status = clientSocket.receiveData(cmdBytes, 0, cmdBodyLength);
                        cmd.setExtData(cmdBytes);
                        // Replaces the remaining credit rather than adding to it, so each ack
                        // states the peer's current allowance.
                        mAuto_send_frame_cnt.set(cmd.getAckFrames());
                        L.v(TAG, "receive ackFrames is: " + mAuto_send_frame_cnt.get());
                        synchronized (mMutex) {
                            mMutex.notifyAll();
                        }
                    }
                    timeOutCnt = 0;
                    // The type is checked only after the body was read. An unknown type gets reply
                    // code 32514 with no body, the listener gets UN_SUPPORT_COMMAND, and the
                    // receiver ends.
                    if (cmd.getCmdType() != 114) {
                        L.e(TAG, "not support cmd [" + ByteUtils.join(",", commandHead) + "]");
                        clientSocket.sendData(TAG, (short) 32514, null);
                        if (sInstance.mOutListener != null) {
                            sInstance.mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.UN_SUPPORT_COMMAND);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Marks the receiver finished and wakes the sender, so the wait below cannot block
                // forever after the receiver stops.
                receiverDone.set(true);
                synchronized (mMutex) {
                    mMutex.notifyAll();
                }
            }
        });
        t.setName("Movie-Mode-Receive");
        t.start();

        while (!mQuit.get() && !receiverDone.get() && (sInstance.getReqConfigCapture(getDisplayId()) != null)) {
            logInfo.reset();
            logInfo.titleMsg = "Movie-Mode-Data";
            logInfo.displayId = displayId;
            logInfo.frameIndex = frameIndex++;
            logInfo.timeStamp = System.currentTimeMillis();

            synchronized (mMutex) {
                // Waits only when there is no credit and both sides are still running. A wake-up
                // without credit simply loops back, because a frame is sent only when the credit
                // is positive.
                if (mAuto_send_frame_cnt.get() <= 0 && !mQuit.get() && !receiverDone.get()) {
                    L.d(TAG, "mMutex wait() begin");
                    mMutex.wait();
                    L.d(TAG, "mMutex wait() end");
                }
            }
            if (!mQuit.get() && mAuto_send_frame_cnt.get() > 0) {
                // The credit is spent after the frame is handled, whatever the reply was,
                // including a zero-length one.
                handleNextCmd(logInfo, localCacheConfigCapture);
                mAuto_send_frame_cnt.decrementAndGet();
            }
        }
        // Waits for the receiver, which exits once quit closes the socket or the config goes away.
        t.join();
    }

    /**
     * Serves frames in one of two ways. With wantFps 0 (pull) it blocks for a request header each
     * turn and answers it. With a nonzero wantFps (push) it sends a frame every turn without
     * reading, then lets the codec compute the presentation time.
     */
    public final void runAsNormalMode(final RVLogInfo logInfo, final Protocol.ReqConfigCapture localCacheConfigCapture) throws Exception {
        L.d(TAG, "runAsNormalMode()");
        Integer displayId = getDisplayId();
        int ret_status;
        final Protocol.ReqBase cmd = new Protocol.ReqBase();
        final int cmdHeaderLength = Protocol.ReqBase.size();
        final byte[] commandHead = cmd.toByteArray();
        byte[] cmdBytes = null;


        // The display id is fixed when the method starts, unlike movie mode, which re-reads it
        // each turn.
        while (!mQuit.get() && (sInstance.getReqConfigCapture(displayId) != null)) {
            logInfo.reset();
            if (localCacheConfigCapture.getWantFps() == 0) {
                final long t0 = System.currentTimeMillis();
                // Blocks until a full header arrives or the socket timeout set in the constructor
                // expires.
                ret_status = clientSocket.receiveData(commandHead, 0, cmdHeaderLength);

                logInfo.displayId = displayId;
                logInfo.frameIndex = frameIndex++;
                logInfo.timeStamp = t0;
                // Points at the reused header array, so the log entry shows the latest header
                // bytes.
                logInfo.cmd = commandHead;
                logInfo.receiveCost = (System.currentTimeMillis() - t0);

                // Same timeout rule as the movie-mode receiver: keep waiting only while the PXC
                // link is reconnecting.
                if (ret_status != 0) {
                    // -2: socket read timed out
                    if (ret_status == -2) {
                        boolean isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                        L.d(TAG, "ServerDataExecuteThread status:SyncSocket.SOCKET_TIMEOUT " + timeOutCnt + ", cost:" + (System.currentTimeMillis() - t0) + ", pxc connecting:" + isConnecting);
                        if (!isConnecting) {
                            L.panic(TAG, null, "quit by timeout!");
                            if (sInstance.mOutListener != null) {
                                sInstance.mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.TIMEOUT_DATA);
                            }
                            return;
                        }
                        continue;
                    } else {
                        L.panic(TAG, null,  "ServerDataExecuteThread status:" + ret_status );
                        return;
                    }
                }

                short cmdBodyLength = cmd.getCmdLength();
                // The body is read into a reused buffer and not used further here; consuming it
                // keeps the next header read aligned with the stream.
                if (cmdBodyLength > 0) {
                    if (cmdBytes == null || cmdBytes.length < cmdBodyLength) {
                        cmdBytes = new byte[cmdBodyLength];
                    }
                    ret_status = clientSocket.receiveData(cmdBytes, 0, cmdBodyLength);
                }

                timeOutCnt = 0;
                // An unknown type gets reply code 32514, the listener gets UN_SUPPORT_COMMAND, and
                // the loop ends.
                if (cmd.getCmdType() != 114) {
                    L.e(TAG, "not support cmd [" + ByteUtils.join(",", commandHead) + "]");
                    clientSocket.sendData(TAG, (short) 32514, null);
                    if (sInstance.mOutListener != null) {
                        sInstance.mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.UN_SUPPORT_COMMAND);
                    }
                    return;
                }
                handleNextCmd(logInfo, localCacheConfigCapture);
                continue;
            }
            // Push mode: no request is read; a frame is produced every turn and the codec then
            // derives the presentation time from the log info.
            handleNextCmd(logInfo, localCacheConfigCapture);
            HardCodec hardCodec = HardCodec.getInstance(localCacheConfigCapture.getDisplayId());
            hardCodec.computePresentationTime(logInfo);
        }
    }

    /**
     * Chooses the encoder path from the config: wantEncoder 1 sends JPEG (log type 1); otherwise
     * the service setting picks CPU encoding (type 2) or MediaCodec (type 3). Afterwards it fills
     * costs and fps, logs, writes the CSV cost line when fps display is on, and triggers the
     * one-time connect status.
     */
    public final void handleNextCmd(@NonNull RVLogInfo logInfo, Protocol.ReqConfigCapture localCacheConfigCapture) throws Exception {
        if (localCacheConfigCapture.getWantEncoder() == 1) {//encoder->1 is jpeg encoding
            logInfo.type = 1;
            replyJEPData(logInfo, localCacheConfigCapture.getDisplayId());
        } else {
            if (sInstance.isUseSoftEncode()) {//use cpu to encode
                logInfo.type = 2;
                replyFFMPEGStreamData(logInfo, localCacheConfigCapture.getDisplayId());
            } else {//use hard codec to encode data
                logInfo.type = 3;
                replyMediaCodecStreamData(logInfo);
            }
        }
        logInfo.localCost = (System.currentTimeMillis() - logInfo.timeStamp);
        logInfo.fps = MediaBitmapCache.getFrameFps();
        if (logInfo.printLog) {
            L.v(TAG, logInfo.toString());
        }
        if (DebugManager.get().showEncodeFps()) {
            FrameRecordUtil.writeCost(logInfo.toCSVString());
        }
        // The reply methods' return values are ignored, so the first handled request counts even
        // if it sent a zero-length frame. The status change is posted to the main thread.
        if (succeedProcessedCnt == 0 && !mQuit.get()) {
            succeedProcessedCnt = 1;
            statusProjectionConnect();
            CBThreadPoolExecutor.runOnMainThread(() -> sInstance.onProjectionStatusChanged(true));
        }
    }

    /**
     * On a new background thread, reads version_name from a JSON file in the app's private
     * "my-bins" directory and records it as a connect-version action. If the file is missing it
     * records "OLD"; read or parse errors are logged.
     */
    public final void statusProjectionConnect( ){
        CBThreadPoolExecutor.runOnNewSubThread(() -> {
            String rootDir = MainApplication.getInstance().getDir("my-bins", Context.MODE_PRIVATE).getAbsolutePath();
            File bleJson = new File(rootDir + "/net_fennora_update_5.0.json");
            if (bleJson.exists()) {
                try (FileInputStream fis = new FileInputStream(bleJson)) {
                    // Sizes the buffer from available() and reads it in a single read call, taking
                    // the string from the bytes actually read.
                    byte[] buffer = new byte[fis.available()];
                    int length = fis.read(buffer);
                    String retJson = new String(buffer, 0, length);
                    JSONObject bleJsonObject = new JSONObject(retJson);
                    String bleVersion = bleJsonObject.optString("version_name");
                    MobclickAgent.onAction(NewMotion.GLOBAL_CAR_MACHINE_CONNECT_VERSION, bleVersion);
                } catch (Throwable t){
                    L.e(TAG, t);
                }
            } else {
                MobclickAgent.onAction(NewMotion.GLOBAL_CAR_MACHINE_CONNECT_VERSION, "OLD");
            }
        });
    }

    @NonNull
    public final AtomicBoolean mQuit = new AtomicBoolean(false);


    /**
     * Sends the display's current JPEG from the cacher's memory stream. It polls up to 100 times
     * at 100 ms (about 10 s) for data and returns with no reply if quit is set. An empty stream
     * gets a zero-length reply; otherwise it sends the size prefix and payload while holding the
     * stream lock.
     */
    public final boolean replyJEPData(@NonNull RVLogInfo logInfo, int displayId) throws IOException {
        long t0;
        t0 = System.currentTimeMillis();
        if (cacher == null || cacheDisplayId != displayId) {
            cacher = sInstance.getEncodingData(displayId);
            cacheDisplayId = displayId;
        }
        ByteArrayOutputStreamExt mStream = cacher.getMemoryStream();
        int checkTime = 100;
        // The post-decrement allows exactly 100 sleeps; the stream is fetched again from the
        // service each time instead of from the cached cacher.
        while ((mStream == null || mStream.size() == 0) && checkTime-- > 0) {
            if (mQuit.get()) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mStream = sInstance.getEncodingData(displayId).getMemoryStream();
            L.d(TAG, "wait img data;");
        }
        logInfo.encodeCost = (System.currentTimeMillis() - t0);
        if (mStream == null || mStream.size() <= 0) {
            mOutputStream.write(Protocol.INT_ZERO);
            mOutputStream.flush();
            L.e(TAG, "write 0");
            return false;
        }
        // Holds the stream lock from the size prefix to the flush so the size and bytes sent
        // describe the same image.
        mStream.lock();
        try {
            t0 = System.currentTimeMillis();
            mOutputStream.write(ByteUtils.getIntBytes(intBytes, mStream.size()));
            // The raw array can be longer than the image, so the size is passed along explicitly
            // instead of using the array length.
            byte[] d = mStream.getRawByteArray();
            int length = mStream.size();
            if (mDebugManager.isEnableSaveH264ToFile()) {
                // The dump is written before writeTLS, which rewrites the first four bytes of this
                // array in place.
                write2File(ByteBuffer.wrap(d, 0, length), getJpegFileName(getDisplayId()));
            }
            writeTLS(d, length);
            mOutputStream.flush();
            logInfo.writeSize = mStream.size();
            logInfo.writeCost = (System.currentTimeMillis() - t0);
            return true;
        } finally {
            mStream.unlock();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final ByteBuffer getOutputBuffer(
            @NonNull HardCodec hardCodec, @NonNull MediaCodec.BufferInfo frameInfo, int outputBufferIndex) throws IOException {
        ByteBuffer encodedData = hardCodec.getOutputBuffer(outputBufferIndex);
        if (encodedData == null) {
            L.e(TAG, new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null"));
            return null;
        }
        // A zero-size output returns null; the caller then sends the empty frame.
        if (frameInfo.size == 0) {
            return null;
        }
        ((Buffer) encodedData).position(frameInfo.offset);
        ((Buffer) encodedData).limit(frameInfo.offset + frameInfo.size);

        return encodedData;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final synchronized boolean replyMediaCodecStreamData(@NonNull RVLogInfo logInfo) throws Exception {
        // codec has to be created again
        boolean reset = false;
        // output format changed without a usable frame
        boolean formatChanged = false;
        // queue the next image into the encoder when done
        boolean feed = false;
        Integer displayId = getDisplayId();
        HardCodec hardCodec = HardCodec.getInstance(displayId);
        // These early exits are outside the try, so no follow-up and no image feed happen for
        // them.
        if (hardCodec == null) {
            L.e(TAG, "encoder  is null,id: " + displayId);
            mOutputStream.write(Protocol.INT_ZERO);
            mOutputStream.flush();
            return false;
        }
        if (hardCodec.isRelease()) {
            L.e(TAG, "encoder  is released,id: " + displayId);
            mOutputStream.write(Protocol.INT_ZERO);
            mOutputStream.flush();
            return false;
        }
        if (mQuit.get()) {
            return false;
        }
        long t0 = 0;
        long t1;
        MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
        hardCodec.lockCodec(TAG);
        try {
            // Checked again after taking the lock, because the codec can be released while this
            // thread waits for it.
            if (hardCodec.isRelease()) {
                L.e(TAG, "encoder  is released!!");
                mOutputStream.write(Protocol.INT_ZERO);
                mOutputStream.flush();
                return false;
            }
            if (mQuit.get()) {
                return false;
            }
            // not enough images queued in the encoder yet: send an empty frame and queue another image
            if (inputCacheCount <= mInputCacheCountMax) {
                L.e(TAG, "return inputCacheCount " + inputCacheCount);
                mOutputStream.write(Protocol.INT_ZERO);
                mOutputStream.flush();
                feed = true;
                return false;
            }
            t0 = System.currentTimeMillis();
            // Waits up to 200 ms (200_000 µs) for encoded output.
            int outputBufferIndex = hardCodec.dequeueOutputBuffer(frameInfo, 200_000);
            logInfo.dequeueIndex = outputBufferIndex;
            logInfo.dequeueCost = (System.currentTimeMillis() - t0);
            // Three framings. Movie mode: length = size + 8, then payload, then an 8-byte
            // little-endian elapsed-time stamp. Test-delay mode: length = size + 8, then an 8-byte
            // render time, then payload. Otherwise: length = size, then payload. A 1500-byte frame
            // gets a prefix of 1508 in the first two modes and 1500 in the third.
            if (outputBufferIndex >= 0) {
                ByteBuffer encodedData = getOutputBuffer(hardCodec, frameInfo, outputBufferIndex);
                if (encodedData != null) {
                    logInfo.frameType = frameInfo.flags;
                    int frameSize = frameInfo.size;
                    t1 = 0;
                    if (sInstance.isMovieMode()) {
                        if (mDebugManager.isEnableSaveH264ToFile()) {
                            if (firstBufferNeedSend != null) {
                                write2File(ByteBuffer.wrap(firstBufferNeedSend));
                            }
                            // A duplicate is dumped so encodedData keeps its position for the real
                            // send.
                            write2File(encodedData.duplicate());
                        }

                        t1 = System.currentTimeMillis();
                        if (firstBufferNeedSend != null) {
                            // Held config bytes go out first as their own record, framed the same
                            // way as the frame that follows.
                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, firstBufferNeedSend.length + Double.BYTES));
                            writeTLS(firstBufferNeedSend, firstBufferNeedSend.length);
                            mOutputStream.write(getFrameTimestampBytes());
                            firstBufferNeedSend = null;
                        }
                        mOutputStream.write(ByteUtils.getIntBytes(intBytes, frameSize + Double.BYTES));
                        writeTLS(encodedData);
                        mOutputStream.write(getFrameTimestampBytes());

                        logInfo.writeCost = (System.currentTimeMillis() - t1);
                    } else if (mDebugManager.isEnableTestDelay()) {
                        if (firstBufferNeedSend != null) {
                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, firstBufferNeedSend.length + Double.BYTES));
                            long renderTime = sInstance.frameClockTimeMillis.get();
                            // Uses the service's frame clock time and falls back to the current
                            // time while that clock is unset (0 or less).
                            mOutputStream.write(ByteUtils.getDoubleBytes(renderTime <= 0L ? System.currentTimeMillis() : renderTime));
                            writeTLS(firstBufferNeedSend, firstBufferNeedSend.length);
                            firstBufferNeedSend = null;
                        }
                        mOutputStream.write(ByteUtils.getIntBytes(intBytes, frameSize + Double.BYTES));
                        long renderTime = sInstance.frameClockTimeMillis.get();
                        mOutputStream.write(ByteUtils.getDoubleBytes(renderTime <= 0L ? System.currentTimeMillis() : renderTime));
                        writeTLS(encodedData);
                    } else {
                        if (mDebugManager.isEnableSaveH264ToFile()) {
                            if (firstBufferNeedSend != null) {
                                write2File(ByteBuffer.wrap(firstBufferNeedSend));
                            }
                            write2File(encodedData.duplicate());
                        }
                        t1 = System.currentTimeMillis();
                        if (firstBufferNeedSend != null) {
                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, firstBufferNeedSend.length));
                            writeTLS(firstBufferNeedSend, firstBufferNeedSend.length);
                            firstBufferNeedSend = null;
                        }
                        mOutputStream.write(ByteUtils.getIntBytes(intBytes, frameSize));
                        writeTLS(encodedData);
                        logInfo.writeCost = (System.currentTimeMillis() - t1);
                    }
                    MediaBitmapCache.recordSendFrameLength(frameSize);
                    logInfo.writeSize = frameSize;
                } else {
                    // An empty output still consumes the buffer: it is released, the count drops
                    // and an image is fed, but the peer gets a zero length.
                    L.e(TAG, "send: 0 by encodedData null");
                    mOutputStream.write(Protocol.INT_ZERO);
                }
                mOutputStream.flush();
                hardCodec.releaseOutputBuffer(outputBufferIndex, false);
                feed = true;
                // One queued image has been answered, which balances the increment made when it
                // was fed.
                inputCacheCount--;
                return true;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                logInfo.mediaFormat = hardCodec.getOutputFormat();
                outputBufferIndex = hardCodec.dequeueOutputBuffer(frameInfo, 400_000);
                if (outputBufferIndex >= 0) {
                    boolean handled = false;
                    try {
                        ByteBuffer encodedData = getOutputBuffer(hardCodec, frameInfo, outputBufferIndex);
                        if (encodedData != null) {
                            int cspsLength = frameInfo.size;
                            byte[] csps = new byte[cspsLength];
                            // The hex log reads from a duplicate, so the copy into csps still
                            // starts at the frame offset.
                            logInfo.spspps = bytesToHexString(encodedData.duplicate(), cspsLength);
                            encodedData.get(csps, 0, frameInfo.size);
                            int frameSize = frameInfo.size;
                            if (HardCodecUtil.getOutLevel() > 0) {
                                L.d(TAG, "not to reset when out set level");
                                reset = false;
                            } else {
                                reset = HardCodecUtil.isNeedResetCodec(csps);
                            }
                            int outputBufferIndex1 = hardCodec.dequeueOutputBuffer(frameInfo, 400_000);
                            if (outputBufferIndex1 >= 0 && !reset) {
                                try {
                                    ByteBuffer encodedData1 = getOutputBuffer(hardCodec, frameInfo, outputBufferIndex1);
                                    if (encodedData1 != null) {
                                        frameSize += frameInfo.size;
                                        int realSize;
                                        if (sInstance.isMovieMode()) {
                                            realSize = frameSize + Double.BYTES;
                                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, realSize));

                                            if (mDebugManager.isEnableSaveH264ToFile()) {
                                                write2File(ByteBuffer.wrap(csps));
                                                write2File(encodedData1.duplicate());
                                            }
                                            // Only the config part goes through writeTLS; the
                                            // frame follows through the channel as is, so in this
                                            // record the XOR applies to the first four config
                                            // bytes.
                                            writeTLS(csps, cspsLength);
                                            mWritableByteChannel.write(encodedData1);
                                            // Movie mode appends the timestamp after the payload,
                                            // while test-delay mode writes the render time before
                                            // it.
                                            mOutputStream.write(getFrameTimestampBytes());
                                        } else if (mDebugManager.isEnableTestDelay()) {
                                            realSize = frameSize + Double.BYTES;
                                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, realSize));

                                            long renderTime = sInstance.frameClockTimeMillis.get();
                                            mOutputStream.write(ByteUtils.getDoubleBytes(renderTime <= 0L ? System.currentTimeMillis() : renderTime));

                                            if (mDebugManager.isEnableSaveH264ToFile()) {
                                                write2File(ByteBuffer.wrap(csps));
                                                write2File(encodedData1.duplicate());
                                            }
                                            writeTLS(csps, cspsLength);
                                            mWritableByteChannel.write(encodedData1);
                                        } else {
                                            mOutputStream.write(ByteUtils.getIntBytes(intBytes, frameSize));
                                            if (mDebugManager.isEnableSaveH264ToFile()) {
                                                write2File(ByteBuffer.wrap(csps));
                                                write2File(encodedData1.duplicate());
                                            }
                                            writeTLS(csps, cspsLength);
                                            mWritableByteChannel.write(encodedData1);
                                        }
                                        mOutputStream.flush();
                                        feed = true;
                                        inputCacheCount--;
                                        if (mDebugManager.showEncodeFps()) {
                                            // Cost recording starts once a combined
                                            // config-plus-frame record is sent; run()'s finally
                                            // step stops it.
                                            FrameRecordUtil.start();
                                        }
                                        handled = true;
                                    }
                                } finally {
                                    hardCodec.releaseOutputBuffer(outputBufferIndex1, false);
                                }
                            } else {
                                // With config but no frame, the config is kept for the next frame
                                // unless a reset will rebuild the codec anyway; the peer gets a
                                // zero length.
                                if (!reset) {
                                    L.e(TAG, "only csd??");
                                    firstBufferNeedSend = csps;
                                }
                                mOutputStream.write(Protocol.INT_ZERO);
                                mOutputStream.flush();
                                feed = true;
                                handled = true;
                            }
                        }
                    } finally {
                        // The config buffer is released on every path, including exceptions from
                        // the write calls.
                        hardCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    if (handled) {
                        return true;
                    }
                }
                // Reached when the dequeue after the format change gave nothing or nothing was
                // sent; the zero reply and formatChanged cause the cacher to be notified in the
                // finally step.
                mOutputStream.write(Protocol.INT_ZERO);
                mOutputStream.flush();
                formatChanged = true;
                feed = true;
                return false;
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                IMediaProjectionListener outListener = sInstance.mOutListener;
                if (outListener != null && outListener.isDisplayAttached(getDisplayId())) {
                    View displayRootView = sInstance.mOutListener.getDisplayRootView(getDisplayId());
                    if (displayRootView != null) {
                        L.d(TAG, "postInvalidate ");
                        displayRootView.postInvalidate();
                    }
                }
                feed = true;
                // send 0
                mOutputStream.write(Protocol.INT_ZERO);
                mOutputStream.flush();
                return false;
            } else {
                // Any other negative index gets a zero-length reply and, unlike the other paths,
                // no image is fed.
                L.e(TAG, "send: 0 by outputBufferIndex is " + outputBufferIndex);
                mOutputStream.write(Protocol.INT_ZERO);
                mOutputStream.flush();
                return false;
            }
        } finally {
            // Runs on every path after the lock was taken. It unlocks first, then notifies about
            // the format change, re-inits the codec through the control thread when a reset was
            // detected, and finally queues one image. The count only increases when queuing
            // succeeded.
            hardCodec.unlockCodec();
            displayId = getDisplayId();
            if (formatChanged) {
                onFormatChanged(displayId);
            }
            if (reset) {
                L.d(TAG, "reset hard codec");
                MediaProjectServerCtrlExecuteThread ctrlExecuteThread = MediaProjectService.getInstance()
                        .getCtrlExecuteThread(getDisplayId());
                if (ctrlExecuteThread != null) {
                    ctrlExecuteThread.initCodec(MediaProjectService.getInstance()
                            .getReqConfigCapture(getDisplayId()));
                }
            }
            if (feed) {
                // Logs the queue depth as it was before this feed.
                logInfo.queueCacheCount = inputCacheCount;
                if (feedNextImage(hardCodec, displayId, logInfo, t0)) {
                    inputCacheCount++;
                }
            }
        }
    }

    /**
     * Forwards a codec format change to the display's image cacher.
     */
    public final void onFormatChanged(int displayId) {
        MediaProjectServiceDoubleImageCacher cacher = sInstance.getEncodingData(displayId);
        cacher.onFormatChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final boolean feedNextImage(HardCodec hardCodec, int displayId, @NonNull RVLogInfo logInfo, long t0) throws IllegalStateException {
        final MediaProjectServiceDoubleImageCacher cacher = sInstance.getEncodingData(displayId);
        return cacher.encodeNewestImage(hardCodec, logInfo, t0);
    }

    /**
     * Answers with a CPU-encoded frame. The image buffer is allocated once from the cacher and
     * reused, and getFFMPEGEncodeData fills it and returns the size. A positive size is framed
     * like the hardware path (plus 8 bytes and a trailing timestamp in movie mode), flushed, and
     * then the cacher's frame-rate control runs. Otherwise the peer gets a zero length, the thread
     * waits 50 ms and asks the display to redraw.
     */
    public final synchronized boolean replyFFMPEGStreamData(@NonNull RVLogInfo logInfo, int displayId) {
        int mFrameSize = 0;
        try {
            MediaProjectServiceDoubleImageCacher cacher = sInstance.getEncodingData(displayId);
            if (cacher != null) {
                if (mFFMPEGEncodeData == null) {
                    mFFMPEGEncodeData = cacher.allocImageData();
                }
                if (mFFMPEGEncodeData != null) {
                    long t0 = System.currentTimeMillis();
                    mFrameSize = cacher.getFFMPEGEncodeData(mFFMPEGEncodeData, getDisplayId(), logInfo);
                    logInfo.encodeCost = (System.currentTimeMillis() - t0);
                    if (mFrameSize > 0) {
                        MediaBitmapCache.recordSendFrameLength(mFrameSize);
                        if (mFFMPEGEncodeData != null) {
                            t0 = System.currentTimeMillis();
                            if (sInstance.isMovieMode()) {
                                int realSize = mFrameSize + Double.BYTES;
                                mOutputStream.write(ByteUtils.getIntBytes(intBytes, realSize));
                                writeTLS(mFFMPEGEncodeData, mFrameSize);
                                mOutputStream.write(getFrameTimestampBytes());
                            } else {
                                mOutputStream.write(ByteUtils.getIntBytes(intBytes, mFrameSize));
                                writeTLS(mFFMPEGEncodeData, mFrameSize);
                            }

                            if (mDebugManager.isEnableSaveH264ToFile()) {
                                write2File(ByteBuffer.wrap(mFFMPEGEncodeData, 0, mFrameSize));
                            }
                            mOutputStream.flush();
                            logInfo.writeSize = mFrameSize;
                            logInfo.writeCost = (System.currentTimeMillis() - t0);

                            HardCodec hardCodec = HardCodec.getInstance(displayId);
                            cacher.controlFrameRate(hardCodec, logInfo);
                            return true;
                        } else {
                            L.e(TAG, "mFFMPEGEncodeData is null!!!");
                            return false;
                        }
                    }
                }
            }

            mOutputStream.write(Protocol.INT_ZERO);
            mOutputStream.flush();
            // Pauses 50 ms after the empty reply before asking for a redraw, which slows the loop
            // while no frame is ready.
            Thread.sleep(50);
            L.e(TAG, "postInvalidate bitmap null!!!mFrameSize=" + mFrameSize);

            if (sInstance.mOutListener != null && sInstance.mOutListener.isDisplayAttached(getDisplayId())) {
                View displayRootView = sInstance.mOutListener.getDisplayRootView(getDisplayId());
                if (displayRootView != null) {
                    displayRootView.postInvalidate();
                }
            }
        } catch (IOException e) {
            // A write failure ends the session through quit(); any other error is only logged, and
            // false is returned.
            L.e(TAG, e);
            quit();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return false;
    }

    /**
     * The XOR applies only when the payload holds at least 4 bytes and a nonzero token is set; for
     * example, a 3-byte payload is sent unchanged.
     */
    public final boolean needTls(int length) {
        return length >= Integer.BYTES && PXCService.tokenTls != 0;
    }

    /**
     * Consumes the first int with getInt, which reads big-endian by default, XORs it with the
     * token, and writes the result low byte first. The rest of the buffer goes out through the
     * channel. Example with token 1: source bytes 01 02 03 04 give 0x01020304 ^ 1 = 0x01020305,
     * sent as 05 03 02 01.
     */
    public final void writeTLS(ByteBuffer buffer) throws IOException {
        final int limit = buffer.remaining();
        if (needTls(limit)) {
            int length = buffer.getInt() ^ PXCService.tokenTls;
            intBytes[0] = (byte) (length & 0xff);
            intBytes[1] = (byte) ((length >>> 8) & 0xff);
            intBytes[2] = (byte) ((length >>> 16) & 0xff);
            intBytes[3] = (byte) ((length >>> 24) & 0xff);
            mOutputStream.write(intBytes);
        }
        mWritableByteChannel.write(buffer);
    }

    /**
     * Reads the first four bytes as a little-endian int, XORs them with the token and writes them
     * back into the caller's array in place, then sends the bytes. Example with token 1: 10 00 00
     * 00 becomes 11 00 00 00. Sending the same array twice would apply the XOR twice.
     */
    public final void writeTLS(byte[] data, int length) throws IOException {
        if (needTls(length)) {
            int vv = ((data[3] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[0] & 0xff);
            vv = vv ^ PXCService.tokenTls;
            data[0] = (byte) (vv & 0xff);
            data[1] = (byte) ((vv >>> 8) & 0xff);
            data[2] = (byte) ((vv >>> 16) & 0xff);
            data[3] = (byte) ((vv >>> 24) & 0xff);
        }
        mOutputStream.write(data, 0, length);
    }

    public boolean isQuit() {
        return mQuit.get();
    }

    /**
     * May run more than once: from run()'s finally step, after a write failure in the software
     * path, and possibly from outside. It closes the socket first so blocked reads return, wakes
     * the movie-mode waiter, clears the cached buffers, removes this thread from the service and
     * unlocks the codec if it is locked.
     */
    public void quit() {
        final long t0 = System.currentTimeMillis();
        if (clientSocket != null) {
            clientSocket.close();
        }
        firstBufferNeedSend = null;
        // Posts the stopped status to the main thread only for the first quit after a successful
        // session; later calls see mQuit already set and skip it.
        if (!mQuit.get() && succeedProcessedCnt > 0) {
            mQuit.set(true);
            succeedProcessedCnt = 0;
            CBThreadPoolExecutor.runOnMainThread(() -> sInstance.onProjectionStatusChanged(false));
        }
        synchronized (mMutex) {
            mMutex.notifyAll();
        }
        mQuit.set(true);
        succeedProcessedCnt = 0;
        mFFMPEGEncodeData = null;
        cacher = null;
        sInstance.removeDataThread(getDisplayId());
        HardCodec hardCodec = HardCodec.getInstance(getDisplayId());
        hardCodec.unlockCodecIfLock();
        L.e(TAG, "quit! cost:" + (System.currentTimeMillis() - t0));
    }

    @Override
    @NonNull
    public String toString() {
        return "name:" + getName() + "\nrunning:" + !mQuit.get() + "\nsocket:" + clientSocket + "\n\n";
    }

    /**
     * 判断socket 的客户端地址是不是一致
     */
    public boolean isSameClientAddress(@NonNull AbstractSocket socket) {
        // Returns true when there is no open client socket, so only a live connection is compared
        // by address.
        if (clientSocket != null && !clientSocket.isClosed()) {
            return clientSocket.isSameClientAddress(socket);
        }
        return true;
    }

    /**
     * Reads the peer's opening request before the thread runs, using display 0's config. Non-movie
     * push mode needs no request and returns true immediately. Otherwise a type 114 header is
     * stored as mFirstCmd with its body as extra data; any other type returns false. On a read
     * timeout it returns true only when the default display is in pull mode (wantFps 0).
     */
    public boolean receiveFirstCmd() {
        Protocol.ReqConfigCapture reqConfig = sInstance.getReqConfigCapture(0);
        if (reqConfig == null) {
            L.e(TAG, "receiveFirstCmd reqConfigCapture is null");
            return false;
        }
        if (!sInstance.isMovieMode() && reqConfig.getWantFps() != 0) {
            return true;
        }

        int ret_status;
        final Protocol.ReqBase cmd = new Protocol.ReqBase();
        final int cmdHeaderLength = Protocol.ReqBase.size();
        final byte[] commandHead = cmd.toByteArray();
        ret_status = clientSocket.receiveData(commandHead, 0, cmdHeaderLength);
        if (ret_status == 0) {
            if (cmd.getCmdType() == 114) {
                this.mFirstCmd = cmd;
                short cmdBodyLength = cmd.getCmdLength();
                // The body length is shown in hex; a body is read only when the length is
                // positive.
                L.v(TAG, "receive <<<<<<<<<<<< first cmd " + String.format("0x%04X", cmd.getCmdType()) + " body length:0x" + Integer.toHexString(cmdBodyLength));
                if (cmdBodyLength > 0) {
                    byte[] bytes = new byte[cmdBodyLength];
                    ret_status = clientSocket.receiveData(bytes, 0, cmdBodyLength);
                    cmd.setExtData(bytes);
                }
                return true;
            } else {
                return false;
            }
        } else if (ret_status == -2) {
            Integer displayId = sInstance.getDefaultDisplayId();
            reqConfig = sInstance.getReqConfigCapture(displayId);
            if (reqConfig != null && reqConfig.getWantFps() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to the current session's dump file for this display.
     */
    public void write2File(ByteBuffer h264slice) {
        write2File(h264slice, getFileName(getDisplayId()));
    }

    /**
     * Opens the file in append mode on each call and writes the buffer's remaining bytes, which
     * moves its position to the limit. Errors are logged and the stream is always closed; a null
     * file writes nothing.
     */
    public final void write2File(ByteBuffer h264slice, File file) {
        if (file != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file, true);
                Channels.newChannel(fileOutputStream).write(h264slice);
                fileOutputStream.flush();
            } catch (Exception e) {
                L.e(TAG, e);
            } finally {
                if (fileOutputStream != null)
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
            }
        }
    }

    /**
     * The file is reused while the display's session counter equals the value recorded when the
     * file was made; a new session gets a new name built from time and thread id. A missing
     * mIndex entry counts as session 0.
     */
    public static File getFileName(int displayId) {
        AtomicInteger atomicInteger = mIndex.get(displayId);
        Integer cacheI = mCurrentIndex.get(displayId);
        // Reuse needs both counters present and equal: mIndex 2 with a recorded 2 reuses the file,
        // and after run() bumps mIndex to 3 the next call creates a new file and records 3. With
        // no mIndex entry the check fails, so every call makes a new file.
        if (!(atomicInteger == null || cacheI == null || atomicInteger.get() != cacheI)) {
            if (mCurrentFile.get(displayId) != null) {
                return mCurrentFile.get(displayId);
            }
        }
        String d;
        synchronized (format) {
            d = format.format(new Date());
        }
        // The name is built from the time down to milliseconds and the calling thread's id.
        File file = new File(FileStorageManager.getH264Dir(), "mirror" + d + "_" + Thread.currentThread().getId() + ".h264");
        mCurrentFile.put(displayId, file);
        mCurrentIndex.put(displayId, atomicInteger == null ? 0 : atomicInteger.get());
        return file;
    }

    /**
     * Every call names a new file from the current millisecond and thread id, so each JPEG frame
     * is dumped to its own file.
     */
    public static File getJpegFileName(int displayId) {
        String d = String.valueOf(System.currentTimeMillis());
        return new File(FileStorageManager.getH264Dir(), "mirror" + d + "_" + Thread.currentThread().getId() + ".jpeg");
    }


    /**
     * Copies min(capacity, length) bytes from the current position, which advances src. It formats
     * them as two-digit uppercase hex separated by commas in brackets; for example, 0A and FF give
     * "[0A,FF]". With zero bytes only "[" is built, and it is replaced, giving "]".
     */
    public static String bytesToHexString(ByteBuffer src, int length) {
        int queueCount = Math.min(src.capacity(), length);
        byte[] dst = new byte[queueCount];
        src.get(dst, 0, queueCount);
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < queueCount; i++) {
            String hex = Integer.toHexString(dst[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase(Locale.getDefault())).append(",");
        }
        sb.replace(sb.length() - 1, sb.length(), "]");
        return sb.toString();
    }

    public static byte[] getFrameTimestampBytes() {
        // Eight bytes of elapsedRealtime milliseconds in little-endian order, which accounts for
        // the Double.BYTES (8) added to each movie-mode length prefix.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(SystemClock.elapsedRealtime());
        return buffer.array();
    }

}
