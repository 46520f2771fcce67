package net.fennora.sytaren.bridge;

import net.fennora.sytaren.speech.engine.EngineManager;

/**
 * The speech engine, loaded by EngineBridge: its wake-up support and whether it is up.
 */
public class EngineBridgeImpl implements EngineBridgeInterface {

    @Override
    public boolean supportSpeechWakeup() {
        return EngineManager.getSupportSettings().supportSpeechWakeup();
    }

    @Override
    public boolean isEngineInitSuccess() {
        return EngineManager.isEngineInitSuccess();
    }
}
