package net.fennora.sytaren.speech.txz;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.asr.EngineASR;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.L;

/**
 * The TXZ engine's view of the app: the voice domains of the page shown (on the car or the
 * phone), and the car's microphone audio while a turn listens.
 */
public class TxzVoiceManager {
    private static final String TAG = "TxzVoiceManager";
    private static TxzVoiceManager instance;
    @Nullable
    private String[] currentDomain;
    @Nullable
    private String[] preDomain;

    public static synchronized TxzVoiceManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new TxzVoiceManager();
        }
        return instance;
    }

    private void apply(@Nullable String[] domains) {
        preDomain = currentDomain;
        currentDomain = domains;
        if (domains != null) {
            EngineManager.getSettings().updateCurrentDomain(domains);
        }
    }

    public void updateCarPageDomain(String[] domains) {
        L.d(TAG, "car page domain " + (domains == null ? 0 : domains.length));
        apply(domains);
    }

    public void updateCurrentDomain(String[] domains) {
        apply(domains);
    }

    /**
     * Goes back to the domains set before the last change.
     */
    public void resetPreDomain() {
        apply(preDomain);
    }

    public void recordByCar(byte[] buffer, int length, int sampleRate, int channel) {
        EngineASR asr = EngineManager.getASR();
        if (asr.isASR()) {
            asr.setMVWBuffer(buffer, 0, length);
        }
    }
}
