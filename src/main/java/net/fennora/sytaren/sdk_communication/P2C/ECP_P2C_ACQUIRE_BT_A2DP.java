/*
 * Builds the request for one command code whose body is a JSON object carrying a single
 * sendPlayEvent flag. getInstance creates a shared instance lazily. The flag stored through
 * setSendPlayEvent is read when preRequest fills the outgoing request, so it must be set before
 * the request is built.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_ACQUIRE_BT_A2DP extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_ACQUIRE_BT_A2DP.class.getSimpleName();
    public static ECP_P2C_ACQUIRE_BT_A2DP sInstance;
    public static final int CMD = 0x20210;
    /**
     * Boxed so that preRequest can skip the body when the value is null. The field starts as
     * false, and the setter can only store a non-null value.
     */
    public Boolean mSendPlayEvent = false;

    /**
     * Synchronized so that concurrent first callers create only one instance. Later calls ignore
     * the context argument and return the stored instance.
     */
    public static synchronized ECP_P2C_ACQUIRE_BT_A2DP getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ECP_P2C_ACQUIRE_BT_A2DP(context);
        }
        return sInstance;
    }


    public ECP_P2C_ACQUIRE_BT_A2DP(@NonNull Context context) {
        super(context);
    }

    public boolean isSendPlayEvent() {
        return mSendPlayEvent;
    }

    public void setSendPlayEvent(boolean sendPlayEvent) {
        mSendPlayEvent = sendPlayEvent;
    }

    @Override
    public int preRequest() {
        if (mSendPlayEvent != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Written as a JSON boolean, so the default body is {"sendPlayEvent":false}.
                jsonObject.put("sendPlayEvent", mSendPlayEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        }
        return 0;
    }


    @Override
    public int getCMD() {
        return CMD;
    }

}
