package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the settings module.
 */
public interface SettingsBridgeInterface {

    void setClearPairing(boolean clear);

    void onShowFloatButtonSettingChanged(boolean show);
}
