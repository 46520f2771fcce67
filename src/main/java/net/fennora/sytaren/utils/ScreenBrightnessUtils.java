package net.fennora.sytaren.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import net.fennora.sytaren.common.base.MainApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the phone's screen is off or locked, and listeners told when it goes off or the user
 * unlocks it (from the system broadcasts, or when dispatchScreenEvent finds the state changed).
 */
public class ScreenBrightnessUtils {

    private static final String TAG = "ScreenBrightnessUtils";
    private static final CopyOnWriteArrayList<OnScreenStateUpdateListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean sReceiverRegistered;
    private static Boolean sLastOffOrLocked;

    public interface OnScreenStateUpdateListener {
        void whenScreenOff();

        void whenScreenUserPresent();
    }

    public static boolean isScreenOffOrLocked() {
        Context context = MainApplication.getInstance();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (pm != null && !pm.isInteractive()) || isScreenIsLocked();
    }

    public static boolean isScreenIsLocked() {
        KeyguardManager km = (KeyguardManager) MainApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static synchronized void addScreenListener(OnScreenStateUpdateListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        if (!sReceiverRegistered) {
            sReceiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            MainApplication.getInstance().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyState(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
                }
            }, filter);
        }
    }

    public static void removeScreenListener(OnScreenStateUpdateListener listener) {
        LISTENERS.remove(listener);
    }

    /** Checks the screen now and tells the listeners if it went off or came back since last told. */
    public static void dispatchScreenEvent() {
        boolean offOrLocked = isScreenOffOrLocked();
        if (sLastOffOrLocked == null || sLastOffOrLocked != offOrLocked) {
            notifyState(offOrLocked);
        }
    }

    private static void notifyState(boolean offOrLocked) {
        sLastOffOrLocked = offOrLocked;
        L.d(TAG, "screen offOrLocked = " + offOrLocked);
        for (OnScreenStateUpdateListener listener : LISTENERS) {
            if (offOrLocked) {
                listener.whenScreenOff();
            } else {
                listener.whenScreenUserPresent();
            }
        }
    }
}
