package net.fennora.sytaren.speech.engine;

import androidx.annotation.NonNull;

import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissmvw;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissse;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisssr;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisstts;
import net.fennora.sytaren.speech.txz.tmp.ITmpAdapterManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpApplicationAdapter;
import net.fennora.sytaren.speech.txz.tmp.ITmpAsrManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpInitManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpUIBridgeManager;

/**
 * A speech engine (recognition, synthesis, wake word) as the program reaches it: the managers of
 * the TXZ engine and the native libraries of the iFlytek one.
 */
public interface SpeechEngine {
    @NonNull
    ITmpApplicationAdapter applicationAdapter();

    @NonNull
    ITmpAdapterManager adapterManager();

    @NonNull
    ITmpInitManager initManager();

    @NonNull
    ITmpAsrManager asrManager();

    @NonNull
    ITmpUIBridgeManager uIBridgeManager();

    @NonNull
    ITmpTtsManager ttsManager();

    boolean supportTTSOnly();

    @NonNull
    ITmplibissmvw libissmvw();

    @NonNull
    ITmplibissse libissse();

    @NonNull
    ITmplibisssr libisssr();

    @NonNull
    ITmplibisstts libisstts();
}
