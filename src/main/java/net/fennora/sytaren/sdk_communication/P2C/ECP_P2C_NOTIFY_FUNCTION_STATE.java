/*
 * Reports the state of a phone function as a JSON payload of state and phoneBtMac under CMD. The
 * same state field holds either a network link service value (0 or 1) or a Bluetooth value (0x1000
 * to 0x1003), so whichever setter runs last decides what preRequest sends.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_NOTIFY_FUNCTION_STATE extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_NOTIFY_FUNCTION_STATE.class.getSimpleName();
    public static final int CMD = 132144;

    public static final int ECP_NOTIFY_FUNCTION_STATE_NET_LINK_SERVICE_CLOSE = 0;
    public static final int ECP_NOTIFY_FUNCTION_STATE_NET_LINK_SERVICE_OPEN = 1;
    public static final int ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_AUTH_PENDING = 0x00001000;
    public static final int ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_CLOSE = 0x00001001;
    public static final int ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_DISCONNECTED = 0x00001002;
    public static final int ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_CONNECTED = 0x00001003;

    /**
     * Defaults to 0, which equals NET_LINK_SERVICE_CLOSE, when no setter is called.
     */
    public int state;
    public String phoneBtMac;


    public ECP_P2C_NOTIFY_FUNCTION_STATE(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public void setNetLinkServiceEnabled(boolean enabled) {
        // Leaves phoneBtMac unchanged, so an address from an earlier setPhoneState call is still
        // sent along with the link service state.
        this.state = enabled ? ECP_NOTIFY_FUNCTION_STATE_NET_LINK_SERVICE_OPEN:
                ECP_NOTIFY_FUNCTION_STATE_NET_LINK_SERVICE_CLOSE;
    }

    /**
     * 设置手机蓝牙状态
     * @param state 蓝牙状态 参考 ECP_P2C_NOTIFY_FUNCTION_STATE#ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_AUTH_PENDING 去定义
     * @param phoneBtMac 手机蓝牙地址
     *
     * @see ECP_P2C_NOTIFY_FUNCTION_STATE#ECP_NOTIFY_FUNCTION_STATE_BLUETOOTH_AUTH_PENDING
     */
    public void setPhoneState(int state, String phoneBtMac) {
        this.state = state;
        this.phoneBtMac = phoneBtMac;
    }

    @Override
    public int preRequest() {
        JSONObject body = new JSONObject();
        try {
            body.put("state", state);
            // A null address is sent as an empty string, so the phoneBtMac key is always present.
            body.put("phoneBtMac", phoneBtMac != null ? phoneBtMac : "");
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(body.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw phoneBtMac, so a null address shows as "null" here while the payload
        // carries an empty string.
        return super.toString() + " {state:" + state + ", phoneBtMac:" + phoneBtMac + "}";
    }
}
