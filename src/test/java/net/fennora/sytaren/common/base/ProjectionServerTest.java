package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.fennora.sytaren.test.TestMediaProjectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Projection server: ctrl 10921 and data 10920 on loopback, driven by the project's own fake
 * head unit (TestMediaProjectService). It sends the capture config (16), asks to start data
 * (112), and once answered 113 opens the data session, asking for frames by credits (114).
 * Waits in src/test/pending until MediaProjectService and the PXC core build.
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

    @Test
    public void carConfiguresStartsDataAndIsAnsweredPerCredit() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(MediaProjectService.getInstance().startListener(false));
        car = new TestMediaProjectService(app);
        Thread session = new Thread(() -> car.startMediaProjectConnection((byte) 1, (byte) 1, (short) 800, (short) 480));
        session.start();

        // The data session opens only after the server answered 113: its counter then exists, and
        // each answered credit (114) adds the frame length the server announced.
        long end = System.currentTimeMillis() + 15000;
        while (car.mReceiveDataLengthMap.get(1) == null || car.mReceiveDataLengthMap.get(1) == 0L) {
            assertTrue("no frame for a credit", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
