/*
 * Enumerates the three server environments with the integer codes stored in environment JSON and
 * debug settings; convert turns a code back into a constant.
 */
package net.fennora.sytaren.common.debug;

import androidx.annotation.NonNull;

public enum EnvironmentType {
    ONLINE(0, ""),
    PRE_ONLINE(1, ""),
    SANDBOX(2, "");

    private final int value;
    private final String description;
    EnvironmentType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Any code other than 1 or 2, including 0 and unknown values, returns ONLINE, so the result is
     * never null.
     */
    @NonNull
    public static EnvironmentType convert(int type) {
        if (PRE_ONLINE.value == type) {
            return PRE_ONLINE;
        } else if (SANDBOX.value == type) {
            return SANDBOX;
        }
        return ONLINE;
    }
}
