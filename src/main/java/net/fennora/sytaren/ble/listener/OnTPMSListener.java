package net.fennora.sytaren.ble.listener;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.ITPMSDevice;

/** Tyre-pressure sensor events: new tyre data, a finished tyre study, a tyre swap result. */
public interface OnTPMSListener {

    void onTyreDataChanged(@Nullable ITPMSDevice device);

    void onTyreStudySuccess(@Nullable ITPMSDevice device);

    void onTyreChange(boolean isSuccess);
}
