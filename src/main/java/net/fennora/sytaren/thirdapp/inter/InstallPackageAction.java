package net.fennora.sytaren.thirdapp.inter;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * Told by InstallAppBroadcastReceiver when an app is installed or removed on the phone; listeners
 * are called in ascending getInstallActionOrder.
 */
public interface InstallPackageAction {
    void onPackageAdd(AppInfo appInfo);

    void onPackageRemove(AppInfo appInfo);

    int getInstallActionOrder();
}
