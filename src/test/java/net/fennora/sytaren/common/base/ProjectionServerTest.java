package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.sdk_communication.NetSocket;
import net.fennora.sytaren.utils.Protocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Projection server: ctrl 10921 and data 10920 on loopback, driven by the project's own fake
 * head unit (TestMediaProjectService). It sends the capture config (16), asks to start data
 * (112), and once answered 113 opens the main screen's data session (display 0: the server takes
 * data sessions only once display 0 is configured), asking for frames by credits (114).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionServerTest {

    @After
    public void tearDown() throws InterruptedException {
        ProjectionJobs.carLeaves();
    }

    @Test
    public void carConfiguresStartsDataAndIsAnsweredPerCredit() throws Exception {
        long bytes = ProjectionJobs.frames(ProjectionJobs.project(RuntimeEnvironment.getApplication()));
        assertTrue("no frame for a credit", bytes > 0);
    }

    @Test
    public void carWithoutAPhysicalWidthGetsTheNormalMapLayout() {
        String config = "{\"viewAreaConfig\":{\"viewAreas\":[{\"width\":1920,\"height\":720,"
                + "\"safeArea\":{\"width\":400,\"height\":300}}]},\"screenPhysicsSize\":{\"physHeight\":\"7\"}}";
        Protocol.ViewAreaConfig area = new Protocol.ReqConfigCaptureExtend(config.getBytes()).getViewAreaConfig();
        // normal layout: the crossing box is 40% of the safe area's height
        assertEquals(120, area.getCommonHudHeight());
    }

    @Test
    public void jpegFramesWithRowPaddingReuseOnePooledBitmap() {
        MediaProjectServiceDoubleImageCacher cacher = new MediaProjectServiceDoubleImageCacher(MediaProjectService.getInstance(), 0);
        // a 30x18 frame whose rows carry 2 pixels (8 bytes) of padding, three times
        for (int i = 0; i < 3; i++) {
            cacher.processJpeg(null, ByteBuffer.allocate(32 * 18 * 4), 32 * 18 * 4, 30, 18, 8, 4);
        }
        long padded = 0;
        for (Bitmap bitmap : MediaBitmapCache._mBitMapCaches.keySet()) {
            padded += bitmap.getWidth() == 32 && bitmap.getHeight() == 18 ? 1 : 0;
        }
        assertEquals(1, padded);
    }

    @Test
    public void mcuTempThreadQuitsOnItsSixthIdleSecond() throws Exception {
        try (ServerSocket mcu = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket phone = new Socket(InetAddress.getLoopbackAddress(), mcu.getLocalPort())) {
            MCUMediaProjectServerDataTempThread thread = new MCUMediaProjectServerDataTempThread(new NetSocket(phone));
            HandlerThread idle = new HandlerThread("mcu-idle");
            idle.start();
            MCUMediaProjectServerDataTempThread.MyHandler handler = new MCUMediaProjectServerDataTempThread.MyHandler(thread, idle.getLooper());
            thread.mHandler = handler;
            handler.count = 5;
            handler.handleMessage(handler.obtainMessage(1));
            assertTrue("the idle timeout left the thread running", thread.isQuit());
        }
    }
}
