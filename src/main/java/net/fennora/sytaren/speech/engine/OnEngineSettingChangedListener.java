package net.fennora.sytaren.speech.engine;

/**
 * Told when a speech setting changes (wake-up, global wake words, "what you see you can say").
 */
public interface OnEngineSettingChangedListener {
    void onEngineSettingChanged(EngineSettings settings);
}
