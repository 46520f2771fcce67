package net.fennora.sytaren.ec;

import android.content.Context;
import android.os.PowerManager;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * The phone settings the car link depends on.
 */
public class EcSettings {

    /** The system lets this app run in the background without battery optimisation. */
    public boolean hasIgnoreBatteryOptimization() {
        Context context = MainApplication.getInstance();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
