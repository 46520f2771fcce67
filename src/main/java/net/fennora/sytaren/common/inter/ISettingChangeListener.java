package net.fennora.sytaren.common.inter;

/**
 * Told when a setting (by key) changes to a new status.
 */
public interface ISettingChangeListener {
    void onSettingChangeListener(String key, int status);
}
