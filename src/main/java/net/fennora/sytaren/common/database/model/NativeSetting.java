package net.fennora.sytaren.common.database.model;

/**
 * One stored setting: a number (switches store 1 or 0) and, for word settings, a text.
 */
public class NativeSetting {
    private final String setting_key;
    private final int setting_value;
    private final String setting_text;

    public NativeSetting(String settingKey, int settingValue, String settingText) {
        this.setting_key = settingKey;
        this.setting_value = settingValue;
        this.setting_text = settingText;
    }

    public String getSetting_key() {
        return setting_key;
    }

    public int getSetting_value() {
        return setting_value;
    }

    public String getSetting_text() {
        return setting_text;
    }

    public boolean getBooleanValue() {
        return setting_value != 0;
    }
}
