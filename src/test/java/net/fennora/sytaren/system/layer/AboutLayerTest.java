package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.system.EcDebugActivity;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** About: five taps on the version open the debug page through its broadcast; four do not. */
@RunWith(RobolectricTestRunner.class)
public class AboutLayerTest {

    @Test
    public void fiveTapsOnTheVersionOpenTheDebugPage() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        phone.add(new AboutLayer());
        ShadowLooper.idleMainLooper();
        AboutLayer about = (AboutLayer) phone.getTop();

        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        for (int i = 0; i < 4; i++) {
            about.vAppVersion.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        about.vAppVersion.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EcDebugActivity.class.getName(), started.getComponent().getClassName());
    }
}
