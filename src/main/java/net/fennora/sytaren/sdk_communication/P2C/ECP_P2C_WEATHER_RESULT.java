/*
 * Forwards a weather result that the caller has already serialised as JSON, sending its bytes
 * unchanged under command 0x20340.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

/**
 * App天气查询
 */
public class ECP_P2C_WEATHER_RESULT extends SendCmdProcessor {
    public static final int CMD = 0x20340;
    public static final String TAG = ECP_P2C_WEATHER_RESULT.class.getSimpleName();
    @NonNull
    public String weatherJson;

    public ECP_P2C_WEATHER_RESULT(@NonNull Context mContext, @NonNull String weatherJson) {
        super(mContext);
        this.weatherJson = weatherJson;
    }

    @Override
    public int preRequest() {
        L.d(TAG, "json: " + weatherJson);
        // The string is neither parsed nor checked here, so whatever the constructor received goes
        // out as-is, even an empty string.
        mCmdBaseReq.setByteData(weatherJson.getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
