package net.fennora.sytaren.bluetooth;

import androidx.annotation.Nullable;

/** The accessory kinds BleService serves, passed to it as strings under "KEY_SUPPORT". */
public class SupportType {

    public enum Type {
        HUD("hud"),
        WRC("wrc");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        @Nullable
        public static Type of(@Nullable String value) {
            for (Type type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
