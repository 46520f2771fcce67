package net.fennora.sytaren.sdk_communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_APPSTATUS_BACKGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import standin.carlink.HeadUnit;

/** The PXC frame both ends share: 16-byte little-endian head (cmd, length, cmd ^ length) and body. */
@RunWith(RobolectricTestRunner.class)
public class CmdBaseHeadTest {

    @Test
    public void phoneCommandIsParsedByTheHeadUnitAndCarFrameByThePhone() throws Exception {
        ECP_P2C_AUDIO_STOP stop = new ECP_P2C_AUDIO_STOP(RuntimeEnvironment.getApplication());
        stop.setAudioType(ECP_AUDIO_TYPE.convert(2));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        stop.sendCmd(wire);
        HeadUnit.Frame frame = HeadUnit.readFrame(new ByteArrayInputStream(wire.toByteArray()));
        assertEquals(ECP_P2C_AUDIO_STOP.CMD, frame.cmd);
        assertEquals(2, new JSONObject(frame.text()).getInt("type"));

        ByteArrayOutputStream car = new ByteArrayOutputStream();
        HeadUnit.writeFrame(car, 0x10030, "{\"pageId\":3}".getBytes(StandardCharsets.UTF_8));
        CmdBaseHead head = new CmdBaseHead();
        head.setInputStream(new ByteArrayInputStream(car.toByteArray()));
        assertEquals(Status.OK, head.read());
        assertEquals(0x10030, head.getCmdType());
        assertArrayEquals("{\"pageId\":3}".getBytes(StandardCharsets.UTF_8),
                java.util.Arrays.copyOf(head.getByteData(), head.getByteDataLength()));
    }

    @Test
    public void aForcedLandscapeIsSentInLandscapeOrder() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new ECP_P2C_APPSTATUS_BACKGROUND(RuntimeEnvironment.getApplication(), false, false, null, Surface.ROTATION_270).sendCmd(wire);
        JSONObject json = new JSONObject(HeadUnit.readFrame(new ByteArrayInputStream(wire.toByteArray())).text());
        assertEquals(Surface.ROTATION_270, json.getInt("displayRotation"));
        assertTrue(json.toString(), json.getInt("width") > json.getInt("height"));
    }

    @Test
    public void badHeadsAreRefused() {
        assertEquals(Status.MagicError, read(0x10010, 16, 0x10010 ^ 17));
        assertEquals(Status.LengthError, read(0x10010, 8, 0x10010 ^ 8));
        assertEquals(Status.ReadDataError, read(0x10010, 40, 0x10010 ^ 40));
        assertEquals(Status.ReadHeadError, readBytes(new byte[7]));
    }

    @Test
    public void audioStreamsAreSentWithoutWaitingForAReply() {
        ECP_P2C_AUDIO_TTS_DATA tts = new ECP_P2C_AUDIO_TTS_DATA(RuntimeEnvironment.getApplication());
        assertEquals(SendCmdProcessor.ResponseExecute.None, tts.getResponseProcessType());
        ECP_P2C_AUDIO_STOP stop = new ECP_P2C_AUDIO_STOP(RuntimeEnvironment.getApplication());
        assertEquals(SendCmdProcessor.ResponseExecute.SyncExecute, stop.getResponseProcessType());
    }

    private static Status read(int cmd, int length, int magic) {
        ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(cmd).putInt(length).putInt(magic).putInt(0);
        return readBytes(head.array());
    }

    private static Status readBytes(byte[] bytes) {
        CmdBaseHead head = new CmdBaseHead();
        head.setInputStream(new ByteArrayInputStream(bytes));
        return head.read();
    }
}
