package net.fennora.sytaren.sdk_communication.R2A;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RV client sends its hardware id (UTF-8); the reply {"pubkey", "encryptedHUID"} proves this phone holds the key pair.
 */
public class ECP_R2A_AUTH_HUID extends ReceiveCmdProcessor {
    public static final int CMD = 0x00030050;

    public ECP_R2A_AUTH_HUID(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String huid = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        JSONObject json = new JSONObject();
        try {
            json.put("pubkey", RSAUtil.getPublicKey(mContext));
            json.put("encryptedHUID", RSAUtil.encryptHUID(mContext, huid));
        } catch (JSONException e) {
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        mCmdResp.setByteData(json.toString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
