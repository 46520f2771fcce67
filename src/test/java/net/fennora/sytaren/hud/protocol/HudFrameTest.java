package net.fennora.sytaren.hud.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;

import net.fennora.sytaren.hud.protocol.bean.NaviInfo;
import net.fennora.sytaren.hud.protocol.bean.WeatherInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** HUD frames: 0x24, command, length, payload, XOR check, 0x0A; sent in MTU chunks and read back whole. */
@RunWith(RobolectricTestRunner.class)
public class HudFrameTest {
    private DataManager receiver;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        receiver = new DataManager(characteristic);
        receiver.setCallback((c, cmd, data) -> received.add(cmd + ":" + Arrays.toString(data)));
    }

    @After
    public void tearDown() {
        receiver.release();
    }

    private void feed(byte[] chunk) {
        receiver.onReceive(chunk);
        shadowOf(receiver.mHandleThread.getLooper()).idle();
    }

    @Test
    public void weatherFrameCrossesInMtuChunksAndIsReadBackWhole() {
        Command command = CommandParser.createWeatherInfoCommand(new WeatherInfo("Reykjavik Old Harbour", 3, 2, 1, 21, 60));
        byte[] frame = command.getData();
        assertEquals(0x24, frame[0]);
        assertEquals(0x0A, frame[frame.length - 1]);
        assertEquals(frame.length - 1, frame[2] & 0xFF);

        List<byte[]> chunks = receiver.getPacketList(command, 1);
        assertTrue(chunks.size() > 1);
        for (byte[] chunk : chunks) {
            assertTrue(chunk.length <= 20);
            feed(chunk);
        }
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 2);
        assertEquals(Arrays.asList(command.getCommandType() + ":" + Arrays.toString(payload)), received);
    }

    @Test
    public void emptyPayloadFrameAndBadChecksum() {
        assertArrayEquals(new byte[]{0x24, 0x01, 0x04, 0x21, 0x0A}, Command.createCommand((byte) 1, new byte[0]).getData());

        byte[] frame = Command.createCommand((byte) 7, new byte[]{5, 6}).getData();
        frame[frame.length - 2] ^= 0x55;
        feed(frame);
        assertTrue(received.isEmpty());
    }

    @Test
    public void arrivalNavigationFrameAndHandShakeMtuKeepTheirFields() {
        // at arrival the time text is "0": it still fills its 19 bytes, so minutes and destination follow it
        NaviInfo navi = new NaviInfo();
        navi.setRoadName("Main Road");
        navi.setNaviDestination("Station");
        byte[] frame = CommandParser.createNaviInfoCommand(navi, true, true).getData();
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 2);
        int time = 7 + "Main Road".length() + 8;
        assertEquals('0', payload[time]);
        assertEquals(7, payload[time + 21]);
        assertEquals("Station", new String(payload, time + 22, 7, StandardCharsets.UTF_8));

        // the outer handshake's MTU (500) follows a config text
        byte[] handShake = new byte[166];
        byte[] config = "CFG-XL".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(config, 0, handShake, 140, config.length);
        handShake[164] = (byte) 0xF4;
        handShake[165] = 0x01;
        assertEquals(500, CommandReceiveParser.parseHandShakeOuter(handShake).getMtu());
    }
}
