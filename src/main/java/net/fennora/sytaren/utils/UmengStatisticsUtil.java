package net.fennora.sytaren.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Parameters the statistics events carry.
 */
public class UmengStatisticsUtil {

    /** The car's channel as an event parameter; null before a car has told its channel. */
    @Nullable
    public static Map<String, String> getParamsWithChannel() {
        String channel = SpUtil.getChannel(MainApplication.getInstance());
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        return params;
    }
}
