package net.fennora.sytaren.navi.presenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The navigation engine with the car linked: the navi SDK's start, guidance and the user's stop reach the car as
 * navigation status and HUD info; the SDK's prompt sounds reach the navigation's voice as PCM, and not while muted.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviDataManagerTest {

    @Test
    public void navigationStatusAndHudInfoGoToTheCar() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.engine(home.get());
            assertTrue(seen, seen.contains("emulated start: navigating true, car got status [{\"status\":true}] and HUD [{\"status\":0,\"currentRoad\":\"南京路\""));
            assertTrue(seen, seen.contains("re-plan: planning true"));
            assertTrue(seen, seen.contains("stop: navigating false, car got status [{\"status\":false}] and HUD [{\"status\":1"));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void promptSoundsReachTheVoiceUnlessMuted() {
        String seen = NaviJobs.promptSounds(Robolectric.buildActivity(Activity.class).get());
        assertTrue(seen, seen.matches("reroute ring -> \\[\\d+ bytes at \\d+ Hz\\]; muted -> 1 ring\\(s\\) in all"));
    }
}
