package net.fennora.sytaren.common.control.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car's answer to an action: which device, property and action, with a status and its text.
 */
public class Result {
    public String did;
    public int siid;
    public int aiid;
    public int status;
    public String description;

    public String getDid() {
        return did;
    }

    public int getSiid() {
        return siid;
    }

    public int getAiid() {
        return aiid;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when did, siid or aiid is missing.
     */
    @Nullable
    public static Result parseJson(@NonNull JSONObject jo) {
        try {
            Result result = new Result();
            result.did = jo.getString("did");
            result.siid = jo.getInt("siid");
            result.aiid = jo.getInt("aiid");
            result.status = jo.optInt("status");
            result.description = jo.optString("description");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
