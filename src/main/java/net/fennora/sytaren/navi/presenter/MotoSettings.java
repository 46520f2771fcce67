package net.fennora.sytaren.navi.presenter;

import android.content.SharedPreferences;
import android.text.TextUtils;

import net.fennora.sytaren.common.entity.MotoPathStrategy;

/**
 * The motorbike's route preferences, plate, restrictions and engine size (cc); kept in the
 * navigation settings' preferences.
 */
public class MotoSettings {
    private final SharedPreferences prefs;
    private MotoPathStrategy pathStrategy;
    private boolean restrictions;
    private String carNumber;
    private int motorcycleCC;

    MotoSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        pathStrategy = new MotoPathStrategy(prefs.getBoolean("moto_smart_recommend", true),
                prefs.getBoolean("moto_avoid_high_speed", false), prefs.getBoolean("moto_avoid_cost", false),
                prefs.getBoolean("moto_priority_high_speed", false));
        restrictions = prefs.getBoolean("moto_restrictions", false);
        carNumber = prefs.getString("moto_number", null);
        motorcycleCC = prefs.getInt("moto_cc", 0);
    }

    public MotoPathStrategy getPathStrategy() {
        return pathStrategy;
    }

    public boolean differentPathStrategy(MotoPathStrategy other) {
        return other == null || other.isSmartRecommend() != pathStrategy.isSmartRecommend()
                || other.isAvoidHighSpeed() != pathStrategy.isAvoidHighSpeed()
                || other.isAvoidCost() != pathStrategy.isAvoidCost()
                || other.isPriorityHighSpeed() != pathStrategy.isPriorityHighSpeed();
    }

    public void setPathStrategy(MotoPathStrategy other) {
        pathStrategy = other;
        prefs.edit()
                .putBoolean("moto_smart_recommend", other.isSmartRecommend())
                .putBoolean("moto_avoid_high_speed", other.isAvoidHighSpeed())
                .putBoolean("moto_avoid_cost", other.isAvoidCost())
                .putBoolean("moto_priority_high_speed", other.isPriorityHighSpeed())
                .apply();
    }

    public boolean isRestrictions() {
        return restrictions;
    }

    public boolean differentRestrictions(boolean value) {
        return restrictions != value;
    }

    public void setRestrictions(boolean value) {
        restrictions = value;
        prefs.edit().putBoolean("moto_restrictions", value).apply();
    }

    public String getCarNumber() {
        return carNumber;
    }

    public boolean differentCarNumber(String value) {
        return !TextUtils.equals(carNumber, value);
    }

    public void setCarNumber(String value) {
        carNumber = value;
        prefs.edit().putString("moto_number", value).apply();
    }

    public int getMotorcycleCC() {
        return motorcycleCC;
    }

    public boolean differentMotorcycleCC(int value) {
        return motorcycleCC != value;
    }

    public void setMotorcycleCC(int value) {
        motorcycleCC = value;
        prefs.edit().putInt("moto_cc", value).apply();
    }
}
