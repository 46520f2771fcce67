/*
 * Sends a car command made of three strings, FunId, RegCmd and VrText, as a JSON body. Callers set
 * the fields, and preRequest serializes them, logs the JSON at debug level and stores it in the
 * base request.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_CAR_CMD extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_CAR_CMD.class.getSimpleName();
    public static final int CMD = 131632;


    public String FunId;
    public String RegCmd;
    public String VrText;

    public String getFunId() {
        return FunId;
    }

    public String getRegCmd() {
        return RegCmd;
    }

    public String getVrText() {
        return VrText;
    }



    public void setFunId(String FunId) {
        this.FunId = FunId;
    }

    public void setRegCmd(String RegCmd) {
        this.RegCmd = RegCmd;
    }

    public void setVrText(String VrText) {
        this.VrText = VrText;
    }

    public ECP_P2C_CAR_CMD(@NonNull Context context) {
        super(context);
    }

    @Override
    public int preRequest() {
        // A field left null is omitted, because JSONObject.put removes a key when given a null
        // value. For example, with only FunId and VrText set, the body is
        // {"FunId":...,"VrText":...}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FunId", getFunId());
            jsonObject.put("RegCmd", getRegCmd());
            jsonObject.put("VrText", getVrText());
            L.d(TAG, jsonObject.toString());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
