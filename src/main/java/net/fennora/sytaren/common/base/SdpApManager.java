/*
 * Singleton that relays hotspot-creation and group-join outcomes to a one-shot OnCreateApListener
 * and a long-lived OnSdpStateCallback, and keeps whether AP mode is in use. createPhoneAp sets the
 * frequency, stores the listener and starts hotspot creation, whose results come back through
 * onCreateApSuccess and onCreateApFail. The AP flag is read from preferences when the instance is
 * built, written after a successful join only once init has been called, and removed when set to
 * false.
 */
package net.fennora.sytaren.common.base;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;

public class SdpApManager {

    public static final String TAG = "PhoneApManager";
    public static SdpApManager manager;
    public OnSdpStateCallback callback;
    public OnCreateApListener listener;
    public boolean isInitialized = false;
    public boolean isApType = SpUtil.getBoolean(MainApplication.getInstance(), "KEY_SDP_AP", false);

    public SdpApManager() {
        L.d(TAG, "init: isApType:" + isApType);
    }

    public static SdpApManager getInstance() {
        if (manager == null) {
            synchronized (SdpApManager.class) {
                if (manager == null) {
                    manager = new SdpApManager();
                }
            }
        }
        return manager;
    }

    public void init() {
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setApType(boolean isApType) {
        this.isApType = isApType;
        if (!isApType) {
            SpUtil.remove(MainApplication.getInstance(), "KEY_SDP_AP");
        }
        L.cd(TAG, "setApType: " + this.isApType);
    }

    public boolean isApType() {
        return isApType;
    }

    public void setCallback(OnSdpStateCallback callback) {
        this.callback = callback;
    }

    /**
     * The listener is dropped after a join success or a failure, but not after creation success,
     * so it can still receive the later join result.
     */
    public void joinGroupSuccess() {
        if (listener != null) {
            listener.joinGroupSuccess();
            listener = null;
        }
        if (callback != null) {
            callback.joinGroupSuccess();
        }
        if (isInitialized) {
            SpUtil.put(MainApplication.getInstance(), "KEY_SDP_AP", isApType);
        }
    }

    public void onCreateApSuccess() {
        if (listener != null) {
            listener.onCreateApSuccess();
        }
    }

    public void onCreateApFail(int reason) {
        if (listener != null) {
            listener.onCreateApFail(reason);
            listener = null;
        }
        if (callback != null) {
            callback.onCreateApFail(reason);
        }
    }

    public void callBackInteractGroup() {
        if (callback != null) {
            callback.onInteractGroup();
        }
    }

    /**
     * Replaces any listener still waiting from an earlier call.
     */
    public void createPhoneAp(int isDWFrequency, OnCreateApListener listener) {
        this.listener = listener;
        WifiHotspotUtils.setPhoneApFrequency(isDWFrequency);
        L.d(TAG, "createPhoneAp: frequency :" + isDWFrequency);
        WifiHotspotUtils.createHotspot(new WifiHotspotUtils.StatusCallback() {
            @Override
            public void createSuccess() {
                onCreateApSuccess();
            }

            @Override
            public void createFailed() {
                // A failure without a reason is reported as -1.
                onCreateApFail(-1);
            }

            @Override
            public void createFailed(int reason) {
                onCreateApFail(reason);
            }
        });
    }

    public interface OnSdpStateCallback {

        void joinGroupSuccess();

        void onCreateApFail(int reason);

        void onInteractGroup();
    }

    public interface OnCreateApListener {

        void joinGroupSuccess();

        void onCreateApSuccess();

        void onCreateApFail(int reason);
    }

}
