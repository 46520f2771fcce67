/*
 * Sends queued byte arrays over UDP to a fixed local port on a background thread. The constructor
 * starts the thread at once. The thread takes arrays from mCmdQueue and sends each as two
 * datagrams: a 4-byte length, then the bytes. Setting mQuit ends the loop within about a second.
 */
package net.fennora.sytaren.sdk;

import androidx.annotation.NonNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.utils.L;

public class MICDataService {
    public static final String TAG = MICDataService.class.getSimpleName();
    /**
     * Checked by the send loop before each poll; once it is true the loop exits and the socket is
     * closed.
     */
    public AtomicBoolean mQuit = new AtomicBoolean(false);

    @NonNull
    public final ByteBuffer mSizeBuffer = ByteBuffer.allocate(4);
    public final LinkedBlockingQueue<byte[]> mCmdQueue = new LinkedBlockingQueue<byte[]>();

    public MICDataService(){
        SendThread sendThread = new SendThread();
        sendThread.start();
    }

    public class SendThread extends Thread{
        public DatagramSocket datagramSocket;

        /**
         * If the socket cannot be created, the error is printed and datagramSocket stays null, so
         * run returns immediately.
         */
        private SendThread() {
            try {
                datagramSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            if(datagramSocket == null) {
                L.w(TAG, "datagramSocket is null");
                return;
            }

            while (!mQuit.get()) {
                try {
                    // The one-second timeout keeps the loop from blocking forever and lets it see
                    // mQuit even when nothing is queued.
                    byte[] data = mCmdQueue.poll(1, TimeUnit.SECONDS);
                    if (data == null) {
                        continue;
                    }
                    sendData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            datagramSocket.close();
        }

        // Sends the length as a 4-byte packet, then the data itself, to the local port.
        public final void sendData(@NonNull byte[] audioData) throws Exception {
            // clear resets the position to 0 so that putInt writes at the start. ByteBuffer is
            // big-endian by default, so a 640-byte array produces the prefix 00 00 02 80.
            mSizeBuffer.clear();
            mSizeBuffer.putInt(audioData.length);
            DatagramPacket sizePacket = new DatagramPacket(mSizeBuffer.array(), mSizeBuffer.capacity(), InetAddress.getByName("127.0.0.1"), 10925);
            datagramSocket.send(sizePacket);

            DatagramPacket dataPacket = new DatagramPacket(audioData, audioData.length, InetAddress.getByName("127.0.0.1"), 10925);
            datagramSocket.send(dataPacket);

        }
    }
}
