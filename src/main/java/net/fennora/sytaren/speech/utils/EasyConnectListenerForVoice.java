package net.fennora.sytaren.speech.utils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.OpenAndSafeDriveAppState;

/**
 * Holds a voice result's page until the car's projection is connected (the app queues it and
 * brings itself to the car's front), then shows it after the projection has settled.
 */
public class EasyConnectListenerForVoice {
    private static final int SETTLE_DELAY_MS = 300;
    private static final EasyConnectListenerForVoice INSTANCE = new EasyConnectListenerForVoice();

    public static EasyConnectListenerForVoice getInstance() {
        return INSTANCE;
    }

    public void addOnEasyConnectedDelay(@NonNull Runnable runnable) {
        OpenAndSafeDriveAppState.getInstance().runOnEasyConnect(
                () -> CBThreadPoolExecutor.runOnMainThread(runnable, SETTLE_DELAY_MS), true);
    }
}
