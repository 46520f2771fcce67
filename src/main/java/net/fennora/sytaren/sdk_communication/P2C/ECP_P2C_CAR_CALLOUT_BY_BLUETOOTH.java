package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the car to dial a number over its Bluetooth phone. Payload: {"name", "number"}.
 */
public class ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH.class.getSimpleName();
    public static final int CMD = 0x20250;
    public String mName;
    public String mNumber;

    public ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(@NonNull Context context) {
        super(context);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    @Override
    public int preRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("number", mNumber);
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
