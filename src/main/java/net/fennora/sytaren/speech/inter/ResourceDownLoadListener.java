package net.fennora.sytaren.speech.inter;

import net.fennora.sytaren.speech.model.VoiceResourceEntity;

/**
 * Told how the download of a voice pack goes.
 */
public interface ResourceDownLoadListener {
    void onWait(VoiceResourceEntity entity);

    void onStart(VoiceResourceEntity entity);

    void onProcess(VoiceResourceEntity entity, int progress);

    void onComplete(VoiceResourceEntity entity);

    void onFail(VoiceResourceEntity entity, int networkType, String reason);
}
