package net.fennora.sytaren.speech.utils;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;

/**
 * Whether the connected car has switched voice off for the phone.
 */
public class SpeechDisableUtils {
    public static boolean isSpeechDisableForCarOnPhone() {
        return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()
                && EngineManager.isDisableVR();
    }
}
