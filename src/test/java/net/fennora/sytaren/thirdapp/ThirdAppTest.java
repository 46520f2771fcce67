package net.fennora.sytaren.thirdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Mirror-app management: the phone's apps, adding one to the car, its landscape setting, its removal; the car's
 * pages after an app is added or removed in its manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdAppTest {

    public static void installLauncherApp(Context context, String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void addAppSetLandscapeAndRemoveIt() {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            String seen = HomeJobs.mirrorApps(home.get());
            assertTrue(seen, seen.matches("card -> PhoneMirrorAppManagerLayer; phone app listed: true; added at \\d+;"
                    + " orientation page -> MirrorSetAppOrientationNewLayer; landscape set: 2; uninstalled: still added false"));
        } finally {
            CoreJobs.closeHome(home);
        }
    }

    @Test
    public void theCarGetsItsPagesAfterAnAppIsAddedOrRemovedInItsManager() throws Exception {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("app added in the car's manager -> car pages [com.example.radio.Main]; removed -> car pages []",
                    HomeJobs.carPages(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }
}
