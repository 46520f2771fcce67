/*
 * Carries one chunk of TTS audio as a raw byte payload with no JSON wrapping. Three setAudioData
 * overloads fill mAudio from a ByteBuffer, an array prefix or an array range. preRequest hands
 * mAudio to the base request as it stands, and ResponseExecute.None is reported to the base class.
 * append2File can append the same bytes to tts.raw.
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

public class ECP_P2C_AUDIO_TTS_DATA extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_AUDIO_TTS_DATA.class.getSimpleName();
    public static final int CMD = 1610612736;

    @Nullable
    public byte[] mAudio;

    public ECP_P2C_AUDIO_TTS_DATA(@NonNull Context context) {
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
        // The payload is whatever the most recent setAudioData call stored. No copy or framing is
        // added here.
        mCmdBaseReq.setByteData(mAudio);
        return 0;
    }


    @Nullable
    public byte[] getAudioData() {
        return mAudio;
    }

    /**
     * Reads `length` bytes from the current position of `audio`, advancing its position.
     * @param audio
     * @param length
     */
    public void setAudioData(@NonNull ByteBuffer audio, int length) {
        mAudio = new byte[length];
        audio.get(mAudio, 0, length);
    }

    /**
     * Unlike the range overload, a null audio clears mAudio. Otherwise the first length bytes are
     * copied, with zero padding. For example, a 4-byte array with length 6 gives those 4 bytes
     * plus two zeros.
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
     * @param audio
     * @param start
     * @param end
     */
    public void setAudioData(@Nullable byte[] audio, int start, int end) {
        // A bad range, such as start past audio.length or start greater than end, is caught and
        // logged, and the previous mAudio is kept. For a 10-byte array, start 2 and end 6 keep
        // indices 2 to 5. A null audio is ignored.
        if (audio != null) {
            try {
                mAudio = Arrays.copyOfRange(audio, start, end);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Appends in mode true to the shared tts.raw, so successive chunks form one continuous raw
     * stream. Write errors are only logged.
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
