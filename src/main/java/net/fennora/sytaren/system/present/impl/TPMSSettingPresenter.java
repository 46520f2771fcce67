package net.fennora.sytaren.system.present.impl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.bluetooth.bean.ITPMSDevice;
import net.fennora.sytaren.bluetooth.constant.Unit;
import net.fennora.sytaren.system.model.imodel.impl.TPMSSettingModel;
import net.fennora.sytaren.system.view.inter.ITPMSSettingView;
import net.fennora.sytaren.utils.SpUtil;

/**
 * TPMS settings: each change goes to the tyre-pressure box (BleDispatcher) and is kept, so the page
 * opens with the values last set; thresholds travel as values, the page shows slider progress.
 */
public class TPMSSettingPresenter {
    public static final String KEY_ALARM_SOUND = "KEY_TPMS_ALARM_SOUND";
    public static final String KEY_ALARM_VIBRATION = "KEY_TPMS_ALARM_VIBRATION";
    public static final String KEY_OBD_ALARM_SOUND = "KEY_TPMS_OBD_ALARM_SOUND";
    public static final String KEY_PRESSURE_UNIT = "KEY_TPMS_PRESSURE_UNIT";
    public static final String KEY_PRESSURE_MAX = "KEY_TPMS_PRESSURE_MAX";
    public static final String KEY_PRESSURE_MIN = "KEY_TPMS_PRESSURE_MIN";
    public static final String KEY_TEMPERATURE_MAX = "KEY_TPMS_TEMPERATURE_MAX";
    /** Defaults of the box: 3.2 bar, 1.8 bar, 75 ℃. */
    public static final int DEFAULT_PRESSURE_MAX = 32;
    public static final int DEFAULT_PRESSURE_MIN = 18;
    public static final int DEFAULT_TEMPERATURE_MAX = 75;

    public final Context mContext;
    public final ITPMSSettingView mView;
    public final TPMSSettingModel mModel = new TPMSSettingModel();
    @Nullable
    public ITPMSDevice mDevice;

    public TPMSSettingPresenter(@NonNull Context context, @NonNull ITPMSSettingView view) {
        mContext = context.getApplicationContext();
        mView = view;
        BleDispatcher.get().querySettings();
        showSettings();
    }

    private void showSettings() {
        mView.setAlarmSound(SpUtil.getBoolean(mContext, KEY_ALARM_SOUND, true));
        mView.setAlarmVibration(SpUtil.getBoolean(mContext, KEY_ALARM_VIBRATION, true));
        mView.setObdAlarmSound(SpUtil.getBoolean(mContext, KEY_OBD_ALARM_SOUND, false));
        Unit unit = SpUtil.getInt(mContext, KEY_PRESSURE_UNIT, Unit.BAR.value) == Unit.KPA.value ? Unit.KPA : Unit.BAR;
        mModel.setPressureUnit(unit);
        mView.setPressureUnit(unit);
        showThresholds();
    }

    private void showThresholds() {
        int max = mModel.getPressureMaxProgress(SpUtil.getInt(mContext, KEY_PRESSURE_MAX, DEFAULT_PRESSURE_MAX));
        int min = mModel.getPressureMinProgress(SpUtil.getInt(mContext, KEY_PRESSURE_MIN, DEFAULT_PRESSURE_MIN));
        int temperature = mModel.getTemperatureProgress(SpUtil.getInt(mContext, KEY_TEMPERATURE_MAX, DEFAULT_TEMPERATURE_MAX));
        mView.setPressureMaxProgress(max);
        mView.setPressureMaxValue(mModel.getPressureMaxValue(max));
        mView.setPressureMinProgress(min);
        mView.setPressureMinValue(mModel.getPressureMinValue(min));
        mView.setTemperatureProgress(temperature);
        mView.setTemperatureValue(mModel.getTemperatureValue(temperature));
    }

    public void setAlarmSound(boolean enable) {
        SpUtil.put(mContext, KEY_ALARM_SOUND, enable);
        BleDispatcher.get().setAlarmSound(enable);
    }

    public void setAlarmVibration(boolean enable) {
        SpUtil.put(mContext, KEY_ALARM_VIBRATION, enable);
        BleDispatcher.get().setAlarmVibration(enable);
    }

    public void setObdAlarmSound(boolean enable) {
        SpUtil.put(mContext, KEY_OBD_ALARM_SOUND, enable);
        BleDispatcher.get().setObdAlarmSound(enable);
    }

    public void setPressureUnit(@NonNull Unit unit) {
        SpUtil.put(mContext, KEY_PRESSURE_UNIT, unit.value);
        mModel.setPressureUnit(unit);
        BleDispatcher.get().setPressureUnit(unit);
        showThresholds();
    }

    public String getPressuresMaxValue(int progress) {
        return mModel.getPressureMaxValue(progress);
    }

    public String getPressuresMinValue(int progress) {
        return mModel.getPressureMinValue(progress);
    }

    public String getTemperatureValue(int progress) {
        return mModel.getTemperatureValue(progress);
    }

    public void setPressureMaxValue(int progress) {
        int value = mModel.getSettingPressureMaxValue(progress);
        SpUtil.put(mContext, KEY_PRESSURE_MAX, value);
        BleDispatcher.get().setPressureMaxValue(value);
    }

    public void setPressureMinValue(int progress) {
        int value = mModel.getSettingPressureMinValue(progress);
        SpUtil.put(mContext, KEY_PRESSURE_MIN, value);
        BleDispatcher.get().setPressureMinValue(value);
    }

    public void setTemperatureMaxValue(int progress) {
        int value = mModel.getSettingTemperatureMaxValue(progress);
        SpUtil.put(mContext, KEY_TEMPERATURE_MAX, value);
        BleDispatcher.get().setTemperatureMaxValue(value);
    }

    /** The box goes back to its defaults, and so does the page. */
    public void resetDefaultSettings() {
        BleDispatcher.get().resetDefaultSetting();
        SharedPreferences.Editor editor = SpUtil.getSharedPreferencesEditor(mContext);
        for (String key : new String[]{KEY_ALARM_SOUND, KEY_ALARM_VIBRATION, KEY_OBD_ALARM_SOUND, KEY_PRESSURE_UNIT,
                KEY_PRESSURE_MAX, KEY_PRESSURE_MIN, KEY_TEMPERATURE_MAX}) {
            editor.remove(key);
        }
        editor.commit();
        showSettings();
    }

    public void setDeviceInfo(@Nullable ITPMSDevice device) {
        mDevice = device;
    }
}
