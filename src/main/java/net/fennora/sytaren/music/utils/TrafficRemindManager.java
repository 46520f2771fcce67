package net.fennora.sytaren.music.utils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;

/**
 * Whether the driver still has to be told that online music plays over mobile data: once per
 * voice reminder, and never after they turned it off.
 */
public class TrafficRemindManager {
    public static final String SP_TRAFFIC_REMIND_OFF = "SP_TRAFFIC_REMIND_OFF";
    private static final TrafficRemindManager INSTANCE = new TrafficRemindManager();
    private volatile boolean speechRemind;

    @NonNull
    public static TrafficRemindManager get() {
        return INSTANCE;
    }

    public boolean isNeedRemind() {
        if (speechRemind) {
            return false;
        }
        return SpMusicUtil.getInt(MainApplication.getInstance(), SP_TRAFFIC_REMIND_OFF, 0) == 0;
    }

    /**
     * Set once the voice assistant has said the reminder.
     */
    public void setSpeechRemind(boolean reminded) {
        speechRemind = reminded;
    }
}
