package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the rider is in a talkie team (1) or not (0). Payload: {"status"}.
 */
public class ECP_P2C_TALK_TEAM_UP_STATUS extends SendCmdProcessor {
    public static final int CMD = 0x20380;
    public int mStatus;

    public ECP_P2C_TALK_TEAM_UP_STATUS(@NonNull Context context) {
        super(context);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public int preRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", mStatus);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(json.toString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
