package net.fennora.sytaren.thirdapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import net.fennora.sytaren.thirdapp.adapter.AppListNewAdapter;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.thirdapp.present.AppListNewPositionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's app list: an installed app joins the other apps, adding it moves it above the landscape row. */
@RunWith(RobolectricTestRunner.class)
public class AppListNewAdapterTest {

    @Test
    public void installedAppIsAddedThenRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        AppListNewPositionHelper rows = new AppListNewPositionHelper();
        AppListNewAdapter adapter = new AppListNewAdapter(context, rows, () -> { });
        String pkg = "com.example.radio";
        ThirdAppTest.installLauncherApp(context, pkg);
        AppInfo app = new AppInfo(pkg, "Radio");

        int row = rows.onPackageAdd(app);
        assertEquals(rows.findLocalPosition() + 1, row);
        assertEquals(-1, rows.onPackageAdd(app));

        AppInfoManager manager = AppInfoManager.getInstance();
        manager.onInsertAction(manager.getPosition("blank"), app, null);
        adapter.onInsertAction(pkg);
        assertEquals(rows.findLandscapePosition() - 1, rows.getAppPosition(pkg));
        assertEquals(AppListNewPositionHelper.TYPE_ADDED, rows.get(rows.getAppPosition(pkg)).getType());

        manager.onDeleteAction(app.getPosition(), app, null);
        adapter.onDeleteAction(pkg);
        int local = rows.getAppPosition(pkg);
        assertEquals(AppListNewPositionHelper.TYPE_LOCAL, rows.get(local).getType());
        assertEquals(rows.findLocalPosition() + 1 + manager.findLocalPosition(pkg), local);
    }
}
