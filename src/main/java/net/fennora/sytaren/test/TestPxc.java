/*
 * Runs a loopback client for the local service on port 10922, with send connections, receive
 * connections and one shared binary frame type. Every frame is a 16-byte little-endian header
 * (command, total length, and magic equal to length XOR command) followed by an optional payload.
 * A SendThread writes its connect-type header first, then sends each queued frame and waits for
 * one reply to it, sending heartbeats when the queue is idle. A ReceiveThread sends its own
 * connect-type header, then reads frames, answers heartbeats and hands other even command types to
 * handlers kept in the outer instance's map. testPxc opens two send connections and one receive
 * connection, then sends custom payloads and answers incoming requests through the first send
 * connection.
 */
package net.fennora.sytaren.test;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.sdk_communication.CustomDataHead;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.Status;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPxc {
    public final Context mContext;

    public TestPxc(Context context) {
        mContext = context;
    }
    /**
     * Handlers keyed by command type, shared by every ReceiveThread of this instance and guarded
     * by locking on the array itself. SparseArray.append acts like put when the key is not above
     * the largest key, so registering a type again replaces the earlier handler.
     */
    public final SparseArray<CmdBaseHead> mCMDProcessors = new SparseArray<>();

    /**
     * Any interruption is caught and printed, and the caller goes on as if the full second had
     * passed.
     */
    public static void safeSleep1s() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens one send connection and one receive connection to the same local port, each with a
     * 6000 ms connect timeout, then asks PXCService to infer the projection screen type. Any
     * failure on the way is printed and ends the method, so later steps are skipped.
     */
    public void startPxcClientConnect() {
        String host4sdk = "127.0.0.1";
        int port = 10922;
        L.d(TestPxc.class.getSimpleName(),"connect to " + host4sdk + ":" + port);
        Socket clientSocket;
        try {
            clientSocket = new Socket();
            // A 12 s read timeout lets a SendThread waiting for a reply get Status.TimeOut and
            // close the connection. The receive socket below gets no timeout, so its reads block
            // until data arrives or the socket closes.
            clientSocket.setSoTimeout(12000);
            clientSocket.setTcpNoDelay(true);
            clientSocket.connect(new InetSocketAddress(host4sdk, port), 6000);
            SendThread tmpSendThread = new SendThread(mContext, clientSocket);
            tmpSendThread.start();

            Socket clientSocket2 = new Socket();
            clientSocket2.setTcpNoDelay(true);
            clientSocket2.connect(new InetSocketAddress(host4sdk, port), 6000);
            ReceiveThread rT = new ReceiveThread(mContext, clientSocket2);
            rT.start();
            L.d(TestPxc.class.getSimpleName(),"startPXCThread");
            PXCService.getInstance(mContext).getPXCForCar().inferProjectionScreenType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Waits 1 s, opens two send connections and one receive connection, and registers a handler
     * for incoming custom frames. It then waits 5 s, queues 99 custom commands on each send
     * connection and waits another 5 s before returning. The threads keep running after this
     * method returns.
     */
    public void testPxc() {

        safeSleep1s();

        String host4sdk = "127.0.0.1";
        int port = 10922;
        L.d(TestPxc.class.getSimpleName(),"connect to " + host4sdk + ":" + port);
        Socket clientSocket;
        Socket clientSocket2;
        try {
            clientSocket = new Socket();
            clientSocket.setSoTimeout(12000);
            clientSocket.setTcpNoDelay(true);
            clientSocket.connect(new InetSocketAddress(host4sdk, port), 6000);
            SendThread tmpSendThread = new SendThread(mContext, clientSocket);
            tmpSendThread.start();

            // A second send connection with its own handshake and queue, so commands are spread
            // over two sockets that share one sequence counter.
            Socket clientSocket44 = new Socket();
            clientSocket44.setSoTimeout(12000);
            clientSocket44.setTcpNoDelay(true);
            clientSocket44.connect(new InetSocketAddress(host4sdk, port), 6000);
            SendThread tmpSendThread2 = new SendThread(mContext, clientSocket44);
            tmpSendThread2.start();

            clientSocket2 = new Socket();
            clientSocket2.setTcpNoDelay(true);
            clientSocket2.connect(new InetSocketAddress(host4sdk, port), 6000);
            ReceiveThread rT = new ReceiveThread(mContext, clientSocket2);
            rT.start();

            // The handler runs on the receive thread. Since this type is even and not excluded by
            // needReplay, returning 0 makes handleRequest answer with type 0x202F1 and no payload.
            rT.registerReceiveCommand(new CmdBaseHead(
                    0x202F0, "ECP_P2C_CUSTOM_PROTOCOL") {

                @Override
                public int handleCmd(CmdBaseHead req) {
                    // The payload starts with a 16-byte custom head and the rest is logged as
                    // text. A payload shorter than 16 bytes makes the String constructor throw.
                    // handleRequest catches that and returns false, which ends the receive loop.
                    CustomDataHead cdh = new CustomDataHead(req.getByteData());
                    L.d(TestPxc.class.getSimpleName(),
                            "cmd:0x" + Integer.toHexString(cdh.getCmdType()) +
                            ",responseSeq:" + cdh.getResponseSeq() +
                            ",:" + new String(req.getByteData(),
                                    16,
                                    req.getByteDataLength() - 16,
                                    Charset.defaultCharset()));
                    // The answer goes out on the first send connection, not on this receive
                    // socket, and carries the request's sendReq so the peer can match it.
                    if (cdh.getCmdType() == 0x2000020) {
                        replayCarInfo(tmpSendThread, cdh.getSendReq());
                    }
                    return 0;
                }
            });

            L.d(TestPxc.class.getSimpleName(),"startPXCThread");

            // Commands queued before a SendThread's handshake reply arrives are dropped by
            // addSendCmdIfConnect, so this pause gives both handshakes time to finish.
            Thread.sleep(5000);
            // 99 rounds on two connections queue up to 198 frames, each taking its own number from
            // mSendIndex.
            for (int i = 0 ; i < 99 ; i++) {
                sendCustomC2PVrCmd(tmpSendThread);
                sendCustomC2PVrCmd(tmpSendThread2);
            }
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static counter shared by all instances and threads. getAndIncrement hands out 1, 2, 3 and so
     * on without repeats until the int wraps.
     */
    public static AtomicInteger mSendIndex = new AtomicInteger(1);
    /**
     * Builds a frame of type 0x10600 whose payload is a 16-byte custom head followed by
     * UTF-8-or-default-encoded JSON, then queues it. The frame is silently dropped if the
     * connection has not finished its handshake.
     */
    public static void sendCustomC2PVrCmd(SendThread tmpSendThread) {
        CmdBaseHead cmd = new CmdBaseHead(
                0x10600, "ECP_C2P_CUSTOM_PROTOCOL");

        // 使用json作为输入输出的flat data
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "今天的天气");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = json.toString().getBytes();

        // The first 16 bytes are left for the CustomDataHead built over the same array, and the
        // JSON starts at offset 16. A 20-byte JSON gives a 36-byte payload and a frame length of
        // 52.
        byte[] real_data = new byte[16 + bytes.length];
        System.arraycopy(
                bytes, 0, real_data, 16, bytes.length);
        CustomDataHead cdh = new CustomDataHead(real_data);

        cdh.setCmdType(0x1000020);
        cdh.setSendReq(mSendIndex.getAndIncrement());

        cmd.setByteData(real_data);
        tmpSendThread.addSendCmdIfConnect(cmd);
    }
    /**
     * Builds the answer to an incoming custom request: same outer type 0x10600, JSON body after a
     * 16-byte custom head, and a custom type of 0x2000021. It is queued on the given send
     * connection only if that connection is already connected.
     */
    public static void replayCarInfo(SendThread tmpSendThread, int sendReq) {
        CmdBaseHead cmd = new CmdBaseHead(
                0x10600, "CUSTOM_C2P_CAR_INFO_RLY");

        // 使用json作为输入输出的flat data
        JSONObject json = new JSONObject();
        try {
            json.put("speed", 100);
            json.put("gas", 0.7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = json.toString().getBytes();

        byte[] real_data = new byte[16 + bytes.length];
        System.arraycopy(
                bytes, 0, real_data, 16, bytes.length);
        CustomDataHead cdh = new CustomDataHead(real_data);

        cdh.setCmdType(0x2000021);
        cdh.setSendReq(mSendIndex.getAndIncrement());
        // Echoing the request's sendReq as responseSeq is what ties this answer to the request
        // that triggered it.
        cdh.setResponseSeq(sendReq);

        cmd.setByteData(real_data);
        tmpSendThread.addSendCmdIfConnect(cmd);
    }
    /**
     * Reads frames from the service and answers them on the same socket. Handlers come from the
     * outer mCMDProcessors, and the preset frames are reused for the handshake, heartbeat replies,
     * handler results and unsupported types.
     */
    public class ReceiveThread extends Thread {

        public CmdBaseHead mPXCAuthFail;
        public CmdBaseHead mConnectType;
        public CmdBaseHead mHeartResponse;
        public CmdBaseHead mCmdResponse;
        public Socket clientSocket;

        public AtomicBoolean mQuit = new AtomicBoolean(false);
        public CmdBaseHead mUnsupportedCmd;
        public String mHostIpAddress;
        /**
         * Only builds the preset frames here. Their streams are attached in run, so write must not
         * be called on them before the thread starts.
         */
        public ReceiveThread(Context context, Socket clientSocket) {
            super("ServerCtrlExecuteThread");
            this.clientSocket = clientSocket;
            mHostIpAddress = clientSocket.getInetAddress().getHostAddress();
            mUnsupportedCmd = new CmdBaseHead(
                    0x80000010, "unSupport");
            mPXCAuthFail = new CmdBaseHead(
                    0x80000030, "authFail");
            mConnectType = new CmdBaseHead(
                    CmdBaseHead.ECP_CONN_TYPE_P2C, "P2C");
            mHeartResponse = new CmdBaseHead(0x70000001,
                    "heardBeat");
            mCmdResponse = new CmdBaseHead();
            L.d(TestPxc.class.getSimpleName(),"ReceiveThread " + clientSocket.getLocalSocketAddress() + " connected to "
                    + clientSocket.getRemoteSocketAddress());


        }

        /**
         * Handlers can be added while the thread runs, and lookups in handleRequest take the same
         * lock.
         */
        public void registerReceiveCommand(@NonNull CmdBaseHead ch) {
            synchronized (mCMDProcessors) {
                mCMDProcessors.append(ch.getCmdType(), ch);
            }
        }


        /**
         * Closing the socket makes a blocked read fail, so the loop in run stops even when it is
         * waiting for data.
         */
        public void quit() {
            mQuit.set(true);
            if (this.clientSocket != null) {
                try {
                    this.clientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The handshake writes the P2C header and reads one reply into the same object. The read
         * loop starts only if that reply arrives with status OK. The loop ends on any read status
         * other than OK, or when handleRequest returns false. Throwables thrown while handling a
         * frame are printed and the loop goes on.
         */
        @Override
        public void run() {
            mQuit.set(false);
            try {
                InputStream bis = clientSocket.getInputStream();
                OutputStream bos = clientSocket.getOutputStream();

                mConnectType.setOutputStream(bos);
                mConnectType.setInputStream(bis);

                mConnectType.write();

                mHeartResponse.setOutputStream(bos);

                Status status;

                status = mConnectType.read();
                if (status == Status.OK) {
                    mCmdResponse.setOutputStream(bos);

                    mUnsupportedCmd.setOutputStream(bos);

                    // One frame object is reused for every incoming frame, so its payload buffer
                    // is overwritten by the next read and handlers must copy what they keep.
                    CmdBaseHead cmdBaseReqWithData = new CmdBaseHead();
                    cmdBaseReqWithData.setInputStream(bis);
                    while (!mQuit.get()) {
                        try {
                            status = cmdBaseReqWithData.read();
                            switch (status) {
                                case OK:
                                    if (!handleRequest(cmdBaseReqWithData)) {
                                        return;
                                    }
                                    break;
                                case MagicError:
                                case LengthError:
                                case ReadHeadError:
                                case ReadDataError:
                                default:
                                    L.e(TestPxc.class.getSimpleName(),"read error:" + status);
                                    return;
                                case TimeOut:
                                    L.e(TestPxc.class.getSimpleName(),"read timeout:" + status);

                                    return;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (this.clientSocket != null) {
                    try {
                        this.clientSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The 2 s pause happens only when the thread ends on its own, not after quit, and
                // the socket is already closed by then.
                if (!mQuit.get()) {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Odd command types are treated as replies and dropped with no answer. Java's % gives -1
         * for odd negatives, so those are dropped too. Returning false tells run to stop. A
         * handler throwing, or failing to send the unsupported-type frame, both return false.
         */
        public final boolean handleRequest(@NonNull CmdBaseHead cmdBaseReqWithData) throws IOException {
            // 不回应非request cmd
            if (cmdBaseReqWithData.getCmdType() % 2 != 0) {
                L.e(TestPxc.class.getSimpleName(),"ReceiveThread drop cmd 0x" +
                        Integer.toHexString(cmdBaseReqWithData.getCmdType()));
                return true;
            }
            int cmdType = cmdBaseReqWithData.getCmdType();
            switch (cmdType) {
                // ECP_CMD_TYPE_HEART_BEAT_REQ
                case 0x70000000:
                    // Heartbeat requests are answered at once with the preset reply frame and
                    // never reach the handler map.
                    mHeartResponse.write();
                    break;
                // This type is accepted and ignored, which avoids answering an unsupported-type
                // notice with another one.
                case 0x80000010:
                    break;
                default:
                    L.d(TestPxc.class.getSimpleName(),"ReceiveThread <<<<<<<< CMD:0x" + Integer.toHexString(cmdBaseReqWithData.getCmdType()));
                    int processResult = -1;
                    CmdBaseHead cmdProcessor;
                    // The lookup is done under the lock, but the handler runs outside it, so a
                    // slow handler does not block registration.
                    synchronized (mCMDProcessors) {
                        cmdProcessor = mCMDProcessors.get(
                                cmdBaseReqWithData.getCmdType());
                    }
                    if (cmdProcessor != null) {
                        try {
                            processResult = cmdProcessor.handleCmd(cmdBaseReqWithData);
                            // On success the reply type is the request type plus one, for example
                            // 0x202F0 gives 0x202F1, with an empty payload. On a nonzero result
                            // the reply is type 0x80000020 carrying the code as JSON errCode.
                            if (cmdProcessor.needReplay()) {
                                if (processResult == 0) {
                                    mCmdResponse.setCmdType(cmdProcessor.getCmdType() + 1);
                                    mCmdResponse.setByteData(null);
                                } else {
                                    mCmdResponse.setCmdType(0x80000020);
                                    JSONObject json = new JSONObject();
                                    json.put("errCode", processResult);
                                    mCmdResponse.setByteData(json.toString().getBytes());
                                }
                                mCmdResponse.write();
                            }
                        } catch (Throwable e) {
                            // The error JSON with errCode -1 and the exception message is stored
                            // in mCmdResponse, and false is returned so run stops reading on this
                            // socket.
                            e.printStackTrace();
                            JSONObject json = new JSONObject();
                            try {
                                mCmdResponse.setCmdType(0x80000020);
                                json.put("errCode", -1);
                                json.put("errMsg", e.getMessage());
                                mCmdResponse.setByteData(json.toString().getBytes());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            return false;
                        }
                    } else {
                        try {
                            // Types with no registered handler get the preset unsupported-type
                            // frame, which has no payload.
                            mUnsupportedCmd.write();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    break;
            }

            return true;
        }
    }

    /**
     * Owns one socket and a queue. Each queued frame is written and then exactly one reply frame
     * is read before the next is sent, so requests on a connection never overlap.
     */
    public class SendThread extends Thread {

        public Context mContext;
        public Socket clientSocket;
        public CmdBaseHead mHeartBeat;
        public CmdBaseHead mResponse;
        public CmdBaseHead mConnectType;

        public LinkedBlockingQueue<CmdBaseHead> mCmdQueue =
                new LinkedBlockingQueue<>();

        public AtomicBoolean mQuit = new AtomicBoolean(false);
        /**
         * Set only by the C2P handshake handler once its reply reads OK, and cleared when run
         * ends. It gates whether addSendCmdIfConnect queues anything.
         */
        public volatile boolean mIsConnectSucceed;
        public int localPort;

        /**
         * The handshake frame is queued before any other command can be, because
         * addSendCmdIfConnect refuses commands until this frame's reply has been handled.
         */
        public SendThread(Context context, Socket clientSocket) {
            this.clientSocket = clientSocket;
            mContext = context;
            localPort = clientSocket.getLocalPort();

            mHeartBeat = new CmdBaseHead(0x70000000, "heartBeat");
            // Getting a valid reply to the handshake is the only thing that marks the connection
            // usable, and the reply's contents are not checked.
            mConnectType = new CmdBaseHead(CmdBaseHead.ECP_CONN_TYPE_C2P, "C2P") {
                @Override
                public int handleCmd(CmdBaseHead req) {
                    mIsConnectSucceed =true;
                    return 0;
                }
            };

            mResponse = new CmdBaseHead();
            //这个头,必须优先走
            mCmdQueue.add(mConnectType);
        }

        /**
         * Polls the queue for up to 3 s. An empty poll queues a heartbeat, which then goes through
         * the same write-and-wait path. A reply status of ReadHeadError or TimeOut throws, so the
         * socket is closed and the connected flag cleared. Other error statuses leave the loop
         * running and skip handleCmd.
         */
        @Override
        public void run() {
            mQuit.set(false);

            OutputStream bos = null;
            InputStream bis = null;
            try {
                bos = clientSocket.getOutputStream();
                bis = clientSocket.getInputStream();

                mHeartBeat.setOutputStream(bos);
                mHeartBeat.setInputStream(bis);
                mConnectType.setOutputStream(bos);
                mConnectType.setInputStream(bis);
                mResponse.setInputStream(bis);

                L.d(TestPxc.class.getSimpleName(),"SendThread " + clientSocket.getLocalSocketAddress() +
                        " connected to "
                        + clientSocket.getRemoteSocketAddress());

                while (!mQuit.get()) {
                    Status status = null;
                    CmdBaseHead peek = null;
                    try {
                        peek = mCmdQueue.poll(3000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (peek != null) {
                        int req = peek.getCmdType();
                        switch (req) {
                            default:
                                // Streams are attached at send time, so frames built on other
                                // threads need no streams of their own.
                                peek.setInputStream(bis);
                                peek.setOutputStream(bos);
                                peek.write();

                                // The socket's 12 s read timeout bounds this wait. With no reply
                                // in that time the status is TimeOut, and the thread shuts down
                                // below.
                                status = mResponse.read();
                                if(status == Status.OK) {
                                    peek.handleCmd(mResponse);
                                }
                                break;
                        }
                    } else if (mHeartBeat != null) {
                        addSendCmdIfConnect(mHeartBeat);
                    }

                    if (status == Status.ReadHeadError || status == Status.TimeOut) {
                        throw new IOException("Status = " + status + ", need restart pxc");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mIsConnectSucceed = false;
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Closing the socket unblocks a pending reply read, and clearing the queue drops commands
         * not yet sent.
         */
        public void quit() {
            mQuit.set(true);
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mCmdQueue != null) {
                mCmdQueue.clear();
            }
        }

        /**
         * Returns false and drops the command while the handshake is unfinished or after the
         * connection has ended. Callers in this class ignore the result.
         */
        public boolean addSendCmdIfConnect(CmdBaseHead cmd) {
            if (mIsConnectSucceed) {
                mCmdQueue.add(cmd);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * One frame: the header lives in mRealByteBuffer and is accessed through the little-endian
     * view mByteBuffer at fixed offsets, and the payload is held separately. The same object is
     * used both for reading into and for writing out. Subclasses override handleCmd to react to
     * the reply or request passed in.
     */
    public static class CmdBaseHead {

        public static final int ECP_CONN_TYPE_P2C = 0x00020000;
        public static final int ECP_CONN_TYPE_C2P = 0x00010000;
        protected InputStream mInputStream;
        protected OutputStream mOutputStream;
        public byte[] mRealByteBuffer;
        public ByteBuffer mByteBuffer;
        /**
         * mByteData can be longer than the valid payload because read reuses a larger array.
         * mByteDataLength is the only reliable size.
         */
        public byte[] mByteData;
        public int mByteDataLength;
        public String mFriendlyName;

        /**
         * The header starts all zero. Header bytes 12 to 15 are never set by this class, so they
         * are written as zero unless a read filled them.
         */
        public CmdBaseHead(){
            mRealByteBuffer = new byte[HEAD_SIZE];
            mByteBuffer = ByteBuffer.wrap(mRealByteBuffer).order(ByteOrder.LITTLE_ENDIAN);

        }
        public CmdBaseHead(int cmdType, String name){
            this();
            setCmdType(cmdType);
            mFriendlyName = name;
        }
        public int getCmdType() {
            return mByteBuffer.getInt(OFFSET_CMD);
        }
        public void setCmdType(int value) {
            mByteBuffer.putInt(OFFSET_CMD, value);
        }
        public int getLength() {
            return mByteBuffer.getInt(OFFSET_LENGTH);
        }
        public void setLength(int value) {
            mByteBuffer.putInt(OFFSET_LENGTH, value);
        }
        public int getMagic() {
            return mByteBuffer.getInt(OFFSET_MAGIC);
        }

        public byte[] getByteData() {
            return mByteData;
        }

        public int getByteDataLength() {
            return mByteDataLength;
        }
        public void setInputStream(@NonNull InputStream tis) {
            mInputStream = tis;
        }

        public void setOutputStream(@NonNull OutputStream tos) {
            mOutputStream = tos;
        }

        /**
         * Reads the header, checks magic equals length XOR command, then reads length minus 16
         * payload bytes. A timeout only on the header read gives TimeOut, EOF or an I/O error
         * gives ReadHeadError, and payload failures give ReadDataError.
         */
        public Status read() {
            try {
                if (!receiveByteArray(mInputStream, HEAD_SIZE, mRealByteBuffer)) {
                    return Status.ReadHeadError;
                }
            } catch (SocketTimeoutException e) {
                return Status.TimeOut;
            } catch (IOException e) {
                e.printStackTrace();
                return Status.ReadHeadError;
            }

            if (getCmdType() != 0x70000000 &&
                    getCmdType() != 0x70000001) {
                L.d(TestPxc.class.getSimpleName(),
                        "read length:0x" + Integer.toHexString(getLength()) + ",cmd:0x" + Integer.toHexString(getCmdType())
                                + ",magic:0x" + Integer.toHexString((getMagic()))
                );
            }
            // For length 0x1A and command 0x10600 the magic must be 0x1061A. Any other value gives
            // MagicError before the length is trusted.
            if ((getLength() ^ getCmdType()) != getMagic()) {
                return Status.MagicError;
            }

            // The length counts the header, so a length below 16 is rejected. A length of exactly
            // 16 means an empty payload.
            mByteDataLength = getLength() - HEAD_SIZE;
            if (mByteDataLength < 0) {
                return Status.LengthError;
            }

            // The payload array only grows. A smaller frame reuses the old array and leaves stale
            // bytes past mByteDataLength.
            if (mByteData == null || mByteData.length < mByteDataLength) {
                mByteData = new byte[mByteDataLength];
            }

            try {
                if (!receiveByteArray(mInputStream, mByteDataLength, mByteData)) {
                    return Status.ReadDataError;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return Status.ReadDataError;
            }

            return Status.OK;
        }

        /**
         * Derives length and magic from the current payload and command type before writing, so
         * callers only set the type and data. A 10-byte payload on command 0x10600 writes length
         * 26 and magic 0x1061A, followed by the payload.
         */
        public void write() throws IOException {
            if (mByteData != null && mByteDataLength > 0) {
                setLength(mByteDataLength + HEAD_SIZE);
            } else {
                setLength(HEAD_SIZE);
            }

            mByteBuffer.putInt(OFFSET_MAGIC, getLength() ^ getCmdType());
            mOutputStream.write(mRealByteBuffer);
            if (mByteData != null && mByteData.length > 0) {
                mOutputStream.write(mByteData, 0, mByteDataLength);
            }
            if (getCmdType() != 0x70000000 &&
                    getCmdType() != 0x70000001) {
                L.d(TestPxc.class.getSimpleName(),
                        "write: cmd:0x" + Integer.toHexString(getCmdType())
                                + " length:0x" + Integer.toHexString(getLength())
                );
            }
            mOutputStream.flush();
        }
        public void setByteData(byte[] data) {
            mByteData = data;
            if (mByteData != null) {
                mByteDataLength = mByteData.length;
            } else {
                mByteDataLength = 0;
            }
        }

        public void setByteData(byte[] data, int dataLength) {
            mByteData = data;
            mByteDataLength = dataLength;
        }

        /**
         * Fills b from offset 0 up to length, reading at most 8192 bytes per call. For example,
         * 20000 bytes take at least three reads. A read returning -1 or 0 gives false with partial
         * data left in b. A length of 0 returns true without reading.
         */
        public static boolean receiveByteArray(
                InputStream is, int length, byte[] b) throws IOException {
            int offset = 0, readed;
            while (offset < length) {
                int rem = length - offset;
                if (rem > 8192) {
                    rem = 8192;
                }
                readed = is.read(b, offset, rem);
                if (readed <= 0) {
                    L.e(TestPxc.class.getSimpleName(),"readed:" + readed);
                    return false;
                }
                offset += readed;
            }
            return true;
        }

        /**
         * Copies the header and, if non-empty, a trimmed copy of the payload. With an empty
         * payload the target keeps whatever payload it already had.
         */
        public void cloneTo(@NonNull CmdBaseHead into) {
            System.arraycopy(mRealByteBuffer, 0, into.mRealByteBuffer, 0, HEAD_SIZE);
            if (getByteDataLength() > 0) {
                into.setByteData(Arrays.copyOf(mByteData, getByteDataLength()));
            }
        }
        /**
         * Header layout: command at byte 0, total length at 4, magic at 8, and 16 bytes in all.
         */
        public final static int OFFSET_CMD = 0;
        public final static int OFFSET_LENGTH = 4;
        public final static int OFFSET_MAGIC = 8;
        public final static int HEAD_SIZE = 16;

        /**
         * 判断处理该命令后是否需要回复结果
         */
        public final boolean needReplay() {
            // Returns false for the four listed types and for any type whose top byte is 0x60. For
            // example, 0x60000004 & 0xff000000 equals 0x60000000, so handling it sends no reply.
            int cmdType = getCmdType();
            return cmdType != 0x40010 &&
                    cmdType != 0x30030 &&
                    cmdType != 0x30020 &&
                    cmdType != 0x30040 &&
                    (cmdType & 0xff000000) != 0x60000000;
        }

        @Override
        public String toString() {
            // Labels the frame with its name, or the default Object string if no name is set,
            // followed by the command type in hex.
            if (mFriendlyName == null || mFriendlyName.length() == 0) {
                return  super.toString() + "  0x" + Integer.toHexString(getCmdType());
            } else{
                return  mFriendlyName + "  0x" + Integer.toHexString(getCmdType());
            }
        }

        /**
         * The default does nothing and reports success. Return 0 for success, since handleRequest
         * turns any other value into an errCode reply when a reply is needed.
         */
        public int handleCmd(CmdBaseHead response) {
            return 0;
        }
    }
}
