/*
 * Runs a loopback projection test in which each display opens a control session on port 10921,
 * sends its capture settings and answers the server's commands. One reply starts a second
 * connection on port 10920 that reads length-prefixed frames, throws the payloads away and adds
 * their lengths to a per-display total. A global quit flag, per-display quit flags, byte totals
 * and the control socket map are all keyed by display id and shared across the session, data and
 * orchestrating threads. testMutliProjectConnection uses the totals to decide when to stop and
 * restart displays, and sendKey injects key presses through a registered control session.
 */
package net.fennora.sytaren.test;

import android.content.Context;
import android.view.MotionEvent;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.sdk_communication.NetSocket;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.ByteUtils;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.RSAUtil;

public class TestMediaProjectService {
    public final Context mContext;
    /**
     * Stops every session loop, data loop and wait loop at their next check; set only near the end
     * of the test run.
     */
    public final AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Replaced with a fresh flag each time a session for that display starts; setting it ends that
     * display's session and data loops at their next check.
     */
    public final ConcurrentHashMap<Integer, AtomicBoolean> mQuitDefaultConnectMap = new ConcurrentHashMap<>();
    /**
     * Running sum of announced frame lengths per display, reset to 0 whenever a session for that
     * display starts.
     */
    public final ConcurrentHashMap<Integer, Long> mReceiveDataLengthMap = new ConcurrentHashMap<>();
    /** The control session of each display, while it lasts. */
    public final java.util.Map<Integer, AbstractSocket> mCtrlSocketMap = new java.util.concurrent.ConcurrentHashMap<>();

    public TestMediaProjectService(Context context) {
        mContext = context;
    }

    public void testMutliProjectConnection(){
        TestPxc pxc = new TestPxc(mContext);
        pxc.startPxcClientConnect();

        new Thread(){
            @Override
            public void run() {

                startMediaProjectConnection((byte) 1, (byte) 0, (short) 1024, (short) 600);

            }
        }.start();
        new Thread(){
            @Override
            public void run() {

                startMediaProjectConnection((byte) 2, (byte) 0, (short) 800, (short) 480);
            }
        }.start();
        // Displays 1 and 2 start together; display 3 starts about a second later.
        TestPxc.safeSleep1s();
        new Thread(){
            @Override
            public void run() {

                startMediaProjectConnection((byte) 3, (byte) 1, (short) 1080, (short) 720);
            }
        }.start();
        //wait finishRx
        while (!mQuit.get()){
            TestPxc.safeSleep1s();
            // getOrDefault covers the case where display 3's thread has not yet created its entry.
            // With frames of 40000 bytes, the third frame brings the total to 120000 and crosses
            // the threshold.
            if(mReceiveDataLengthMap.getOrDefault(3, 0L)>100000){
                mQuitDefaultConnectMap.get(3).set(true);
                break;
            }
        }
        //display 3
        mReceiveDataLengthMap.put(3, 0L);
        TestPxc.safeSleep1s();
        TestPxc.safeSleep1s();
        TestPxc.safeSleep1s();
        new Thread(){
            @Override
            public void run() {
                // Reopens display 3 with the same video type but a 1024x600 view.
                startMediaProjectConnection((byte) 3, (byte) 1, (short) 1024, (short) 600);
            }
        }.start();
        //display 1
        while (!mQuit.get()){
            TestPxc.safeSleep1s();
            if(mReceiveDataLengthMap.getOrDefault(1, 0L)>10000){
                mQuitDefaultConnectMap.get(1).set(true);
                break;
            }
        }
        TestPxc.safeSleep1s();
        TestPxc.safeSleep1s();
        mReceiveDataLengthMap.get(3).longValue();
        TestPxc.safeSleep1s();
        TestPxc.safeSleep1s();
        // Stops all remaining loops, then releases the service and restarts its listener after a
        // short pause.
        mQuit.set(true);
        PXCService.getInstance(mContext).release();
        TestPxc.safeSleep1s();
        TestPxc.safeSleep1s();
        PXCService.getInstance(mContext).startListener(false);

    }
    /**
     * Blocks the calling thread for the whole session, which ends on quit, a failed read, an
     * unknown command or an exception.
     */
    public final void startMediaProjectConnection(byte displayId, byte videoType, short viewWidth, short viewHeight){
        mReceiveDataLengthMap.put((int) displayId, 0L);
        final AtomicBoolean quitFlag = new AtomicBoolean(false);
        mQuitDefaultConnectMap.put((int) displayId, quitFlag);
        Socket socket = new Socket();
        try {
            // 设置超时12s
            socket.setSoTimeout(12000);
            socket.setTcpNoDelay(true);
            // Gives up if the connection is not made within 6 seconds.
            socket.connect(new InetSocketAddress("127.0.0.1", 10921), 6000);
            byte[] securityCode=RSAUtil.encryptHUID(mContext, "testonly").getBytes(StandardCharsets.UTF_8);
            ClientVerify.setCarUUID("testonly");
            // The fixed fields written below add up to 32 bytes and must match
            // Protocol.ReqConfigCapture.size() so that the security code fills the rest of the
            // buffer.
            ByteBuffer buffer = ByteBuffer.wrap(new byte[Protocol.ReqConfigCapture.size() + securityCode.length]);
            // All multi-byte fields are written little-endian.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Three zero bytes that pad the record after the video type.
            byte[] lags = new byte[3];
            // 视图宽高
            buffer.putShort(viewWidth);
            buffer.putShort(viewHeight);
            // DPI
            buffer.putInt(0);
            buffer.putInt(0x02);//BYTE_ORDER
            buffer.putInt(2);//FLAG
            buffer.putShort((short)0);//BIT_RATE
            buffer.putShort((short)0);//FRAME_RATE
            buffer.putInt(0);//IFRAME_INTERVAL
            buffer.put((byte)0);//Profile
            buffer.put((byte)0);//level
            buffer.put((byte)0);
            buffer.put(displayId);
            buffer.put(videoType);
            buffer.put(lags);
            buffer.put(securityCode);
            AbstractSocket rxSocket = new NetSocket(socket);
            // Registered before the config is sent so that sendKey can reach the session; the
            // finally block removes it.
            mCtrlSocketMap.put((int) displayId, rxSocket);
            rxSocket.sendData("TestMediaPeojrctService", (short) 16, buffer.array());

            Protocol.ReqBase recv = new Protocol.ReqBase();
            int base_size = Protocol.ReqBase.size();
            byte[] recv_base = recv.toByteArray();
            byte[] pack_content_recv = null;
            while (!mQuit.get()&& !quitFlag.get()) {
                // Any nonzero result from receiveData ends the session.
                if (rxSocket.receiveData(recv_base, 0, base_size) != 0) {
                    break;
                }
                short pack_len = recv.getCmdLength();
                if (pack_len > 0) {
                    // The payload buffer grows only when a longer payload arrives and is otherwise
                    // reused; its contents are not read afterwards.
                    if ((null == pack_content_recv) || (pack_content_recv.length < pack_len))//lack of space
                        pack_content_recv = new byte[(int) pack_len];
                    rxSocket.receiveData(pack_content_recv, 0, pack_len);
                }
                switch (recv.getCmdType()) {
                    case 17:
                        // Locking on the socket keeps these replies from interleaving with the key
                        // frames sent by sendKey on another thread.
                        synchronized (rxSocket) {
                            rxSocket.sendData("TestMediaPeojrctService", (short) 112, null);
                        }
                        break;
                    // Each 113 reply starts another data thread, then the request command 64 is
                    // sent.
                    case 113:
                        startDataThread(displayId);
                        synchronized (rxSocket) {
                            rxSocket.sendData("TestMediaPeojrctService", (short) 64, null);
                        }
                        break;
                    // After reply 65 the session waits one second and sends 64 again.
                    case 65:
                        //ignore...
                        Thread.sleep(1000L);
                        synchronized (rxSocket) {
                            rxSocket.sendData("TestMediaPeojrctService", (short) 64, null);
                        }
                        break;
                    default:
                        // any other response ends the session
                        return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, so sendKey returns false once the session is gone.
            mCtrlSocketMap.remove((int) displayId);
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Presses and releases one of the car's keys (Protocol.KEYCODE_*) as a screen event (32) on the display's control session. */
    public final boolean sendKey(byte displayId, short keyCode) {
        // A null entry means no session is open for this display.
        AbstractSocket rxSocket = mCtrlSocketMap.get((int) displayId);
        if (rxSocket == null) {
            return false;
        }
        Protocol.ReqScreenEvent event = new Protocol.ReqScreenEvent();
        event.keyValue = keyCode;
        synchronized (rxSocket) {
            event.eventType = (short) MotionEvent.ACTION_DOWN;
            // Holding the lock keeps the down and up frames adjacent. The up frame is sent only if
            // the down frame succeeded, and true means both were sent.
            boolean sent = rxSocket.sendData("TestMediaPeojrctService", (short) 32, event.toByteArray());
            event.eventType = (short) MotionEvent.ACTION_UP;
            return sent && rxSocket.sendData("TestMediaPeojrctService", (short) 32, event.toByteArray());
        }
    }

    /**
     * Returns at once; the spawned thread ends when receiveVideoData returns.
     */
    public final void startDataThread(byte displayId) {
        new Thread("receiveVideo") {
            @Override
            public void run() {
                receiveVideoData(displayId);
                L.e("TestMediaPeojrctService", displayId + " displayId dataThread exit ");

            }
        }.start();
    }

    public final void receiveVideoData(byte displayId) {
        Socket dataSocket = new Socket();
        // The flag is read once. If the display's session is restarted later, this thread keeps
        // watching the old flag.
        final AtomicBoolean quitFlag = mQuitDefaultConnectMap.get((int) displayId);
        try {
            byte[] contentBytes = null;
            // Display 0 sends an empty request, and any other display sends its id as a single
            // byte.
            if (displayId != 0) {
                contentBytes = new byte[1];
                contentBytes[0] = displayId;
            }
            dataSocket.setSoTimeout(12000);
            dataSocket.setTcpNoDelay(true);
            dataSocket.connect(new InetSocketAddress("127.0.0.1", 10920), 6000);

            AbstractSocket dataRxSocket = new NetSocket(dataSocket);
            // Command 114 asks for a frame and is sent again after each frame is consumed.
            dataRxSocket.sendData("TestMediaPeojrctService", (short) 114, contentBytes);
            byte[] recv_package_size = new byte[4];
            while (!mQuit.get() && !quitFlag.get()) {
                if (dataRxSocket.receiveData(recv_package_size, 0, 4) != 0) {
                    break;
                }
                // Each frame begins with a 4-byte length header.
                int data_length = ByteUtils.getInt(recv_package_size);
                L.v("TestMediaPeojrctService", displayId + " receive " + data_length);
                // The total grows by the announced length before the payload is discarded, so
                // thresholds can be crossed during a long frame.
                mReceiveDataLengthMap.put((int) displayId, mReceiveDataLengthMap.get((int) displayId)+data_length);
                long skipped_data_len = 0L;
                // discard the frame payload
                while (data_length > 0) {
                    // skip may consume less than asked. For example, with 5000 bytes pending, a
                    // skip of 3000 leaves 2000 for the next pass.
                    skipped_data_len = dataSocket.getInputStream().skip((long) data_length);
                    // If skip makes no progress, one byte is read instead: -1 means the stream
                    // ended, otherwise that byte counts as skipped.
                    if (skipped_data_len <= 0) {
                        if (dataSocket.getInputStream().read() < 0) {
                            throw new EOFException();
                        }
                        skipped_data_len = 1;
                    }
                    data_length -= skipped_data_len;
                }

                dataRxSocket.sendData("TestMediaPeojrctService", (short) 114, contentBytes);
                // Waits 100 ms before reading the next frame header.
                Thread.sleep(100L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                dataSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
