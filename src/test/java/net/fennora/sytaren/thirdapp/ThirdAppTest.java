package net.fennora.sytaren.thirdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.view.ThirdAppNewSettingOrientationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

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

    @Test
    public void orientationPageRegridsWhenItsSizeChanges() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            apps.add(new AppInfo("com.example.app" + i, "App " + i));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("addedApp", apps);
        ThirdAppNewSettingOrientationView page = new ThirdAppNewSettingOrientationView(activity, args, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(page, new FrameLayout.LayoutParams(800, 480));
        activity.setContentView(root);
        // 80 dp cells: ten columns, then five once the page is half as wide
        int[] columns = new int[2];
        RecyclerView grid = null;
        for (int i = 0; i < 2; i++) {
            page.getLayoutParams().width = 800 / (i + 1);
            page.requestLayout();
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
            grid = page.findViewById(R.id.third_app_grid_view);
            columns[i] = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        }
        assertEquals(10, columns[0]);
        assertEquals(5, columns[1]);
        // one spacing, not one per layout
        assertEquals(1, grid.getItemDecorationCount());
    }
}
