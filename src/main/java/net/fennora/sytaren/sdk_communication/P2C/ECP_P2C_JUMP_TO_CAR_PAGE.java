/*
 * Asks the other side to show a given page. The page number is written into requestBody when the
 * object is built, and preRequest serialises that body into the payload under CMD at send time.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_JUMP_TO_CAR_PAGE extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_JUMP_TO_CAR_PAGE.class.getSimpleName();
    public static final int CMD = 132224;

    @NonNull
    public final JSONObject requestBody = new JSONObject();

    public ECP_P2C_JUMP_TO_CAR_PAGE(@NonNull Context context, int page) {
        super(context);
        try {
            requestBody.put("page", page);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() throws Exception {
        mCmdBaseReq.setByteData(requestBody.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " " + requestBody;
    }
}
