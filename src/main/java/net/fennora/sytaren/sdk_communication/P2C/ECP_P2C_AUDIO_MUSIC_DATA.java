/*
 * Carries raw audio bytes as the body of one command, without JSON wrapping, and checks an
 * optional JSON reply for an accept flag. Callers fill the buffer through one of the setAudioData
 * overloads before preRequest attaches it. append2File writes the same bytes to a tts.raw file.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_AUDIO_MUSIC_DATA extends SendCmdProcessor {
    public static final  String  TAG = ECP_P2C_AUDIO_MUSIC_DATA.class.getSimpleName();
    public static final int CMD = 0x60000030;
    @Nullable
    public byte[] mAudio;

    public ECP_P2C_AUDIO_MUSIC_DATA(@NonNull Context context) {
        super(context);
    }

    @Override
    public @NonNull ResponseExecute getResponseProcessType(){
        return ResponseExecute.None;
    }

    @Override
    public int preRequest() {
        // The array is attached as it is. It is null if nothing was set or if the last
        // setAudioData call received a null buffer.
        mCmdBaseReq.setByteData(mAudio);
        return 0;
    }

    @Override
    public int onResponse() {
        // A missing or empty reply counts as success. A reply is rejected with -1 only when it
        // parses as JSON and its accept value, compared case-insensitively, is not "true".
        // {"accept":"false"} and {} give -1, {"accept":true} gives 0, and text that does not parse
        // gives 0.
        if(mCmdResp.getByteData() !=null && mCmdResp.getByteDataLength() >0) {
            String resp = new String(mCmdResp.getByteData(), 0,
                    mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if (!"true".equalsIgnoreCase(jsonObject.optString("accept"))) {
                    return -1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public @Nullable byte[] getAudioData(){
        return mAudio;
    }
    /**
     * Copies exactly length bytes from the buffer's current position and advances that position. A
     * buffer with fewer remaining bytes throws BufferUnderflowException.
     */
    public void setAudioData(@NonNull ByteBuffer audioBuf, int length) {
        mAudio = new byte[length];
        audioBuf.get(mAudio, 0, length);
    }
    /**
     * Copies into a fresh array, so later changes to the caller's array do not affect the pending
     * send. For example, offset 4 and length 8 copy bytes 4 to 11. A null buffer clears the data.
     */
    public void setAudioData(@Nullable byte[] audioBuf, int offsetInBytes, int length) {
        if(audioBuf != null) {
            mAudio = new byte[length];
            System.arraycopy(audioBuf, offsetInBytes, mAudio, 0, length);
        } else {
            mAudio = null;
        }
    }

    /**
     * Opens the file in append mode, so successive calls concatenate chunks into one file. An IO
     * failure is only logged.
     */
    public void append2File() {
        if(this.mAudio == null) return;
        File ttsFile = new File(FileStorageManager.getTtsDir(), "tts.raw");
        try (FileOutputStream fos = new FileOutputStream(ttsFile, true)){
            fos.write(mAudio);
            fos.flush();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
