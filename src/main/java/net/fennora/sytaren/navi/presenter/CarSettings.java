package net.fennora.sytaren.navi.presenter;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.fennora.sytaren.common.entity.PathStrategy;

/**
 * The car's route preferences (avoid congestion, tolls, highways; prefer highways), its plate and
 * whether the plate's traffic restrictions apply; kept in the navigation settings' preferences.
 */
public class CarSettings {
    private final SharedPreferences prefs;
    private final PathStrategy pathStrategy = new PathStrategy();
    private boolean restrictions;
    private String carNumber;

    CarSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        pathStrategy.setAvoidCongestion(prefs.getBoolean("car_avoid_congestion", false));
        pathStrategy.setAvoidCost(prefs.getBoolean("car_avoid_cost", false));
        pathStrategy.setAvoidHighSpeed(prefs.getBoolean("car_avoid_high_speed", false));
        pathStrategy.setPriorityHighSpeed(prefs.getBoolean("car_priority_high_speed", false));
        restrictions = prefs.getBoolean("car_restrictions", false);
        reloadCarNumber();
    }

    final void reloadCarNumber() {
        carNumber = prefs.getString("car_number", null);
    }

    public PathStrategy getPathStrategy() {
        return pathStrategy;
    }

    public boolean differentPathStrategy(PathStrategy other) {
        return pathStrategy.different(other);
    }

    /** Stores the strategy, then runs afterSaved on the main thread. */
    public void setPathStrategy(PathStrategy other, Runnable afterSaved) {
        pathStrategy.set(other);
        prefs.edit()
                .putBoolean("car_avoid_congestion", pathStrategy.computeAvoidCongestion())
                .putBoolean("car_avoid_cost", pathStrategy.isAvoidCost())
                .putBoolean("car_avoid_high_speed", pathStrategy.isAvoidHighSpeed())
                .putBoolean("car_priority_high_speed", pathStrategy.isPriorityHighSpeed())
                .apply();
        if (afterSaved != null) {
            new Handler(Looper.getMainLooper()).post(afterSaved);
        }
    }

    public boolean isRestrictions() {
        return restrictions;
    }

    public boolean differentRestrictions(boolean value) {
        return restrictions != value;
    }

    public void setRestrictions(boolean value) {
        restrictions = value;
        prefs.edit().putBoolean("car_restrictions", value).apply();
    }

    public String getCarNumber() {
        return carNumber;
    }

    public boolean differentCarNumber(String value) {
        return !TextUtils.equals(carNumber, value);
    }

    public void setCarNumber(String value) {
        carNumber = value;
        prefs.edit().putString("car_number", value).apply();
    }
}
