/*
 * Reports page install results. setInstallResultList turns each InstallResult into JSON and caches
 * a {cnt, list} object in requestJson. preRequest later writes that object's bytes onto the
 * request, so the setter must run first or no body is sent. toString appends the cached JSON for
 * logging.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_PAGE_INSTALL_RESULT extends SendCmdProcessor {

    public static final int CMD = 132080;

    public static final String TAG = ECP_P2C_PAGE_INSTALL_RESULT.class.getSimpleName();

    @Nullable
    public JSONObject requestJson;

    public ECP_P2C_PAGE_INSTALL_RESULT(@NonNull Context context) {
        super(context);
    }

    public void setInstallResultList(@NonNull List<InstallResult> list) {
        // Each call replaces requestJson with a fresh object, so results from earlier calls are
        // not accumulated.
        requestJson = new JSONObject();
        try {
            JSONArray listJson = new JSONArray();
            for (InstallResult result : list) {
                JSONObject resultJson = result.convertJson();
                if (resultJson != null) {
                    listJson.put(resultJson);
                }
            }
            // cnt is read from the built array after null conversions are skipped, so it matches
            // the length of the list that is sent.
            requestJson.put("cnt", listJson.length());
            requestJson.put("list", listJson);
        } catch (JSONException e) {
            // On a JSON failure requestJson stays a partly filled object rather than null, so
            // preRequest still sends it.
            L.e(TAG, e);
        }
    }

    @Override
    public int preRequest() {
        if (requestJson != null) {
            mCmdBaseReq.setByteData(requestJson.toString().getBytes());
        }
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString())
                .append(" ");
        // An empty string is appended when the setter has not been called yet.
        builder.append(requestJson == null ? "" : requestJson.toString());
        return builder.toString();
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public static class InstallResult {
        public int page;
        public int type;
        public int installState;
        public float progress;
        public int packageSize;
        public String note;

        public InstallResult(int page, int type, int installState, String note) {
            // The shorter constructors chain down, supplying progress 0 and packageSize 0, which
            // is stored as 0 megabytes.
            this(page, type, installState, note, 0);
        }

        public InstallResult(int page, int type, int installState, String note, float progress) {
            this(page, type, installState, note, progress,0);
        }

        public InstallResult(int page, int type, int installState, String note, float progress, long packageSize) {
            this.page = page;
            this.type = type;
            this.installState = installState;
            this.note = note;
            this.progress = progress;
            // bytes to whole megabytes
            this.packageSize = packageSize > 0 ? (int) (packageSize / (1024 * 1024)) : 0;
        }

        @Nullable
        public JSONObject convertJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("page", page);
                json.put("type", type);
                json.put("installState", installState);
                json.put("progress", progress);
                // org.json drops a key whose value is put as null, so a null note leaves no "note"
                // field in the result.
                json.put("note",note);
                json.put("packageSize",packageSize);
                return json;
            } catch (JSONException e) {
                // On failure the stack trace is printed and null is returned, and
                // setInstallResultList skips that entry.
                e.printStackTrace();
            }
            return null;
        }
    }
}
