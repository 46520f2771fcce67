package net.fennora.sytaren.speech.asr;

import androidx.annotation.NonNull;

import net.fennora.sytaren.speech.model.SRData;

/**
 * Events of one recognition turn: begin, volume, partial text, the result, errors and end.
 */
public interface ASRListener {
    void asrBegin();

    void asrError(int code, String randomRawText);

    void asrSuccess(@NonNull SRData srData);

    void asrSuccessSync(@NonNull SRData srData);

    void asrRecognize(String data);

    void asrVolume(int volume);

    void asrEnd();

    void asrRealTimeTextSync(String json);
}
