package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.fennora.sytaren.thirdapp.ThirdAppTest;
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
        ThirdAppTest.installLauncherApp(host, "com.example.music");
        long before = System.currentTimeMillis();
        BackgroundStartActivity.launch(host, "com.example.music");
        assertTrue(AppCommonUtils.lastOpenPackageTimeInBackGround >= before);

        Intent trampoline = shadowOf(host).getNextStartedActivity();
        BackgroundStartActivity activity = Robolectric.buildActivity(BackgroundStartActivity.class, trampoline).setup().get();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.music", launched.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        assertNull(BackgroundStartActivity.mPackageName);
    }
}
