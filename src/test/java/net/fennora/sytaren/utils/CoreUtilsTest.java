package net.fennora.sytaren.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.eventbus.EventCover;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private Boolean drivingSeen;

    @Subscribe
    public void onEvent(EventCover cover) {
        drivingSeen = DrivingModeUtils.isDrivingMode(MainApplication.getInstance());
    }

    @Test
    public void drivingEventSubscribersReadTheNewMode() {
        EventBus.getDefault().register(this);
        try {
            DrivingModeUtils.setDrivingMode(MainApplication.getInstance(), true);
            assertEquals(Boolean.TRUE, drivingSeen);
            DrivingModeUtils.setDrivingMode(MainApplication.getInstance(), false);
            assertEquals(Boolean.FALSE, drivingSeen);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void carProtocolNumbersAreLittleEndian() {
        byte[] buf = ByteUtils.getIntBytes(new byte[4], 0x0107C0);
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x07, 0x01, 0x00}, buf);
        assertEquals(0x0107C0, ByteUtils.getInt(buf));
        assertEquals(-2, ByteUtils.getInt(ByteUtils.getIntBytes(new byte[4], -2)));
        assertEquals("C00701", ByteUtils.bytesToHexString(new byte[]{(byte) 0xC0, 0x07, 0x01}));
    }

    @Test
    public void storedJsonThatIsEmptyOrBrokenReadsAsNothing() {
        assertNull(GsonUtils.fromJson("", Object.class));
        assertNull(GsonUtils.fromJson("{broken", Object.class));
        assertTrue(GsonUtils.parseArray("", String.class).isEmpty());
        assertEquals(2, GsonUtils.parseArray("[\"a\",\"b\"]", String.class).size());
    }

    @Test
    public void encoderIsResetOnlyForASpsLevelAboveWhatCarsDecode() {
        byte[] level40 = {0, 0, 0, 1, 0x67, 0x42, (byte) 0x80, 40, 0, 0, 0, 1, 0x68};
        byte[] level51 = {0, 0, 0, 1, 0x67, 0x64, 0x00, 51, 0, 0, 0, 1, 0x68};
        assertFalse(HardCodecUtil.isNeedResetCodec(level40));
        assertTrue(HardCodecUtil.isNeedResetCodec(level51));
        assertEquals(android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41,
                HardCodecUtil.getCodecParams().get(android.media.MediaFormat.KEY_LEVEL));
    }

    @Test
    public void panicLogIsKeptUntilDeleted() {
        L.init(MainApplication.getInstance());
        L.deletePanicLog();
        L.panic("Pxc", new IllegalStateException("socket closed"), "read error");
        String log = L.readPanicLog();
        assertTrue(log.contains("read error"));
        assertTrue(log.contains("socket closed"));
        L.deletePanicLog();
        assertEquals("", L.readPanicLog());
    }

    @Test
    public void musicBackFromAnotherPlayerIsLocalAgain() {
        MediaSourceHelper helper = MediaSourceHelper.getInstance();
        helper.sourceChanged("local");
        helper.sourceChanged("com.other.player");
        assertTrue(helper.isVMMediaSource());
        helper.sourceChanged("local");
        assertFalse(helper.isVMMediaSource());
    }
}
