package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * A phone-controls-car request (PhoneControlCarManager) as JSON; the car answers with
 * ECP_C2P_PHONE_CONTROL_CAR_RESULT.
 */
public class ECP_P2C_PHONE_CONTROL_CAR extends SendCmdProcessor {
    public static final int CMD = 0x20370;
    public String mControlCarJson;

    public ECP_P2C_PHONE_CONTROL_CAR(@NonNull Context context) {
        super(context);
    }

    public void setControlCarJson(String json) {
        mControlCarJson = json;
    }

    @Override
    public int preRequest() {
        mCmdBaseReq.setByteData(mControlCarJson == null ? null : mControlCarJson.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
