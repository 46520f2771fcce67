/*
 * Converts between slider progress values and the tire-pressure and temperature thresholds that
 * are shown or stored, by adding or subtracting fixed offsets. Pressure values are also formatted
 * for the selected unit. The setting values are the progress plus the base, and the progress
 * values are the setting minus the base. For example, max-pressure progress 0 becomes setting 28,
 * which shows as "2.8" in BAR and "280" in KPA.
 */
package net.fennora.sytaren.system.model.imodel.impl;

import androidx.annotation.NonNull;

import java.util.Locale;

import net.fennora.sytaren.bluetooth.constant.Unit;

public class TPMSSettingModel {
    public static final int PRESSURE_MIN_BASE = 15;
    public static final int PRESSURE_MAX_BASE = 28;
    public static final int TEMPERATURE_MAX_BASE = 60;

    /**
     * Defaults to BAR. Every unit other than KPA takes the one-decimal branch in the formatters
     * below.
     */
    public Unit mPressureUnit = Unit.BAR;

    public void setPressureUnit(Unit pressureUnit) {
        mPressureUnit = pressureUnit;
    }

    @NonNull
    public String getPressureMaxValue(int  value) {
        int pressure = value + PRESSURE_MAX_BASE;
        if (mPressureUnit == Unit.KPA) {
            return String.format(Locale.getDefault(), "%d", pressure * 10);
        }
        // Non-KPA path: the integer is divided by ten, so value 5 gives 33 and then "3.3". The
        // decimal separator follows the default locale.
        return String.format(Locale.getDefault(), "%.1f", pressure / 10f);
    }

    @NonNull
    public String getPressureMinValue(int value) {
        int pressure = value + PRESSURE_MIN_BASE;
        if (mPressureUnit == Unit.KPA) {
            return String.format(Locale.getDefault(), "%d", pressure * 10);
        }
        return String.format(Locale.getDefault(), "%.1f", pressure / 10f);
    }

    @NonNull
    public String getTemperatureValue(int value) {
        // Value 10 gives 70, which shows as "70℃".
        return String.format(Locale.getDefault(), "%d℃", value + TEMPERATURE_MAX_BASE);
    }

    public int getPressureMaxProgress(int value) {
        // Inverse of getSettingPressureMaxValue: setting 33 gives progress 5. A value below the
        // base gives a negative progress.
        return value - PRESSURE_MAX_BASE;
    }

    public int getPressureMinProgress(int value) {
        return value - PRESSURE_MIN_BASE;
    }

    public int getSettingPressureMaxValue(int value) {
        return value + PRESSURE_MAX_BASE;
    }

    public int getSettingPressureMinValue(int value) {
        return value + PRESSURE_MIN_BASE;
    }

    public int getSettingTemperatureMaxValue(int value) {
        return value + TEMPERATURE_MAX_BASE;
    }

    public int getTemperatureProgress(int value) {
        return value - TEMPERATURE_MAX_BASE;
    }
}
