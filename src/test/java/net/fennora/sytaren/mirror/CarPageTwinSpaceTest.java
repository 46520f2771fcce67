package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.mirror.vm.FakeTwinSpace;
import net.fennora.sytaren.test.TestMediaProjectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car screen boots the twin space at its mirror area's size, and the car's page 100 opens it. */
@RunWith(RobolectricTestRunner.class)
public class CarPageTwinSpaceTest {

    private final FakeTwinSpace engine = new FakeTwinSpace();
    private TestMediaProjectService car;

    @After
    public void tearDown() throws Exception {
        if (car != null) {
            car.mQuit.set(true);
        }
        MediaProjectService.getInstance().releaseSocket();
        for (int i = 0; i < 100 && ActivityBridge.getImpl().getPresentation() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        MediaProjectService.getInstance().setMediaProjectListener(null);
        FakeTwinSpace.remove();
    }

    @Test
    public void theCarScreenBootsTheTwinSpaceAndPage100OpensIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        engine.install();
        AppServerEnv.get();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        CarScreenTest.addPhoneAvcEncoder();
        CarScreenTest.waitForPort(() -> MediaProjectService.getInstance().startListener(false));
        car = new TestMediaProjectService(app);
        new Thread(() -> car.startMediaProjectConnection((byte) 0, (byte) 1, (short) 800, (short) 480)).start();
        for (int i = 0; i < 300 && (VirtualScreenRootManager.get().getVirtualScreenRootView(0) == null || engine.calls.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, engine.calls.size());
        assertTrue(engine.calls.get(0), engine.calls.get(0).startsWith("start "));

        EcManager.getManager().openPage(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LayerManager.get().getTop() instanceof VirtualMachineLayer);
    }
}
