package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.galvato.miaokong.Start;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.MySettingLayer;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.carlink.HeadUnit;

/**
 * Phone home: its tabs switch the layer stack; back twice within two seconds leaves; when the car
 * links, the first-run connect guide goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    @Test
    public void tabsLayersAndDoubleBack() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        EcActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.page_container));

        activity.findViewById(R.HomeCardIds.v_user).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LayerManager.get().getTop() instanceof MySettingLayer);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.HomeCardIds.v_fennora).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LayerManager.get().getTop() instanceof MySettingLayer);

        PhoneStandardRoot root = (PhoneStandardRoot) activity.phoneRoot;
        assertTrue("first back only warns", root.exit());
        assertTrue("second back within 2 s stops the link", root.exit());
        controller.pause().stop().destroy();
        Start.stopSdk();
    }

    @Test
    public void carLinkClosesTheConnectGuide() throws Exception {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        ViewGroup guide = controller.get().findViewById(R.id.phone_container);
        assertTrue("the guide shows before the first link", guide.getChildCount() > 0);
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        try {
            car.connect();
            for (int i = 0; i < 250 && guide.getChildCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(0, guide.getChildCount());
            assertFalse(SpUtil.getBoolean(controller.get(), PhoneStandardRoot.CONNECT_FIRST, true));
        } finally {
            car.close();
            controller.pause().stop().destroy();
            Start.stopSdk();
        }
    }
}
