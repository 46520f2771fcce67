/*
 * Carries one chunk of voice-recognition audio as a raw byte payload with no JSON wrapping. Unlike
 * the TTS command, the ByteBuffer overload copies bytes without consuming them, so the caller's
 * buffer can be read again. preRequest hands mAudio to the base request unchanged,
 * ResponseExecute.None is reported to the base class, and append2File writes to the shared
 * tts.raw.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

public class ECP_P2C_AUDIO_VR_DATA extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_AUDIO_VR_DATA.class.getSimpleName();
    public static final int CMD = 1610612752;

    @Nullable
    public byte[] mAudio;

    public ECP_P2C_AUDIO_VR_DATA(@NonNull Context context) {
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



    @Override
    public int preRequest() {
        mCmdBaseReq.setByteData(mAudio);
        return 0;
    }


    @Nullable
    public byte[] getAudioData() {
        return mAudio;
    }

    /**
     * Reads `length` bytes from the current position of `audio` without moving its position.
     *
     * @param audio
     * @param length
     */
    public void setAudioData(@NonNull ByteBuffer audio, int length) {
        mAudio = new byte[length];
        int oldpos = audio.position();  // save old value
        // get advances the position by length, and the next line resets it to oldpos. For example,
        // position 8 with length 100 ends at 8, not 108. Casting to Buffer binds the call to
        // Buffer.position(int), not the ByteBuffer override that only newer Java levels declare.
        audio.get(mAudio, 0, length);
        ((Buffer) audio).position(oldpos);
    }

    /**
     * A null audio clears mAudio. Otherwise the first length bytes are copied, zero-padded when
     * length is larger than the array.
     */
    public void setAudioData(@Nullable byte[] audio, int length) {
        if (audio != null) {
            mAudio = Arrays.copyOf(audio, length);
        } else {
            mAudio = null;
        }
    }

    /**
     * Copies the bytes of `audio` from index `start` (inclusive) to `end` (exclusive).
     *
     * @param audio
     * @param start
     * @param end
     */
    public void setAudioData(@Nullable byte[] audio, int start, int end) {
        // An invalid range is caught and logged, and the old mAudio is kept. For example, start 2
        // and end 6 keep indices 2 to 5. A null audio changes nothing.
        if (audio != null) {
            try {
                mAudio = Arrays.copyOfRange(audio, start, end);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Appends to the same tts.raw used by the TTS and talkie commands, so their chunks interleave
     * in call order.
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
