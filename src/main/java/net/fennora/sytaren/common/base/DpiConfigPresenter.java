/*
 * Stores one dpi per channel name in the private preference file mirror_dpi_config, behind a
 * lazily made singleton.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.fennora.sytaren.utils.L;

public class DpiConfigPresenter {
    private static final String TAG = "DpiConfigPresenter";

    /**
     * Holder class: the instance is created by class initialisation on the first getInstance call.
     */
    public static final class InstanceHolder {
        public static final DpiConfigPresenter instance = new DpiConfigPresenter();
    }

    public static DpiConfigPresenter getInstance() {
        return DpiConfigPresenter.InstanceHolder.instance;
    }

    private DpiConfigPresenter() {
    }

    public int getDpi(String channel) {
        // 0 comes back when the channel has no entry, and isDpiValid treats 0 as unset.
        int dpi = 0;
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences("mirror_dpi_config", Context.MODE_PRIVATE);
        if (sp != null) {
            dpi = sp.getInt(channel, dpi);
        }
        return dpi;
    }

    public void setDpi(String channel, int dpi) {
        L.d(TAG, "setDpi: channel=" + channel + " ,dpi=" + dpi);
        if (TextUtils.isEmpty(channel)) {
            L.e(TAG, "channel is null");
            return;
        }
        SharedPreferences.Editor editor = MainApplication.getInstance().getSharedPreferences("mirror_dpi_config", Context.MODE_PRIVATE).edit();
        editor.putInt(channel, dpi);
        // apply writes to disk in the background, while the new value is readable from memory at
        // once.
        editor.apply();
    }

    public void clearDpi() {
        SharedPreferences.Editor editor = MainApplication.getInstance().getSharedPreferences("mirror_dpi_config", Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so the logged result tells whether the clear reached disk.
        boolean result = editor.commit();
        L.d(TAG, "clearDpi: result = " + result);
    }

    public boolean isDpiValid(int dpi) {
        return dpi > 0;
    }
}
