package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car installs, updates or removes phone pages. Payload {"install", "update", "uninstall"}, each a list of page ids; absent lists are skipped.
 */
public class ECP_C2P_REQUEST_INSTALL_PAGE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_REQUEST_INSTALL_PAGE.class.getSimpleName();
    public static final int CMD = 0x00010230;

    public ECP_C2P_REQUEST_INSTALL_PAGE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            if (json.has("install")) {
                mPxcCallback.onReceiveInstallPage(toIntArray(json.optJSONArray("install")));
            }
            if (json.has("update")) {
                mPxcCallback.onReceiveUpdatePage(toIntArray(json.optJSONArray("update")));
            }
            if (json.has("uninstall")) {
                mPxcCallback.onReceiveUnInstallPage(toIntArray(json.optJSONArray("uninstall")));
            }
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @NonNull
    public static int[] toIntArray(@Nullable JSONArray array) {
        int[] ids = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.optInt(i);
        }
        return ids;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
