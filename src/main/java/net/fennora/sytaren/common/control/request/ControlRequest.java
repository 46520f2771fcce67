package net.fennora.sytaren.common.control.request;

import androidx.annotation.NonNull;

import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone-controls-car request: {"requestId", "intent", ...}. The car's answer carries the same
 * requestId and intent.
 */
public abstract class ControlRequest {
    public final String requestId;
    public final String intent;

    public ControlRequest(String requestId, String intent) {
        this.requestId = requestId;
        this.intent = intent;
    }

    public void fill(@NonNull JSONObject json) throws JSONException {
    }

    @NonNull
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId);
            json.put("intent", intent);
            fill(json);
        } catch (JSONException e) {
            L.e("ControlRequest", e);
        }
        return json.toString();
    }
}
