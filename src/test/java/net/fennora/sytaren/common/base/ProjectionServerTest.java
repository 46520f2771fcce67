package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.fennora.sytaren.test.TestMediaProjectService;
import net.fennora.sytaren.utils.MirrorCoverImageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Projection server: ctrl 10921 and data 10920 on loopback, driven by the project's own fake
 * head unit (TestMediaProjectService). It sends the capture config (16), asks to start data
 * (112), and once answered 113 opens the main screen's data session (display 0: the server takes
 * data sessions only once display 0 is configured), asking for frames by credits (114). Robolectric's
 * virtual display composes nothing, so the frame is the mirror-failure cover, converted by the
 * libjadbd stand-in (stubs/native) and encoded by Robolectric's codec.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionServerTest {

    TestMediaProjectService car;

    @After
    public void tearDown() {
        if (car != null) {
            car.mQuit.set(true);
        }
        MediaProjectService.getInstance().releaseSocket();
    }

    /** The phone's hardware H.264 encoder, as Robolectric plays it: output is the input copied. */
    static void addPhoneAvcEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2, 1920 * 1080 * 3 / 2,
                (in, out) -> out.put(in)));
    }

    @Test
    public void carConfiguresStartsDataAndIsAnsweredPerCredit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        addPhoneAvcEncoder();
        assertTrue(MediaProjectService.getInstance().startListener(false));
        car = new TestMediaProjectService(app);
        Thread session = new Thread(() -> car.startMediaProjectConnection((byte) 0, (byte) 1, (short) 800, (short) 480));
        session.start();

        // The data session opens only after the server answered 113, and each answered credit (114)
        // adds the frame length the server announced; the cover goes out once the frame size is set.
        long end = System.currentTimeMillis() + 15000;
        while (car.mReceiveDataLengthMap.get(0) == null || car.mReceiveDataLengthMap.get(0) == 0L) {
            assertTrue("no frame for a credit", System.currentTimeMillis() < end);
            if (MediaProjectService.getInstance().getBitmapWidth(0) > 0 && !MirrorCoverImageManager.getInstance().isShowing()) {
                MirrorCoverImageManager.getInstance().startMirrorFail();
            }
            Thread.sleep(50);
        }
    }
}
