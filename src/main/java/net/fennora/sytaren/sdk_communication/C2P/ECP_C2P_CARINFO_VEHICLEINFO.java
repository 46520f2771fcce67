package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car's vehicle info as a JSON text, handed on as it came.
 */
public class ECP_C2P_CARINFO_VEHICLEINFO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CARINFO_VEHICLEINFO.class.getSimpleName();
    public static final int CMD = 0x00010180;

    public ECP_C2P_CARINFO_VEHICLEINFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveCarVehicleInfo(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
