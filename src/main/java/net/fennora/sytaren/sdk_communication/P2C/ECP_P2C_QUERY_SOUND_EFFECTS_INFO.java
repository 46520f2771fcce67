/*
 * Asks the car for sound effect information and delivers the answer through the callback supplied
 * at construction. onResponse converts the response bytes into a UTF-8 string and forwards it as
 * is to ICallback.onResult, leaving any parsing to the caller.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * The car phone inquires about the sound effect information
 */
public class ECP_P2C_QUERY_SOUND_EFFECTS_INFO extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_QUERY_SOUND_EFFECTS_INFO";

    public final @NonNull ICallback mCallback;

    public ECP_P2C_QUERY_SOUND_EFFECTS_INFO(@NonNull Context context, @NonNull ICallback callback) {
        super(context);
        this.mCallback = callback;
    }


    @Override
    public int onResponse() {
        // Reads exactly getByteDataLength bytes. If the length is zero or the data is null, the
        // callback is skipped, and the method returns 0 regardless.
        if (mCmdResp.getByteDataLength() > 0 && mCmdResp.getByteData() != null) {
            String data = new String(mCmdResp.getByteData(), 0, mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
            L.d(TAG, "receive: " + data);
            if (mCallback != null)
                mCallback.onResult(data);
        }

        return 0;
    }

    @Override
    public int getCMD() {
        return 132336;
    }

    /**
     * info is the unparsed UTF-8 text of the response.
     */
    public interface ICallback {
        void onResult(String info);
    }

}
