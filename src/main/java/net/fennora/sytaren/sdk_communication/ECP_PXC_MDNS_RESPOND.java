package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's answer to a car found by mDNS, sent to the car's port 10930: who the phone is
 * ({"phoneBrand", "phoneModel", "package"}). The car replies with cmd + 1 and {"status"}; status
 * 1 accepts, and the car then opens its PXC link to the phone's 10922.
 */
public class ECP_PXC_MDNS_RESPOND extends SendCmdProcessor {
    public static final String TAG = "ECP_PXC_MDNS_RESPOND";
    public static final int CMD = 0x70000010;
    public static final int STATUS_ACCEPT = 1;
    public String mHostAddress;
    public int mStatus = -1;

    public ECP_PXC_MDNS_RESPOND(@NonNull Context context) {
        super(context);
    }

    @Override
    public int preRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("phoneBrand", Build.BRAND);
            json.put("phoneModel", Build.MODEL);
            json.put("package", mContext.getPackageName());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(json.toString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    public void setHostAddress(String hostAddress) {
        mHostAddress = hostAddress;
    }

    /**
     * Reads the car's status; a body that is missing or not JSON leaves the request refused.
     */
    @Override
    public int onResponse() {
        mStatus = -1;
        if (mCmdResp.getByteDataLength() > 0 && mCmdResp.getByteData() != null) {
            String text = new String(mCmdResp.getByteData(), 0, mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
            try {
                mStatus = new JSONObject(text).optInt("status", -1);
            } catch (JSONException e) {
                L.e(TAG, e);
            }
        }
        L.d(TAG, mHostAddress + " status:" + mStatus);
        return 0;
    }

    public boolean isAccept() {
        return mStatus == STATUS_ACCEPT;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
