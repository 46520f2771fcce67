package net.fennora.sytaren.common;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The last channel customisation the server sent, as CustomMadeManager stores it under
 * "customMade_<channel>".
 */
public class CustomMadeCache {

    @Nullable
    public String get(@Nullable String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        return SpUtil.getString(MainApplication.getInstance(), String.format("customMade_%s", channel), null);
    }
}
