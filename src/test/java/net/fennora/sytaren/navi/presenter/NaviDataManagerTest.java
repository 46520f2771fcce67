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
 * The navigation engine with the car linked: a planned route, its emulated navigation, a re-plan and the user's stop
 * reach the car as navigation status and HUD info; the SDK's prompt sounds reach the navigation's voice as PCM, and not while muted.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviDataManagerTest {

    @Test
    public void aPlannedRouteIsNavigatedWithStatusAndHudInfoToTheCar() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.engine(home.get());
            assertTrue(seen, seen.matches("car linked true \\(takes HUD info true\\); plan: \\[1209 m\\]; emulated start: "
                    + "navigating true, car got status \\[\\{\"status\":true\\}\\] and HUD \\[status 0 icon 15 step 1209 m, "
                    + "left 1209 m, status 0 icon 15 step 11\\d\\d m, left 11\\d\\d m\\]; weak GPS: HUD signal 2; re-plan: planning true, then false; "
                    + "stop: navigating false, car got status \\[\\{\"status\":false\\}\\]"));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void promptSoundsReachTheVoiceUnlessMuted() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.promptSounds(home.get());
            assertTrue(seen, seen.matches("car linked true .*, navigation voice true, navigating true; words -> the car got start "
                    + "at 16000 Hz, [1-9]\\d* bytes of sound; reroute ring -> the car got .*; muted -> no start, 0 bytes of sound"));
        } finally {
            NaviJobs.closeHome(home);
        }
    }
}
