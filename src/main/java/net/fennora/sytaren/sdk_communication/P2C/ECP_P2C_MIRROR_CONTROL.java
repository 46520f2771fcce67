/*
 * Tells the other side to start or stop mirroring. setControl stores the value, and preRequest
 * sends it as the single control key of a JSON payload under command 132496.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_MIRROR_CONTROL extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_MIRROR_CONTROL.class.getSimpleName();

    public static final int ECP_MIRROR_CONTROL_STOP = 0;
    public static final int ECP_MIRROR_CONTROL_START = 1;

    /**
     * Defaults to 0, which is ECP_MIRROR_CONTROL_STOP, if setControl is never called.
     */
    public int mControl;

    public ECP_P2C_MIRROR_CONTROL(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return 132496;
    }

    @Override
    public int preRequest() {
        JSONObject body = new JSONObject();
        try {
            body.put("control", mControl);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(body.toString().getBytes());
        return 0;
    }

    public void setControl(int control) {
        this.mControl = control;
    }

    public int getControl() {
        return mControl;
    }

    @NonNull
    @Override
    public String toString() {
        // Any value other than START is labelled (STOP), so an unexpected value such as 2 prints
        // as "control=2(STOP)".
        return super.toString() + " control=" +  mControl +
                (mControl == ECP_MIRROR_CONTROL_START ? "(START)" : "(STOP)");
    }

}
