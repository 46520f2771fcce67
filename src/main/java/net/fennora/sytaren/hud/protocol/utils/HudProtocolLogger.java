package net.fennora.sytaren.hud.protocol.utils;

import net.fennora.sytaren.utils.L;

/**
 * The HUD protocol's log, under one tag.
 */
public final class HudProtocolLogger {
    public static final String TAG = "HudProtocol";

    private HudProtocolLogger() {
    }

    public static void v(String msg) {
        L.v(TAG, msg);
    }

    public static void d(String msg) {
        L.d(TAG, msg);
    }

    public static void e(String msg) {
        L.e(TAG, msg);
    }
}
