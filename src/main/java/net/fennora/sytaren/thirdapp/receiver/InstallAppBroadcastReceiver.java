package net.fennora.sytaren.thirdapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.utils.L;

/**
 * Receives the phone's package added/removed broadcasts while any listener is registered (it
 * registers itself with the application for the first one) and tells the listeners, lowest
 * getInstallActionOrder first. A removed app also leaves the list of apps added to the car.
 */
public class InstallAppBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallAppBroadcastReceiver";
    private static final List<InstallPackageAction> sActions = new ArrayList<>();
    @Nullable
    private static InstallAppBroadcastReceiver sReceiver;

    public static synchronized void registInstallPackageListener(InstallPackageAction action) {
        if (action != null && !sActions.contains(action)) {
            sActions.add(action);
            sActions.sort(Comparator.comparingInt(InstallPackageAction::getInstallActionOrder));
        }
        if (sReceiver == null && !sActions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            sReceiver = new InstallAppBroadcastReceiver();
            MainApplication.getInstance().registerReceiver(sReceiver, filter);
        }
    }

    public static synchronized void unRegistInstallPackageListener(InstallPackageAction action) {
        sActions.remove(action);
        if (sActions.isEmpty() && sReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || intent.getAction() == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        L.d(TAG, "onReceive " + intent.getAction() + " " + packageName + " replacing: " + replacing);
        List<InstallPackageAction> actions;
        synchronized (InstallAppBroadcastReceiver.class) {
            actions = new ArrayList<>(sActions);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (replacing) {
                return;
            }
            AppInfo appInfo = new AppInfo(packageName, loadLabel(context, packageName));
            for (InstallPackageAction action : actions) {
                action.onPackageAdd(appInfo);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (replacing) {
                return;
            }
            AppInfoManager manager = AppInfoManager.getInstance();
            AppInfo added = manager.getAppInfo(packageName);
            AppInfo appInfo = added != null ? added : new AppInfo(packageName, packageName);
            if (added != null) {
                manager.onDeleteAction(added.getPosition(), added, null);
            }
            for (InstallPackageAction action : actions) {
                action.onPackageRemove(appInfo);
            }
        }
    }

    private static String loadLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
