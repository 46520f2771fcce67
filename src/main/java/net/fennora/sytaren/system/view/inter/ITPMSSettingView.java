package net.fennora.sytaren.system.view.inter;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.constant.Unit;

/** The TPMS settings page as its presenter fills it. */
public interface ITPMSSettingView {

    void setAlarmSound(boolean enable);

    void setAlarmVibration(boolean enable);

    void setObdAlarmSound(boolean enable);

    void setPressureUnit(@NonNull Unit unit);

    void setPressureMaxProgress(int progress);

    void setPressureMaxValue(String value);

    void setPressureMinProgress(int progress);

    void setPressureMinValue(String value);

    void setTemperatureProgress(int progress);

    void setTemperatureValue(String value);

    void onTyreChange(boolean studyMode);
}
