/*
 * Requests wallpaper information from the car and reports the answer to the callback passed into
 * the constructor. onResponse decodes the response bytes as UTF-8 and gives the resulting string,
 * unchanged, to ICallback.onResult.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * Car phone wallpaper information
 *
 */
public class ECP_P2C_QUERY_WALLPAPER_INFO extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_QUERY_WALLPAPER_INFO";


    public final @NonNull ICallback mCallback;

    public ECP_P2C_QUERY_WALLPAPER_INFO(@NonNull Context context,@NonNull ICallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    public int onResponse() {
        // Decodes getByteDataLength bytes only. With no bytes or null data the callback is not
        // called, and the method returns 0 either way.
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
        return 132368;
    }


    /**
     * onResult receives the raw decoded reply text.
     */
    public interface ICallback{
        void onResult(String query);
    }
}
