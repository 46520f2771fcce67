package net.fennora.sytaren.sdk_communication.M2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client info of an MCU (PXCForMCU). Payload {"projectType" (MIProjectType code), "huid",
 * "version"}; an unknown project type is refused.
 */
public class MI_M2P_CLIENT_INFO extends ReceiveCmdProcessor {
    public static final String TAG = MI_M2P_CLIENT_INFO.class.getSimpleName();
    public static final int CMD = 0x01060010;
    public MIProjectType mProjectType = MIProjectType.UNKNOWN;
    public String mHUID;
    public String mVersion;

    public MI_M2P_CLIENT_INFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "{}";
        try {
            JSONObject json = new JSONObject(text);
            mProjectType = MIProjectType.convert(json.optInt("projectType", -1));
            mHUID = json.optString("huid");
            mVersion = json.optString("version");
        } catch (JSONException | IllegalArgumentException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        mPxcCallback.onReceiveMCUClientInfo(this);
        return 0;
    }

    @NonNull
    public MIProjectType getProjectType() {
        return mProjectType;
    }

    public String getHUID() {
        return mHUID;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
