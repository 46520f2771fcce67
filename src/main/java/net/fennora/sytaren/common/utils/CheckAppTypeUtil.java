package net.fennora.sytaren.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import net.fennora.sytaren.common.base.MainApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which installed apps are music or map apps, as their launchers declare it
 * (CATEGORY_APP_MUSIC / CATEGORY_APP_MAPS); requestAppType refreshes one type's list.
 */
public class CheckAppTypeUtil {
    private static final Map<String, Set<String>> sPackages = new HashMap<>();

    public static void requestAppType(String type) {
        Context context = MainApplication.getInstance();
        if (context == null) {
            return;
        }
        String category = "map".equals(type) ? Intent.CATEGORY_APP_MAPS : Intent.CATEGORY_APP_MUSIC;
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null) {
                packages.add(info.activityInfo.packageName);
            }
        }
        synchronized (sPackages) {
            sPackages.put(type, packages);
        }
    }

    public static boolean isMapType(String packageName) {
        synchronized (sPackages) {
            Set<String> maps = sPackages.get("map");
            return maps != null && maps.contains(packageName);
        }
    }
}
