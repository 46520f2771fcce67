package net.fennora.sytaren.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/** Microphone data for the car goes to local UDP 10925 as a length packet, then the data. */
@RunWith(RobolectricTestRunner.class)
public class MICDataServiceTest {

    @Test
    public void queuedAudioIsSentAsLengthThenData() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(10925, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            MICDataService service = new MICDataService();
            byte[] audio = new byte[320];
            audio[0] = 7;
            service.mCmdQueue.put(audio);

            DatagramPacket size = new DatagramPacket(new byte[4], 4);
            receiver.receive(size);
            assertEquals(320, ByteBuffer.wrap(size.getData()).getInt());
            DatagramPacket data = new DatagramPacket(new byte[1024], 1024);
            receiver.receive(data);
            assertEquals(320, data.getLength());
            assertArrayEquals(audio, java.util.Arrays.copyOf(data.getData(), data.getLength()));
            service.mQuit.set(true);
        }
    }
}
