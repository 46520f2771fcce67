package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.thirdapp.util.AppCommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background-start trampoline opens the named app's launcher and finishes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartActivityTest {

    @Test
    public void launchesTheNamedApp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long before = System.currentTimeMillis();
        assertEquals("trampoline net.fennora.sytaren.BackgroundStartActivity launched com.example.music, finished: true",
                HomeJobs.backgroundStart(host));
        assertTrue(AppCommonUtils.lastOpenPackageTimeInBackGround >= before);
        assertNull(BackgroundStartActivity.mPackageName);
    }
}
