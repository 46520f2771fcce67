package net.fennora.sytaren.bridge;

import net.fennora.sytaren.NiLockFloatManager;

/**
 * The settings module's side of SettingsBridge (loaded by name): the lock float follows its switch; the
 * clear-pairing flag is kept for the link being stopped.
 */
public class SettingsBridgeImpl implements SettingsBridgeInterface {

    public volatile boolean clearPairing;

    @Override
    public void setClearPairing(boolean clear) {
        clearPairing = clear;
    }

    @Override
    public void onShowFloatButtonSettingChanged(boolean show) {
        NiLockFloatManager.get().onShowFloatButtonSettingChanged(show);
    }
}
