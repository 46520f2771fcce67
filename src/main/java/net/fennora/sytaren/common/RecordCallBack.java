package net.fennora.sytaren.common;

import androidx.annotation.Nullable;

/**
 * Receives microphone audio, from the phone or relayed from the car: start with its rate and
 * channels, PCM buffers, volume, end and errors. isReadShort picks 16-bit samples over bytes.
 */
public interface RecordCallBack {
    void OnRecordError(int errorType);

    void onVolumeChange(int volume);

    void recordStart(int sampleRate, int channel);

    void recordEnd();

    void recordBuffer(short[] buffer, int offset, int size, int extInfo);

    void recordBuffer(@Nullable byte[] buffer, int offset, int size, int extInfo);

    void recordBufferByCar(byte[] bytes, int offset, int size, int extInfo);

    boolean isReadShort();
}
