package net.fennora.sytaren.thirdapp.ui.mirror;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * The orientation page of the added apps.
 */
public interface ISetAppOrientationUI {
    void onPackageAdd(@NonNull AppInfo app);

    void onPackageRemove(@NonNull AppInfo app);

    void onDataLoad(@NonNull List<PageAppInfo> appInfoList);

    class PageAppInfo {
        @NonNull
        public final AppInfo app;

        public PageAppInfo(@NonNull AppInfo app) {
            this.app = app;
        }
    }
}
