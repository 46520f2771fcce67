package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertFalse;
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
        long end = System.currentTimeMillis() + 15000;
        // the listener of a car that just left closes its ports in the background
        while (!MediaProjectService.getInstance().startListener(false)) {
            assertTrue("projection ports busy", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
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
        VirtualScreenRootView root = connectCar();
        MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
        assertTrue(presentation instanceof MirrorPresentation);
        assertTrue(presentation.isShowing());
        assertSame(root, ((MirrorPresentation) presentation).mRootView);

        // the car asks for the browser (page 99)
        EcManager.getManager().openPage(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LayerManager.get().getTop() instanceof BrowseLayer);

        // home: every page goes
        EcManager.getManager().onReceiveSwitchToMainPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(null, LayerManager.get().getTop());

        assertTrue("the car's window goes with the car", carLeaves());
        assertFalse(presentation.isShowing());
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
