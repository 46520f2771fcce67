package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;
import com.galvato.miaokong.start.NaviJobs;

import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import standin.carlink.HeadUnit;

/**
 * Phone home: its tabs switch the layer stack; back twice within two seconds leaves; when the car
 * links, the first-run connect guide goes; an app added for the car shows in its palace grid; a
 * destroyed status bar takes no more weather.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    @Test
    public void tabsLayersAndDoubleBack() {
        ActivityController<EcActivity> controller = CoreJobs.openHome();
        EcActivity activity = controller.get();
        assertEquals("Me -> MySettingLayer; Navigation -> AMapLayer; Connect -> home", HomeJobs.phoneHome(activity));

        PhoneStandardRoot root = (PhoneStandardRoot) activity.phoneRoot;
        assertTrue("first back only warns", root.exit());
        assertTrue("second back within 2 s stops the link", root.exit());
        CoreJobs.closeHome(controller);
    }

    @Test
    public void lockFloatFollowsItsSwitchWhileTheCarIsLinked() throws Exception {
        ActivityController<EcActivity> controller = CoreJobs.openHome();
        try {
            assertEquals("car linked, float shown: true; switch off: shown false; switch on: shown true;"
                    + " lock button: covered true, back held: true; a tap uncovers: true; car gone, float shown: false",
                    HomeJobs.lockFloat(controller.get()));
        } finally {
            CoreJobs.closeHome(controller);
        }
    }

    @Test
    public void carLinkClosesTheConnectGuide() throws Exception {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        ViewGroup guide = controller.get().findViewById(R.id.phone_container);
        assertTrue("the guide shows before the first link", guide.getChildCount() > 0);
        HeadUnit car = CoreJobs.connectWhenListening();
        try {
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

    static boolean shows(View view, String text) {
        return CoreJobs.findText(view, text) != null;
    }

    @Test
    public void anAppAddedForTheCarShowsInThePalaceGrid() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        AppInfoManager apps = AppInfoManager.getInstance();
        AppInfo maps = new AppInfo("com.example.palace", "Palace Maps");
        apps.onInsertAction(apps.getPosition(AppInfoManager.BLANK), maps, null);
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        try {
            ShadowLooper.idleMainLooper();
            assertTrue(shows(controller.get().getWindow().getDecorView(), "Palace Maps"));
        } finally {
            apps.onDeleteAction(apps.getPosition(maps.getPackage_name()), maps, null);
            controller.pause().stop().destroy();
            Start.stopSdk();
        }
    }

    @Test
    public void projectionStatusReachesTheConnectStatus() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        View status = controller.get().findViewById(R.id.connect_status_layout);
        try {
            assertTrue(shows(status, "Not shown on the car screen"));
            MediaProjectService.getInstance().onProjectionStatusChanged(true);
            ShadowLooper.idleMainLooper();
            assertTrue(shows(status, "Shown on the car screen"));
        } finally {
            MediaProjectService.getInstance().onProjectionStatusChanged(false);
            controller.pause().stop().destroy();
            Start.stopSdk();
        }
    }

    @Test
    public void aDestroyedStatusBarTakesNoMoreWeather() throws Exception {
        PhoneStatusBar bar = new PhoneStatusBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.onDestroy();
        bar.getTemperatureText().setText("");
        try {
            // the presenter then gets the live weather (AMap's, for the location job's fix) and tells its listeners
            NaviJobs.weatherCache(RuntimeEnvironment.getApplication());
            ShadowLooper.idleMainLooper();
            assertEquals("", bar.getTemperatureText().getText().toString());
        } finally {
            LocationProviderProxy.get().destroy();
        }
    }
}
