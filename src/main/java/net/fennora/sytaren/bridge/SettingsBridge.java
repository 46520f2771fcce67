package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's SettingsBridgeImpl, loaded by name. Without one the settings are not applied elsewhere.
 */
public class SettingsBridge implements SettingsBridgeInterface {

    private static volatile SettingsBridgeInterface sInstance;
    private SettingsBridgeInterface mImpl;

    public static SettingsBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (SettingsBridge.class) {
                if (sInstance == null) {
                    sInstance = new SettingsBridge();
                }
            }
        }
        return sInstance;
    }

    private SettingsBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (SettingsBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("SettingsBridge", "not support " + implName);
        }
    }

    @Override
    public void setClearPairing(boolean clear) {
        if (mImpl != null) {
            mImpl.setClearPairing(clear);
        }
    }

    @Override
    public void onShowFloatButtonSettingChanged(boolean show) {
        if (mImpl != null) {
            mImpl.onShowFloatButtonSettingChanged(show);
        }
    }
}
