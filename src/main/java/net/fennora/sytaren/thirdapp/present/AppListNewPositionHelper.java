package net.fennora.sytaren.thirdapp.present;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.entity.AppListNewEntity;

/**
 * The rows of the phone's app list, in order: the apps added to the car (TYPE_ADDED), the
 * landscape setting row, the title of the other apps, then the phone's other apps (TYPE_LOCAL).
 */
public class AppListNewPositionHelper extends ArrayList<AppListNewEntity<?>> {
    public static final int TYPE_ADDED = 1;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_LANDSCAPE = 4;
    public static final int TYPE_LOCAL = 5;
    /**
     * Rows that are not apps: the landscape row and the title.
     */
    private static final int FIX_COUNT = 2;

    public AppListNewPositionHelper() {
        AppInfoManager manager = AppInfoManager.getInstance();
        for (AppInfo appInfo : manager.getAllAppInfos()) {
            if (!AppInfoManager.BLANK.equals(appInfo.getPackage_name())) {
                add(new AppListNewEntity<>(TYPE_ADDED, appInfo));
            }
        }
        add(new AppListNewEntity<>(TYPE_LANDSCAPE, null));
        add(new AppListNewEntity<>(TYPE_TITLE, null));
        for (AppInfo appInfo : manager.getLocalList()) {
            add(new AppListNewEntity<>(TYPE_LOCAL, appInfo));
        }
    }

    public static int getTotalFixCount() {
        return FIX_COUNT;
    }

    private int findType(int type) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    public int findLandscapePosition() {
        return findType(TYPE_LANDSCAPE);
    }

    /**
     * Position of the title row; the phone's other apps follow it, the added apps come before.
     */
    public int findLocalPosition() {
        return findType(TYPE_TITLE);
    }

    public int getAppPosition(String packageName) {
        for (int i = 0; i < size(); i++) {
            Object t = get(i).getT();
            if (t instanceof AppInfo && packageName.equals(((AppInfo) t).getPackage_name())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The app row moved to position left the added apps.
     */
    public void onAppDelete(int position) {
        if (position >= 0 && position < size()) {
            get(position).setType(TYPE_LOCAL);
        }
    }

    /**
     * The app row moved to position joined the added apps.
     */
    public void onAppAdd(int position) {
        if (position >= 0 && position < size()) {
            get(position).setType(TYPE_ADDED);
        }
    }

    /**
     * Numbers the added apps by their rows.
     */
    public void resetPosition() {
        for (int i = 0; i < size(); i++) {
            Object t = get(i).getT();
            if (get(i).getType() == TYPE_ADDED && t instanceof AppInfo) {
                ((AppInfo) t).setPosition(i);
            }
        }
    }

    /**
     * Adds a newly installed app among the other apps, by label; returns its row or -1 when it is
     * listed already.
     */
    public int onPackageAdd(AppInfo app) {
        if (getAppPosition(app.getPackage_name()) != -1) {
            return -1;
        }
        int position = findLocalPosition() + 1;
        while (position < size() && ((AppInfo) get(position).getT()).getName().compareTo(app.getName()) < 0) {
            position++;
        }
        add(position, new AppListNewEntity<>(TYPE_LOCAL, app));
        return position;
    }

    /**
     * Removes an uninstalled app's row; returns the row it had or -1.
     */
    public int onPackageRemove(AppInfo app) {
        int position = getAppPosition(app.getPackage_name());
        if (position != -1) {
            remove(position);
        }
        return position;
    }
}
