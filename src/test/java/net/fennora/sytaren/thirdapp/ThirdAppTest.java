package net.fennora.sytaren.thirdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.thirdapp.present.LandScapeHolder;
import net.fennora.sytaren.thirdapp.present.MirrorSetAppOrientationNewPresenter;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Mirror-app management: the phone's apps, adding one to the car, its landscape setting, its removal. */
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

    static class Page implements IManagerAppUI {
        final List<PageAppInfo> loaded = new ArrayList<>();
        final List<String> removed = new ArrayList<>();

        @Override
        public void onPackageAdd(@NonNull AppInfo app) {
        }

        @Override
        public void onPackageRemove(@NonNull AppInfo app) {
            removed.add(app.getPackage_name());
        }

        @Override
        public void onLoadAppInfoList(@NonNull List<PageAppInfo> appInfoList, @Nullable List<String> initAdded, boolean showNiShare) {
            loaded.addAll(appInfoList);
        }
    }

    @Test
    public void addAppSetLandscapeAndRemoveIt() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = "com.example.maps";
        installLauncherApp(context, pkg);
        AppInfoManager manager = AppInfoManager.getInstance();
        AppInfo local = null;
        for (AppInfo appInfo : manager.getLocalList()) {
            if (pkg.equals(appInfo.getPackage_name())) {
                local = appInfo;
            }
        }
        assertTrue("launchable app listed", local != null);

        int blank = manager.getPosition("blank");
        boolean[] done = new boolean[1];
        manager.onInsertAction(blank, local, () -> done[0] = true);
        assertTrue(done[0]);
        assertEquals(blank, manager.getPosition(pkg));
        assertEquals(blank + 1, manager.getPosition("blank"));
        assertEquals(-1, manager.findLocalPosition(pkg));

        Page page = new Page();
        MirrorSetAppOrientationNewPresenter presenter = new MirrorSetAppOrientationNewPresenter(page, context);
        Bundle args = new Bundle();
        args.putParcelableArrayList("addedApp", new ArrayList<>(manager.getAllAppInfos()));
        presenter.loadAppInfoList(args);
        IManagerAppUI.PageAppInfo cell = page.loaded.get(page.loaded.size() - 1);
        assertEquals(3, cell.type);
        assertEquals(pkg, cell.app.getPackage_name());
        assertEquals(1, cell.clickLandSpace);

        cell.app.setIs_landscape_srceen(2);
        List<AppInfo> changed = new ArrayList<>();
        changed.add(cell.app);
        presenter.update(changed);
        assertEquals(2, manager.getAppInfo(pkg).getIs_landscape_srceen());
        assertEquals(2, LandScapeHolder.getInstance().getAppLandScape(pkg, 1));

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
        assertNull(manager.getAppInfo(pkg));
        assertEquals(pkg, page.removed.get(0));
        presenter.onDestroy();
    }
}
