/*
 * Represents one multifunction button event: a key code taken from the ECP_BTN_KEY constants, an
 * action converted from a button-type code to a key-action byte, and the creation time in
 * milliseconds. Callers create an instance and then set the key type and action. The setters
 * return 0 on success, and setAction returns -1 for an unmapped code.
 */
package net.fennora.sytaren.sdk_communication;

/**
 * ObjectCode for Multifunction key
 */
public class MultifunctionKey {
    public static final int ECP_BTN_KEY_TALKIE = 0x1010;
    public static final int ECP_BTN_KEY_TALKIE_GROUP_MUTE = 0x1011;
    public static final int ECP_BTN_KEY_TALKIE_GROUP_CANCEL_MUTE = 0x1012;
    public static final int ECP_BTN_KEY_TALKIE_GROUP_SWITCH_MUTE = 0x1013;

    public static final int ECP_BTN_KEY_NAVIGATION = 0x1020;

    public static final int ECP_BTN_KEY_VOICE_ASSISTANT = 0x1030;

    public static final int ECP_BTN_KEY_MEDIA_PLAY = 0x1040;
    public static final int ECP_BTN_KEY_MEDIA_NEXT = 0x1041;
    /**
     * PAUSE is 0x1043 and PREVIOUS is 0x1042, so the media codes are not listed in value order.
     */
    public static final int ECP_BTN_KEY_MEDIA_PAUSE = 0x1043;
    public static final int ECP_BTN_KEY_MEDIA_PREVIOUS = 0x1042;
    public static final int ECP_BTN_KEY_MEDIA_STOP = 0x1044;
    public static final int ECP_BTN_KEY_MEDIA_REWIND = 0x1045;
    public static final int ECP_BTN_KEY_MEDIA_FAST_FORWARD = 0x1046;
    public static final int ECP_BTN_KEY_MEDIA_PLAY_PAUSE = 0x1047;

    public static final int ECP_BTN_KEY_VOLUME_UP = 0x1050;
    public static final int ECP_BTN_KEY_VOLUME_DOWN = 0x1051;
    public static final int ECP_BTN_KEY_BACK = 0x1080;
    public static final int ECP_BTN_KEY_TOPLEFT = 0x1060;
    public static final int ECP_BTN_KEY_TOPRIGHT = 0x1061;
    public static final int ECP_BTN_KEY_BOTTOMLEFT = 0x1062;
    public static final int ECP_BTN_KEY_BOTTOMRIGHT = 0x1063;
    public static final int ECP_BTN_KEY_MODE = 0x1070;
    public static final int ECP_BTN_KEY_FOCUS_BACKWARD = 0x1101;
    public static final int ECP_BTN_KEY_FOCUS_FORWARD = 0x1102;
    public static final int ECP_BTN_KEY_FOCUS_LEFT = 0x1103;
    public static final int ECP_BTN_KEY_FOCUS_RIGHT = 0x1104;
    public static final int ECP_BTN_KEY_FOCUS_UP = 0x1105;
    public static final int ECP_BTN_KEY_FOCUS_DOWN = 0x1106;
    public static final int ECP_BTN_KEY_FOCUS_ENTER = 0x1107;
    public static final int ECP_BTN_KEY_PARALLEL_WORLD_MENU = 0x1200;
    public static final int ECP_BTN_KEY_PARALLEL_WORLD_HOME = 0x1201;
    public static final int ECP_BTN_KEY_PARALLEL_WORLD_BACK = 0x1202;

    /**
     * Button-type codes passed to setAction; only click and long press are mapped, so double click
     * is rejected.
     */
    public static final int ECP_BTN_TYPE_CLICK = 0x02;
    public static final int ECP_BTN_TYPE_DOUBLE_CLICK = 0x03;
    public static final int ECP_BTN_TYPE_LONG_PRESS = 0x04;

    public static final int ECP_BTN_ENFORCE_LANDSCAPE = 0x1090;
    public static final int ECP_BTN_CANCEL_LANDSCAPE = 0x1091;
    public static final int ECP_BTN_ENFORCE_OR_CANCEL_LANDSCAPE = 0x1092;

    /**
     * Casting to byte makes these negative: 0xA1 becomes -95 and 0xA3 becomes -93, and that
     * sign-extended value is what action holds.
     */
    public static final byte KEY_ACTION_SINGLE = (byte) 0xA1;
    public static final byte KEY_ACTION_LONG_PRESS = (byte) 0xA3;

    public int keyType;
    public int action;
    /**
     * Wall-clock time in milliseconds at construction, not a duration.
     */
    public long mTimeSpan;

    public MultifunctionKey() {
        mTimeSpan = System.currentTimeMillis();
    }

    public int getKeyFuntion() {
        return keyType;
    }

    public int getAction() {
        return action;
    }

    /**
     * Converts a button-type code into the key-action byte. For example, 0x02 stores -95 and
     * returns 0, while 0x03 or any unknown code returns -1 and leaves the previous action
     * unchanged.
     */
    public int setAction(int action) {
        switch (action) {
            case ECP_BTN_TYPE_CLICK:
                this.action = KEY_ACTION_SINGLE;
                break;
            case ECP_BTN_TYPE_LONG_PRESS:
                this.action = KEY_ACTION_LONG_PRESS;
                break;
            default:
                return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + " " + keyType + " ,action:" + action;
    }

    public long getTimeSpan() {
        return mTimeSpan;
    }

    /**
     * Stores any value without checking it against the key constants and always returns 0.
     */
    public int setKeyType(int type) {
        keyType = type;
        return 0;
    }
}
