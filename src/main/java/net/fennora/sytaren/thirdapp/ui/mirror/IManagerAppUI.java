package net.fennora.sytaren.thirdapp.ui.mirror;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * A page that lists phone apps for the car: the app management page (type 1 entries) and the
 * orientation page (type 3 entries).
 */
public interface IManagerAppUI {
    void onPackageAdd(@NonNull AppInfo app);

    void onPackageRemove(@NonNull AppInfo app);

    void onLoadAppInfoList(@NonNull List<PageAppInfo> appInfoList, @Nullable List<String> initAdded, boolean showNiShare);

    /**
     * One cell of the page. type: 1 an app to add or remove, 2 the share entry, 3 an app's
     * orientation switch.
     */
    class PageAppInfo {
        @Nullable
        public AppInfo app;
        public int type;
        /**
         * Whether the app was added when the page loaded.
         */
        public boolean initAdded;
        /**
         * The user's pending choice: null untouched, true add, false remove.
         */
        @Nullable
        public Boolean clickAdded;
        /**
         * The orientation picked on the orientation page (1 portrait, 2 landscape).
         */
        public int clickLandSpace;
        /**
         * 1 once the user touched the orientation switch.
         */
        public int isClicked;
        /**
         * Sort key: the place in the white list.
         */
        @Nullable
        public Integer index;

        public PageAppInfo(int type) {
            this.type = type;
        }

        public PageAppInfo(@NonNull AppInfo app, boolean initAdded, int index) {
            this.type = 1;
            this.app = app;
            this.initAdded = initAdded;
            this.index = index;
        }
    }
}
