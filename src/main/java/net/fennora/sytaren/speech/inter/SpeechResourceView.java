package net.fennora.sytaren.speech.inter;

import net.fennora.sytaren.speech.model.VoiceResourceEntity;

/**
 * The page of voice packs: which pack is in use, and switching to another one.
 */
public interface SpeechResourceView {
    VoiceResourceEntity getLoadTittle();

    void onLoadTittle(VoiceResourceEntity entity);

    /**
     * Switches to entity; the callback gets 0 on success.
     */
    void useSource(VoiceResourceEntity entity, UseResultCallback callback);

    interface UseResultCallback {
        void onResult(int changeResult);
    }
}
