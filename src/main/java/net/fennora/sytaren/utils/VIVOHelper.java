/*
 * Finds a settings screen for granting this app's floating-window permission and reads whether
 * that permission is granted. It uses activity components from the device's permission apps and
 * two content providers. applyIntent returns a launchable intent or null. checkPermission queries
 * the first provider and falls back to getFloatWindowMode when that gives no row, so only a stored
 * mode of 0 counts as granted.
 */
package net.fennora.sytaren.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class VIVOHelper {

    /**
     * Builds five explicit candidate intents in priority order, the first two carrying this app's
     * package name under the "packagename" extra. Returns the first one the package manager
     * resolves to an activity, or null when none resolves.
     */
    public static Intent applyIntent(Context context) {
        ArrayList<Intent> list = new ArrayList<>();
        Intent localIntent = new Intent();
        localIntent.putExtra("packagename", context.getPackageName());
        localIntent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        list.add(localIntent);

        Intent intent3 = new Intent();
        intent3.putExtra("packagename", context.getPackageName());
        intent3.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
        list.add(intent3);

        Intent intent2 = new Intent();
        intent2.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
        list.add(intent2);

        Intent intent4 = new Intent();
        intent4.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity"));
        list.add(intent4);

        Intent intent1 = new Intent();
        intent1.setComponent(
                new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"));
        list.add(intent1);

        if (list.isEmpty()) {
            return null;
        } else {
            Intent permissionIntent = null;
            // first candidate that resolves to an installed activity
            Iterator<Intent> iterator = list.iterator();
            while (iterator.hasNext()) {
                Intent intent = iterator.next();
                // A non-empty result means the component is installed on this device; list order
                // decides which screen wins when several are present.
                if (context.getPackageManager().queryIntentActivities(intent, 4096).size() > 0) {
                    permissionIntent = intent;
                    break;
                }
            }
            return permissionIntent;
        }
    }

    /**
     * Returns true only when the looked-up mode is 0. For example, if neither provider has a row
     * for this package, getFloatWindowMode returns 1, which maps to mode 1 and false; a row
     * holding 0 in either provider gives true.
     */
    public static boolean checkPermission(Context context) {
        Uri uri;
        Cursor cursor;
        int mode = -1;
        int currentlmode = -1;
        if (context == null)
            throw new IllegalArgumentException("context is null");
        uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        cursor = context.getContentResolver().query(uri, null, "pkgname = ?", new String[]{context.getPackageName()}, null);
        if (cursor != null) {
            cursor.getColumnNames();
            if (cursor.moveToFirst()) {
                currentlmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                cursor.close();
            } else {
                cursor.close();
                // The provider exists but has no row for this package, so the second provider is
                // consulted.
                currentlmode = getFloatWindowMode(context);
            }
        } else {
            currentlmode = getFloatWindowMode(context);
        }
        if (currentlmode == 0) {
            mode = 0;
        } else if (currentlmode != -1) {
            mode = 1;
        }
        return (mode == 0);
    }

    /**
     * Reads this package's "currentmode" from the second provider; a null cursor or an empty
     * result yields 1, which checkPermission treats as not granted.
     */
    public static int getFloatWindowMode(Context context) {
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        Cursor cursor = context.getContentResolver().query(uri, null, "pkgname = ?", new String[]{context.getPackageName()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                cursor.close();
                return currentmode;
            }
            cursor.close();
        }
        return 1;
    }
}
