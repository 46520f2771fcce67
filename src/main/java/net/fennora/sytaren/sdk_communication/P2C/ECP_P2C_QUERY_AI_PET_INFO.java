/*
 * Asks the car for AI pet information and passes the reply to the callback supplied at
 * construction. When a response arrives, onResponse decodes its bytes as UTF-8 text and hands the
 * text unparsed to ICallback.onResult.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * Car phone query AI pet information
 *
 */
public class ECP_P2C_QUERY_AI_PET_INFO extends SendCmdProcessor {
    private static final String TAG = "ECP_P2C_QUERY_AI_PET_INFO";

    public final @NonNull ICallback mCallback;

    public ECP_P2C_QUERY_AI_PET_INFO(@NonNull Context context, @NonNull ICallback callback) {
        super(context);
        this.mCallback = callback;
    }


    @Override
    public int onResponse() {
        // Only the first getByteDataLength bytes are decoded. An empty or null response skips the
        // callback, and the method returns 0 either way.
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
        return 132464;
    }

    /**
     * Receives the reply text exactly as decoded, with no parsing.
     */
    public interface ICallback {
        void onResult(String query);
    }

}
