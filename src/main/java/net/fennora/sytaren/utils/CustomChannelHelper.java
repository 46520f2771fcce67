package net.fennora.sytaren.utils;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Channel-specific behaviour: which customer channel the linked car belongs to.
 */
public class CustomChannelHelper {
    /** The link channel of the customer whose default wallpaper ships with the app. */
    public static final String CHANNEL_FT = "ft";

    public static boolean isFt() {
        return CHANNEL_FT.equalsIgnoreCase(ChannelUtil.getLinkChannel(MainApplication.getInstance()));
    }
}
