package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car asks for the weather (answered by ECP_P2C_WEATHER_RESULT).
 */
public class ECP_C2P_QUERY_WEATHER extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_QUERY_WEATHER.class.getSimpleName();
    public static final int CMD = 0x00010240;

    public ECP_C2P_QUERY_WEATHER(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveQueryWeather();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
