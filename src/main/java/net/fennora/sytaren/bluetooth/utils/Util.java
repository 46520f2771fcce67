/*
 * Relaunches the app's launcher activity when a saved Bluetooth device connects, and stores small
 * string and int settings in the "ble_device_status" preferences opened in MODE_MULTI_PROCESS.
 * checkLaunchHomeActivity reads the "auto_address" value written by setAddress and matches it
 * against the device in a connection-state broadcast intent. On a match it calls
 * launchHomeActivity after a 500 ms delay on the main-thread mHandler. The toggle and address
 * helpers wrap getValue and setValue, and getInt and setInt use the same file.
 */
package net.fennora.sytaren.bluetooth.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Util {
    public static final String TAG = Util.class.getSimpleName();
    /**
     * Bound to the main looper, so delayed launches run on the UI thread whatever thread posts
     * them.
     */
    @NonNull
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String SP_FILE_NAME = "ble_device_status";

    /**
     * Returns silently when the package has no launcher intent; a failure to start is logged, not
     * thrown.
     */
    public static void launchHomeActivity(@NonNull Context context, String address, int flags) {
        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // The flags are OR'd in so the launcher intent's own flags are kept.
            launchIntent.setFlags(launchIntent.getFlags() | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | flags);
            try {
                // Starting from the application context, which is not an activity, generally needs
                // FLAG_ACTIVITY_NEW_TASK in flags; without it startActivity throws and the catch
                // below logs it.
                context.getApplicationContext().startActivity(launchIntent);
                LogHelper.d(TAG, "start activity:" + launchIntent);
            } catch (Exception e) {
                LogHelper.e(TAG, e);
            }
        }
    }

    public static void checkLaunchHomeActivity(@NonNull Context context, @NonNull Intent intent, boolean isHostRunning) {
        if (isHostRunning) {
            LogHelper.d(TAG, "isHostRunning!");
            return;
        }
        try {
            String address = getAddress(context);
            LogHelper.d(TAG, "onReceive()->>read auto launch address:" + address);
            Object object = intent.getExtras() == null ? null : intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);
            if (object instanceof BluetoothDevice) {
                BluetoothDevice device = (BluetoothDevice) object;
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                LogHelper.d(TAG, "onReceive()->>device name:" + device.getName() + " state:" + state);
                // Launches only for STATE_CONNECTED on the saved address; a missing state extra
                // counts as disconnected.
                if (BluetoothAdapter.STATE_CONNECTED == state && address != null) {
                    if (address.equals(device.getAddress())) {
                        LogHelper.d(TAG, "onReceive()->>readyLaunchHomeActivity:" + address);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This overload does not catch its own exceptions, so this
                                    // catch keeps a failed start from throwing on the main thread.
                                    launchHomeActivity(context, address);
                                } catch (Throwable throwable) {
                                    LogHelper.e(TAG, throwable);
                                }
                            }
                        }, 500);
                    } else {
                        LogHelper.d(TAG, address + " !=" + device.getAddress());
                    }
                }
            }
        } catch (Throwable throwable) {
            LogHelper.e(TAG, throwable);
        }
    }

    /**
     * Unlike the overload with flags, this one adds only FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
     * starts the activity from the given context and lets exceptions reach the caller.
     */
    public static void launchHomeActivity(@NonNull Context context, String address) {
        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        LogHelper.d("launch", " " + (launchIntent != null ? launchIntent.toString() : null));
        if (launchIntent != null) {
            launchIntent.setFlags(launchIntent.getFlags() | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
    }

    public static boolean isHomeActivityRunningOnTop(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for only the frontmost task, and its top activity is compared
        // with the fully qualified HomeActivity class name.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am != null ? am.getRunningTasks(1) : null;
        return runningTaskInfo != null && !runningTaskInfo.isEmpty()
                && runningTaskInfo.get(0).topActivity.getClassName().equals("net.fennora.sytaren.HomeActivity");
    }

    public static void setToggle(@NonNull Context context, boolean toggle) {
        setValue(context, "toggle", toggle ? "open" : "close");
    }

    public static boolean getToggle(@NonNull Context context) {
        String toggle = getValue(context, "toggle", "close");
        // The toggle is stored as the strings "open" and "close"; only "open" reads as true, and
        // an absent key defaults to false.
        return toggle != null && toggle.equals("open");
    }

    public static void setAddress(@NonNull Context context, String address) {
        setValue(context, "auto_address", address);
    }

    @Nullable
    public static String getAddress(@NonNull Context context) {
        return getValue(context, "auto_address", "");
    }

    /**
     * read value from the shared preferences file
     *
     * @param key          unique identifier
     * @param defaultValue default value
     * @return stored value
     */
    @Nullable
    public static String getValue(@NonNull Context context, String key, String defaultValue) {
        // MODE_MULTI_PROCESS makes the framework reload the file on this call if another process
        // changed it; BleUtil opens the same file with MODE_PRIVATE and does not ask for that.
        String value_str = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_MULTI_PROCESS).getString(key, defaultValue);
        return value_str;
    }

    /**
     * set value to the shared preferences file
     *
     * @param key   unique identifier
     * @param value value
     */
    public static void setValue(@NonNull Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        // apply writes asynchronously, so the value in this process changes immediately while the
        // disk write happens later.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static int getInt(@NonNull Context context, String key, int defaultValue) {
        int value = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
        return value;
    }

    public static void setInt(@NonNull Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putInt(key, value).apply();
    }

}
