/*
 * Reports a call error, such as a JSON parse or parameter error, under command 0x80000020.
 * setError writes a JSON object into the response bytes rather than the request; it holds errCode
 * and, when a Throwable is given, its message. mErrorCnt counts failures seen through onError
 * until resetErrorCnt sets it back to zero. getResponseProcessType returns ResponseExecute.None.
 */
package net.fennora.sytaren.sdk_communication.PXC;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PXC调用json解析错误，或者参数错误.
 */
public class ECP_PXC_CMD_ERR extends SendCmdProcessor {
    public static final int CMD = 0x80000020;
    public static final String TAG = ECP_PXC_CMD_ERR.class.getSimpleName();
    public int mErrorCnt = 0;
    public ECP_PXC_CMD_ERR(@NonNull Context mContext) {
        super(mContext);
    }

    @Override
    public void onError(Throwable throwable) {
        // The superclass handling runs first, then the count grows by one for each error.
        super.onError(throwable);
        mErrorCnt++;
    }

    @NonNull
    @Override
    public ResponseExecute getResponseProcessType() {
        return ResponseExecute.None;
    }

    public void resetErrorCnt(){
        mErrorCnt = 0;
    }

    public void setError(int errCode, @Nullable Throwable e) {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", errCode);
            // A Throwable whose message is null makes put drop errMsg, leaving only the code, e.g.
            // {"errCode":5}.
            if (e != null) {
                json.put("errMsg", e.getMessage());
            }
            L.e(TAG, "error:" + json.toString());
            mCmdResp.setByteData(json.toString().getBytes());
        } catch (JSONException e1) {
            L.e(TAG, e1);
        }
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
