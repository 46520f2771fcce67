package net.fennora.sytaren.speech.txz;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.L;

/**
 * The TXZ engine's view of the app: the voice domains of the page shown (on the car or the
 * phone), and the microphone's audio for its wake words.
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
        if (domains == null) {
            return;
        }
        preDomain = currentDomain;
        currentDomain = domains;
        EngineManager.getSettings().updateCurrentDomain(domains);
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

    /**
     * The microphone's audio as the wake words hear it (TxzMVW): the TXZ engine listens for its wake
     * words itself. A listening turn's recognizer gets the same audio from RecordManager, so it is
     * not handed on a second time.
     */
    public void recordByCar(byte[] buffer, int length, int sampleRate, int channel) {
    }
}
