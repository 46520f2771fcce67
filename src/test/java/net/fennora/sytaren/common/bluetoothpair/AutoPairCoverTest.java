package net.fennora.sytaren.common.bluetoothpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.BleJobs;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PermissionRequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/** The car's Bluetooth message puts up the pair cover; while it is up, permission asks wait too. */
@RunWith(RobolectricTestRunner.class)
public class AutoPairCoverTest {

    @After
    public void tearDown() {
        PermissionRequestManager.getManager().onDestroy();
        BluetoothAutoLinkHelper.getInstance().onExit();
        ActivityStackManager.getInstance().onDestroy();
    }

    @Test
    public void aPermissionAskWaitsForThePairCoverAndGoesOnWhenTheUserSkips() throws InterruptedException {
        PermissionRequestManager.getManager().onDestroy();
        BluetoothAutoLinkHelper.getInstance().onExit();
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.sInstance = null;
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();

        helper.showAutoPairOnCover(home);
        assertTrue(home.getCoverRoot().getTopView() instanceof AutoPairCover);
        assertTrue(helper.isBluetoothCoverShowing());

        PermissionCheck.startCheckPermission(4, granted -> { });
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertNull("no ask while the cover is up", shadowOf(home).getNextStartedActivity());

        helper.toJumpOver();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(home.getCoverRoot().isShowing());
        Intent ask = null;
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            ask = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void theCarsBluetoothMessagePutsUpThePairCoverAndTheLinkIsFollowed() throws Exception {
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.sInstance = null;
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // what EcManager.init starts: the pairing helper and the car link's listener with EcManager as its callback
        BluetoothAutoLinkHelper.getInstance().init();
        PXCService service = PXCService.getInstance(home);
        service.setPxcCallback(EcManager.getManager());
        assertTrue(service.startListener(true));
        HeadUnit car = Start.linkCar(home);
        try {
            assertEquals("the car's Bluetooth AA:BB:CC:DD:EE:01, pair cover up true (AutoPairCover), its prompt (the wheel keys', called by the job) said (engine up true): "
                    + "[Please connect the car's Bluetooth]; ACL connected: linked true; "
                    + "ACL disconnected: linked false; skipped: pair cover up false", BleJobs.autoPair(home, car));
        } finally {
            car.close();
            service.release();
            PXCService.sInstance = null;
            BluetoothAutoLinkHelper.getInstance().destroy();
        }
    }
}
