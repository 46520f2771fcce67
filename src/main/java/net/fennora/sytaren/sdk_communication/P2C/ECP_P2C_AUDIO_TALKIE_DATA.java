/*
 * Carries one chunk of talkie audio as a raw byte payload. A setter copies bytes from a ByteBuffer
 * or an array into mAudio, and preRequest passes that array to the base request unchanged. The
 * command reports ResponseExecute.None to the base class, and append2File can write the current
 * chunk to disk.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

public class ECP_P2C_AUDIO_TALKIE_DATA extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_AUDIO_TALKIE_DATA.class.getSimpleName();
    public static final int CMD = 1610612768;
    @Nullable
    public byte[] mAudio;

    public ECP_P2C_AUDIO_TALKIE_DATA(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @NonNull
    @Override
    public ResponseExecute getResponseProcessType() {
        return ResponseExecute.None;
    }


    /**
     * Reads length bytes from the buffer's current position and advances that position by length.
     * If fewer than length bytes remain, get throws BufferUnderflowException.
     */
    public void setAudioData(@NonNull ByteBuffer byteBuffer, int length) {
        mAudio = new byte[length];
        byteBuffer.get(mAudio, 0, length);
    }

    /**
     * This replaces the data rather than appending to it. mAudio becomes the first length bytes of
     * audio, zero-padded when length exceeds audio.length. A null audio keeps the previous chunk.
     */
    public void addAudioData(@Nullable byte[] audio, int length) {
        if (audio != null) {
            mAudio = Arrays.copyOf(audio, length);
        }
    }

    @Nullable
    public byte[] getAudioData() {
        return mAudio;
    }

    @Override
    public int preRequest() {
        mCmdBaseReq.setByteData(mAudio);
        return 0;
    }

    /**
     * The stream opens in append mode, so repeated calls join chunks in the same tts.raw file that
     * the TTS and VR data commands write. An IOException is logged and that chunk is not written.
     */
    public void append2File() {
        if (mAudio == null) {
            return;
        }
        File file = new File(FileStorageManager.getTtsDir(), "tts.raw");
        try (FileOutputStream stream = new FileOutputStream(file, true)) {
            stream.write(mAudio);
            stream.flush();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }
}
