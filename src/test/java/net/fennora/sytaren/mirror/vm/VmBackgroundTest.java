package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Size;
import android.widget.FrameLayout;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.AppStackChecker;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VMBridgeImpl;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.twinspace.TwinSpaceAppHistoryUtil;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.mirror.MirrorVMCard;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.RemoveableRunnable;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import standin.carlink.HeadUnit;

/**
 * The twin space's page on the car opens the app picked there; over it, the app leaving the phone's
 * front tells the driver once to keep it open.
 */
@RunWith(RobolectricTestRunner.class)
public class VmBackgroundTest {

    private PXCService service;
    private HeadUnit car;

    @Before
    public void setUp() throws Exception {
        // the user has the twin space on, and it runs (the app server stand-in has no app lists for it)
        AppServerEnv.get();
        SpUtil.setDefaultLaunchVirtualMachine(RuntimeEnvironment.getApplication(), true);
        VmFlowManager.getInstance().startVM(new Size(1280, 640), 240, false);
        Field presenter = VmBackgroundPresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        VMBridge.getImpl().shutdownVm("test end");
        VmMirrorAppHelper.getInstance().mVmAppList.clear();
        AppStackChecker.getInstance().stop();
        LayerManager.get().releaseCarImpl();
        DialogFactory.destroyByCar();
        if (car != null) {
            car.close();
        }
        service.release();
        PXCService.sInstance = null;
    }

    private void carScreen(Activity activity) {
        LayerManager.get().setCarImpl(SettingsTestSupport.layerStack(activity, new FrameLayout(activity)));
    }

    @Test
    public void leavingTheFrontOverTheTwinSpaceShowsTheNoticeOnce() throws Exception {
        // the activity stack outlives a test: none of an earlier one stays started
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        service = PXCService.getInstance(RuntimeEnvironment.getApplication());
        service.setPxcCallback(EcManager.getManager());
        assertTrue(service.startListener(true));
        // the link counts as connecting before the program has handled it (its app stack checker starts
        // on a pool thread); the link's own connect tasks run once that is done
        CountDownLatch handled = new CountDownLatch(1);
        service.getPXCForCar().addConnectCallBack(new RemoveableRunnable() {
            @Override
            public void run() {
                handled.countDown();
            }
        });
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertTrue(service.getPXCForCar().isConnecting());

        ActivityController<Activity> phone = Robolectric.buildActivity(Activity.class).setup();
        carScreen(phone.get());
        DialogContainer carDialogs = new DialogContainer(phone.get());
        DialogFactory.setCarDialogContainer(carDialogs);
        // the twin space's page opens with the app picked on the car
        VmMirrorAppHelper.getInstance().mVmAppList.add(new VMBridge.InstallAppInfo("Map", "com.map", 1, "1", 0, "", "", "", 0, 0, 0));
        MirrorVMCard.setToClickApp("com.map");
        MirrorVMCard.topClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LayerManager.get().getTop() instanceof VirtualMachineLayer);
        assertEquals("com.map", VMBridgeImpl.get().getForegroundApp());
        assertEquals("com.map", TwinSpaceAppHistoryUtil.getRecentOpenedHistory(phone.get()).get(0).packageName);

        phone.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, carDialogs.getChildCount());

        phone.start().resume();
        phone.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the notice shows once", 1, carDialogs.getChildCount());
    }
}
