package net.fennora.sytaren.bridge;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's default display and tells the callbacks each time its rotation changes.
 */
public class RotationBridge implements RotationBridgeInterface, DisplayManager.DisplayListener {

    private static final RotationBridge INSTANCE = new RotationBridge();
    private final CopyOnWriteArrayList<OnPhoneRotationChangedCallback> callbacks = new CopyOnWriteArrayList<>();
    private DisplayManager displayManager;
    private int lastRotation = -1;

    public static RotationBridgeInterface getImpl() {
        return INSTANCE;
    }

    @Override
    public synchronized void addPhoneRotationChangedCallback(Context context, OnPhoneRotationChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (displayManager == null) {
            displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            lastRotation = rotation();
            displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        }
    }

    @Override
    public synchronized void removePhoneRotationChangedCallback(OnPhoneRotationChangedCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && displayManager != null) {
            displayManager.unregisterDisplayListener(this);
            displayManager = null;
        }
    }

    private int rotation() {
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return display == null ? -1 : display.getRotation();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        int rotation = rotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            for (OnPhoneRotationChangedCallback callback : callbacks) {
                callback.onRotationChanged(rotation);
            }
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
