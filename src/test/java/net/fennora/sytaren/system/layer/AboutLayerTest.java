package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** About: five quick taps on the version open the debug page through its broadcast; four do not. */
@RunWith(RobolectricTestRunner.class)
public class AboutLayerTest {

    /** From my settings: the about row, then taps on the version; what each run of taps started. */
    public static String tapVersion(Activity activity) {
        SettingsTestSupport.tap(activity, R.id.item_about);
        AboutLayer about = (AboutLayer) LayerManager.get().getPhoneImpl().getTop();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started before this job
        }
        for (int i = 0; i < 4; i++) {
            about.vAppVersion.performClick();
        }
        ShadowLooper.idleMainLooper();
        Intent afterFour = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        about.vAppVersion.performClick();
        ShadowLooper.idleMainLooper();
        Intent afterFive = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingsTestSupport.backToMySettings();
        return "4 taps started "
                + (afterFour == null ? "nothing" : afterFour.getComponent().getShortClassName())
                + ", 5 taps started " + (afterFive == null ? "nothing" : afterFive.getComponent().getClassName());
    }

    @Test
    public void fiveTapsOnTheVersionOpenTheDebugPage() {
        assertEquals("4 taps started nothing, 5 taps started net.fennora.sytaren.system.EcDebugActivity",
                tapVersion(SettingsTestSupport.mySettings()));
    }
}
