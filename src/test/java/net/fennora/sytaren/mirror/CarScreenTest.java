package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.TrueMirrorService;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.eventbus.EventCover;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.DrivingCoverLayer;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.RemoveableRunnable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/**
 * The car screen: when the car (the project's own fake head unit, TestMediaProjectService)
 * configures the projection and starts data, the presentation display is attached and the car's
 * window (MirrorPresentation) shows the car root on it; the car's page commands then open their
 * pages there.
 */
@RunWith(RobolectricTestRunner.class)
public class CarScreenTest {

    @After
    public void tearDown() throws InterruptedException {
        ProjectionJobs.carLeaves();
        MediaProjectService.getInstance().setMediaProjectListener(null);
    }

    /** What the phone home does when it starts (HomeBaseActivity, through EcSdkManager), then the car projects. */
    static VirtualScreenRootView connectCar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        return ProjectionJobs.carScreen(app);
    }

    /** The car link, with the program's callback (EcManager.init registers it). */
    static HeadUnit linkCar(PXCService pxc) throws Exception {
        pxc.setPxcCallback(EcManager.getManager());
        ProjectionJobs.waitForPort(() -> pxc.startListener(true));
        HeadUnit headUnit = new HeadUnit("127.0.0.1", 10922);
        headUnit.connect();
        return headUnit;
    }

    /** The car link ends in the background, and its end closes the car screen: it ends here. */
    static void unlink(PXCService pxc, HeadUnit headUnit) throws InterruptedException {
        CountDownLatch linkDown = new CountDownLatch(1);
        pxc.getPXCForCar().addDisconnectCallBack(new RemoveableRunnable() {
            @Override
            public void run() {
                linkDown.countDown();
            }
        });
        headUnit.close();
        linkDown.await(5, TimeUnit.SECONDS);
        pxc.release();
        PXCService.sInstance = null;
    }

    @Test
    public void theCarsProjectionShowsTheCarRootAndItsPageCommandsOpenPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PXCService pxc = PXCService.getInstance(app);
        HeadUnit headUnit = linkCar(pxc);
        try {
            VirtualScreenRootView root = connectCar();
            MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
            assertTrue(presentation instanceof MirrorPresentation);
            assertTrue(presentation.isShowing());
            assertSame(root, ((MirrorPresentation) presentation).mRootView);

            // the car asks for the browser (page 99); its back key twice ends the service on the car
            assertEquals(List.of("99 -> BrowseLayer"), ProjectionJobs.openPages(headUnit, 99));
            assertEquals(List.of("nothing", "ECP_P2C_STOP_SERVICE"), ProjectionJobs.backTwice(headUnit));

            assertTrue("the car's window goes with the car", ProjectionJobs.carLeaves());
            assertFalse(presentation.isShowing());
        } finally {
            unlink(pxc, headUnit);
        }
    }

    @Test
    public void theMirrorCardShowsThePhoneBesideTheCarHomeUntilTappedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PXCService pxc = PXCService.getInstance(app);
        HeadUnit headUnit = linkCar(pxc);
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.getInstance().onCreate((Application) app);
        TrueMirrorService.clearRequestCallback(null);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        try {
            List<String> seen = ProjectionJobs.splitMirror(top, headUnit);
            assertEquals(List.of("split mirror offered", "phone shown 327x480 at END"), seen.subList(0, 2));
            // the car is told where the phone lies on its 800x480 screen: at the end edge
            assertTrue(seen.get(2), seen.get(2).contains("\"mirrorOverlayPos\":{\"x\":473,\"y\":0,\"width\":327,\"height\":480},\"mode\":3"));
            assertEquals("card again: ended", seen.get(3));
        } finally {
            unlink(pxc, headUnit);
        }
    }

    @Test
    public void theCarLeavingEndsTheSplitMirrorOnItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SplitMirrorManager split = (SplitMirrorManager) SplitMirrorManager.getInstance();
        split.setClientSupportOverlay(true, 0, true);
        try {
            View shown = connectCar().findViewById(R.id.split_mirror_display);
            MediaProjectionKeeper.get().setMediaProjection(app.getSystemService(MediaProjectionManager.class)
                    .getMediaProjection(Activity.RESULT_OK, ProjectionJobs.grantedToken()));
            split.restartMirror(false);
            assertEquals(View.VISIBLE, shown.getVisibility());

            ProjectionJobs.carLeaves();
            assertEquals("the phone's picture goes with the car screen", View.GONE, shown.getVisibility());
        } finally {
            TrueMirrorService.stopMediaProjection(11);
            split.setClientSupportOverlay(false, 0, false);
        }
    }

    @Test
    public void theDockOpensTheMapAndWhatItsSecondSlotHolds() throws Exception {
        VirtualScreenRootView root = connectCar();
        assertEquals(List.of("navi -> AMapLayer", "music -> LocalMusicFragmentLayer"), ProjectionJobs.dock(root));
        // the second slot follows the last local page opened on the car
        EcManager.getManager().openPage(103);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("music slot (now the phone) -> MirrorPhoneNewLayer", ProjectionJobs.dock(root).get(1));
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
