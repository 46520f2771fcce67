package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.eventbus.EventCover;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.layer.BrowseLayer;
import net.fennora.sytaren.layer.DrivingCoverLayer;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.test.TestMediaProjectService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.carlink.HeadUnit;

/**
 * The car screen: when the car (the project's own fake head unit, TestMediaProjectService)
 * configures the projection and starts data, the presentation display is attached and the car's
 * window (MirrorPresentation) shows the car root on it; the car's page commands then open their
 * pages there.
 */
@RunWith(RobolectricTestRunner.class)
public class CarScreenTest {

    TestMediaProjectService car;

    @After
    public void tearDown() throws InterruptedException {
        carLeaves();
        MediaProjectService.getInstance().setMediaProjectListener(null);
    }

    /** The car closes the projection; true once its window and root are gone. */
    private boolean carLeaves() throws InterruptedException {
        if (car != null) {
            car.mQuit.set(true);
        }
        MediaProjectService.getInstance().releaseSocket();
        long end = System.currentTimeMillis() + 5000;
        while (ActivityBridge.getImpl().getPresentation() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ActivityBridge.getImpl().getPresentation() == null
                && VirtualScreenRootManager.get().getVirtualScreenRootView(0) == null;
    }

    interface Listen {
        boolean start();
    }

    /** Ports are shared with the other tests: a listener that just closed frees them later. */
    static void waitForPort(Listen listen) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!listen.start()) {
            assertTrue("port busy", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The phone's hardware H.264 encoder, as Robolectric plays it: output is the input copied. */
    static void addPhoneAvcEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 800, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(800 * 480 * 3 / 2, 800 * 480 * 3 / 2,
                (in, out) -> out.put(in)));
    }

    private VirtualScreenRootView connectCar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // what the phone home does when it starts (HomeBaseActivity, through EcSdkManager)
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        addPhoneAvcEncoder();
        // the listener of a car that just left closes its ports in the background
        waitForPort(() -> MediaProjectService.getInstance().startListener(false));
        long end = System.currentTimeMillis() + 15000;
        car = new TestMediaProjectService(app);
        new Thread(() -> car.startMediaProjectConnection((byte) 0, (byte) 1, (short) 800, (short) 480)).start();
        VirtualScreenRootView root;
        while ((root = VirtualScreenRootManager.get().getVirtualScreenRootView(0)) == null) {
            assertTrue("no car screen", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return root;
    }

    @Test
    public void theCarsProjectionShowsTheCarRootAndItsPageCommandsOpenPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the car link, with the program's callback (EcManager.init registers it)
        PXCService pxc = PXCService.getInstance(app);
        pxc.setPxcCallback(EcManager.getManager());
        waitForPort(() -> pxc.startListener(true));
        HeadUnit headUnit = new HeadUnit("127.0.0.1", 10922);
        try {
            headUnit.connect();
            VirtualScreenRootView root = connectCar();
            MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
            assertTrue(presentation instanceof MirrorPresentation);
            assertTrue(presentation.isShowing());
            assertSame(root, ((MirrorPresentation) presentation).mRootView);

            // the car asks for the browser (page 99)
            headUnit.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":99}");
            long end = System.currentTimeMillis() + 5000;
            while (!(LayerManager.get().getTop() instanceof BrowseLayer) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(LayerManager.get().getTop() instanceof BrowseLayer);

            // the car's back key: the first press only warns, the second within 2 s ends the
            // service on the car (the phone has been up longer than that)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            IBaseActivityImpl.getInstance(app).onCarBackPressed(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(null, headUnit.await(ECP_P2C_STOP_SERVICE.CMD, 300));
            IBaseActivityImpl.getInstance(app).onCarBackPressed(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(headUnit.await(ECP_P2C_STOP_SERVICE.CMD, 5000));

            assertTrue("the car's window goes with the car", carLeaves());
            assertFalse(presentation.isShowing());
        } finally {
            headUnit.close();
            pxc.release();
            PXCService.sInstance = null;
        }
    }

    @Test
    public void drivingCoversTheTwinSpaceOnlyAndStoppingUncoversIt() throws Exception {
        connectCar();
        EcManager.getManager().openPage(99);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new EventCover("event_car_info_driving"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the browser stays usable", LayerManager.get().getTop() instanceof DrivingCoverLayer);

        LayerManager.get().replaceAll(new VirtualMachineLayer());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new EventCover("event_car_info_driving"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LayerManager.get().getTop() instanceof DrivingCoverLayer);

        EventBus.getDefault().post(new EventCover("event_car_info_stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LayerManager.get().getTop() instanceof VirtualMachineLayer);
    }
}
