/*
 * Queries the car for small screen window information and hands the reply to a callback given in
 * the constructor. onResponse decodes the response body as UTF-8 text and passes that string
 * straight to ICallback.onResult, without interpreting it.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * Car phone query small screen window information
 *
 */
public class ECP_P2C_QUERY_SMALL_SCREEN_WINDOW_INFO extends SendCmdProcessor {
    private static final String TAG = "ECP_P2C_QUERY_SMALL_SCREEN_WINDOW_INFO";

    public final @NonNull ICallback mCallback;

    public ECP_P2C_QUERY_SMALL_SCREEN_WINDOW_INFO(@NonNull Context context, @NonNull ICallback callback) {
        super(context);
        this.mCallback = callback;
    }


    @Override
    public int onResponse() {
        // Decodes only the first getByteDataLength bytes. A zero length or null data means no
        // callback runs, and 0 is returned in every case.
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
        return 132432;
    }

    /**
     * The query argument is the raw decoded reply string.
     */
    public interface ICallback {
        void onResult(String query);
    }

}
