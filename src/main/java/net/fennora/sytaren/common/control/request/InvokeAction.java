package net.fennora.sytaren.common.control.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.control.bean.Action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one action on a car device: {"action": {...}}.
 */
public class InvokeAction extends ControlRequest {
    @Nullable
    public Action action;

    public InvokeAction(String requestId) {
        super(requestId, "invoke-action");
    }

    public void setAction(@Nullable Action action) {
        this.action = action;
    }

    @Override
    public void fill(@NonNull JSONObject json) throws JSONException {
        if (action != null) {
            json.put("action", action.toJSONObject());
        }
    }
}
