/*
 * Queries the car for theme information and returns the reply through a callback fixed at
 * construction. onResponse turns the response bytes into UTF-8 text and hands that text, unparsed,
 * to ICallback.onResult.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * Car phone query skin information
 */
public class ECP_P2C_QUERY_THEME_INFO extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_QUERY_THEME_INFO";
    public final @NonNull ICallback mCallback;

    public ECP_P2C_QUERY_THEME_INFO(@NonNull Context context, @NonNull ICallback mCallback) {
        super(context);
        this.mCallback = mCallback;
    }

    @Override
    public int onResponse() {
        // Only getByteDataLength bytes are used. An empty or null body produces no callback, and 0
        // is always returned.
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
        return 132400;
    }

    /**
     * Gets the decoded reply string without any interpretation.
     */
    public interface ICallback {
        void onResult(String query);
    }

}
