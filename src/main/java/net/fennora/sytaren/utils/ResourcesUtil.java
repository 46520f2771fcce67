package net.fennora.sytaren.utils;

import android.content.res.Resources;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Names of resources, for messages.
 */
public class ResourcesUtil {

    /** The entry name of a view id ("mirror_container"), or its hex value when it has none. */
    public static String getIdName(int id) {
        try {
            return MainApplication.getInstance().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return "0x" + Integer.toHexString(id);
        }
    }
}
