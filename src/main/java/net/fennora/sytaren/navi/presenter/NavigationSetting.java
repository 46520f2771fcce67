package net.fennora.sytaren.navi.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.navi.model.AMapCarInfo;

import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.navi.state.CarType;
import net.fennora.sytaren.navi.state.SupportNaviMode;
import net.fennora.sytaren.theme.ThemeMode;

/**
 * The navigation settings, kept in the "navi_setting" preferences: vehicle, map orientation,
 * traffic layers, voice mode, and the car's and motorbike's route settings. Each setter changes one value; save(Runnable)
 * stores all and then runs the given step on the main thread.
 */
public class NavigationSetting {
    /** Voice modes: concise and detailed as the navi SDK has them, and mute. */
    public static final int BROADCAST_CONCISE = 1;
    public static final int BROADCAST_DETAIL = 2;
    public static final int BROADCAST_MUTE = 3;

    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CarType currentCarType;
    private boolean headUp;
    private boolean headUp3d;
    private boolean currentTrafficOpen;
    private boolean naviTrafficOpen;
    private int broadcastMode;
    private int supportNaviMode;
    private int activeType;
    private final CarSettings carSettings;
    private final MotoSettings motoSettings;
    private ThemeMode mapMode;

    public NavigationSetting(Context context) {
        prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
        currentCarType = CarType.valueOf(prefs.getString("car_type", CarType.DEFAULT.name()));
        headUp = prefs.getBoolean("head_up", true);
        headUp3d = prefs.getBoolean("head_up_3d", false);
        currentTrafficOpen = prefs.getBoolean("current_traffic", true);
        naviTrafficOpen = prefs.getBoolean("navi_traffic", true);
        broadcastMode = prefs.getInt("broadcast_mode", BROADCAST_DETAIL);
        supportNaviMode = prefs.getInt("support_navi_mode", SupportNaviMode.DEFAULT.value());
        activeType = prefs.getInt("active_type", 0);
        mapMode = ThemeMode.valueOf(prefs.getString("map_mode", ThemeMode.AUTO.name()));
        carSettings = new CarSettings(prefs);
        motoSettings = new MotoSettings(prefs);
    }

    private void save() {
        prefs.edit()
                .putString("car_type", currentCarType.name())
                .putBoolean("head_up", headUp)
                .putBoolean("head_up_3d", headUp3d)
                .putBoolean("current_traffic", currentTrafficOpen)
                .putBoolean("navi_traffic", naviTrafficOpen)
                .putInt("broadcast_mode", broadcastMode)
                .putInt("support_navi_mode", supportNaviMode)
                .putInt("active_type", activeType)
                .putString("map_mode", mapMode.name())
                .apply();
    }

    /** Stores the settings, then runs afterSaved on the main thread. */
    public void save(Runnable afterSaved) {
        save();
        main.post(afterSaved);
    }

    /** Sets the voice mode, then runs afterSaved on the main thread. */
    public void setBroadcastMode(int mode, Runnable afterSaved) {
        broadcastMode = mode;
        save(afterSaved);
    }

    public int broadcastMode() {
        return broadcastMode;
    }

    public boolean isBroadcastMute() {
        return broadcastMode == BROADCAST_MUTE;
    }

    /** The mode the navi SDK is given: a muted navigation still runs concise, unspoken. */
    public int sdkBroadcastMode() {
        return isBroadcastMute() ? BROADCAST_CONCISE : broadcastMode;
    }

    public CarSettings getCarSettings() {
        return carSettings;
    }

    public MotoSettings getMotoSettings() {
        return motoSettings;
    }

    /** The car's route preferences: avoid congestion, avoid tolls, avoid highways, prefer highways. */
    public List<Boolean> getPathStrategyList() {
        return Arrays.asList(carSettings.getPathStrategy().computeAvoidCongestion(),
                carSettings.getPathStrategy().isAvoidCost(), carSettings.getPathStrategy().isAvoidHighSpeed(),
                carSettings.getPathStrategy().isPriorityHighSpeed());
    }

    /** The vehicle for route planning: a motorbike (type 11, with its cc) or a car, with plate and restrictions. */
    public AMapCarInfo getCarInfo() {
        AMapCarInfo info = new AMapCarInfo();
        if (isMotoType()) {
            info.setCarType("11");
            info.setCarNumber(motoSettings.getCarNumber());
            info.setRestriction(motoSettings.isRestrictions() && !TextUtils.isEmpty(motoSettings.getCarNumber()));
            info.setMotorcycleCC(motoSettings.getMotorcycleCC());
        } else {
            info.setCarType("0");
            info.setCarNumber(carSettings.getCarNumber());
            info.setRestriction(carSettings.isRestrictions() && !TextUtils.isEmpty(carSettings.getCarNumber()));
        }
        return info;
    }

    public void setHeadUp3d(boolean headUp3d) {
        this.headUp3d = headUp3d;
        save();
    }

    public void setHeadUp(boolean headUp) {
        this.headUp = headUp;
        save();
    }

    public boolean isHeadUp() {
        return headUp;
    }

    public boolean isHeadUp_3d() {
        return headUp3d;
    }

    /** The product's licensed activation type; 0 when none. */
    public void setActiveType(int activeType) {
        this.activeType = activeType;
        save();
    }

    public boolean isActiveType() {
        return activeType != 0;
    }

    /** The navigation modes the product supports (SupportNaviMode bits). */
    public void setSupportNaviMode(int supportNaviMode) {
        this.supportNaviMode = supportNaviMode;
        save();
    }

    public boolean supportMotoDriver() {
        return (supportNaviMode & SupportNaviMode.MOTO_MAIN.value()) != 0;
    }

    /** More than one mode is supported, so the user picks the vehicle. */
    public boolean supportSelectNaviType() {
        return Integer.bitCount(supportNaviMode) > 1;
    }

    public CarType getCurrentCarType() {
        return currentCarType;
    }

    public void setCurrentCarType(CarType type) {
        currentCarType = type;
        save();
    }

    public boolean isMotoType() {
        return currentCarType == CarType.MOTO;
    }

    public boolean isEleBike() {
        return currentCarType == CarType.ELE_BIKE;
    }

    public boolean isBicycleType() {
        return currentCarType == CarType.BICYCLE;
    }

    public boolean isCurrentTrafficOpen() {
        return currentTrafficOpen;
    }

    public void setCurrentTrafficOpen(boolean open) {
        currentTrafficOpen = open;
        save();
    }

    public boolean isNaviTrafficOpen() {
        return naviTrafficOpen;
    }

    public void setNavTrafficOpen(boolean open) {
        naviTrafficOpen = open;
        save();
    }

    public void setMapMode(ThemeMode mode) {
        mapMode = mode;
        save();
    }

    /** The car's plate, and its engine type (kept for the settings page). */
    public void setCarNumber(String plate, String engineType) {
        carSettings.setCarNumber(plate);
        prefs.edit().putString("car_engine_type", engineType).apply();
    }

    /** Reads the plate again, after the settings page changed it. */
    public void reloadCarNumber() {
        carSettings.reloadCarNumber();
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
    }
}
