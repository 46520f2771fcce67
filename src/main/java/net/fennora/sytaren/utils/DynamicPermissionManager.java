/*
 * Keeps one shared registry of permission-grant listeners and passes a grant code to them.
 * getManager creates the single instance lazily with double-checked locking on the volatile field.
 * Add, notify and remove each lock on the list itself, so they never interleave.
 */
package net.fennora.sytaren.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 动态权限管理类
 */
public class DynamicPermissionManager {


    public final List<OnPermissionGrantCallBackListener> listeners = new ArrayList<>();

    public static volatile DynamicPermissionManager instance;

    public static DynamicPermissionManager getManager() {
        if (instance == null) {
            synchronized (DynamicPermissionManager.class) {
                if (instance == null) {
                    instance = new DynamicPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null and already registered listeners are ignored, so each listener is called at most once
     * per notify.
     */
    public void addPermissionCallBackListener(OnPermissionGrantCallBackListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Listeners run on the calling thread, in the order they were added, while the list lock is
     * held, so a slow listener delays any concurrent add or remove.
     */
    public void notifyPermissionGrant(int grantCode) {
        synchronized (listeners) {
            for (OnPermissionGrantCallBackListener listener : listeners) {
                if (listener != null) {
                    listener.callbackPermissionGrant(grantCode);
                }
            }
        }
    }

    public void removePermissionCallBackListener(OnPermissionGrantCallBackListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface OnPermissionGrantCallBackListener {
        void callbackPermissionGrant(int grantCode);
    }
}
