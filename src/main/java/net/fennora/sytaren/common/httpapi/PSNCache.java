package net.fennora.sytaren.common.httpapi;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The key the PSN api classes sign with and send as X-SDK-KEY, kept in the preferences.
 */
public class PSNCache {
    private static final String KEY_PSN = "psn_key";
    private static final PSNCache sCache = new PSNCache();

    public static PSNCache getCache() {
        return sCache;
    }

    public String getPsnKey() {
        return SpUtil.getString(MainApplication.getInstance(), KEY_PSN, "");
    }
}
