package net.fennora.sytaren.common.control.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action on one property (siid) of a car device (did). aiid 0x1000 reads the value, 0x1001 sets
 * it, and 0x2000 is the car's own change notice; "in" holds the values.
 */
public class Action {
    public String did;
    public int siid;
    public int aiid;
    @Nullable
    public List<Object> in;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getSiid() {
        return siid;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public int getAiid() {
        return aiid;
    }

    public void setAiid(int aiid) {
        this.aiid = aiid;
    }

    @Nullable
    public List<Object> getIn() {
        return in;
    }

    public void setIn(@Nullable List<Object> in) {
        this.in = in;
    }

    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("did", did);
        object.put("siid", siid);
        object.put("aiid", aiid);
        if (in != null) {
            object.put("in", new JSONArray(in));
        }
        return object;
    }

    /**
     * Null when did, siid or aiid is missing.
     */
    @Nullable
    public static Action parseJson(@NonNull JSONObject jo) {
        try {
            Action action = new Action();
            action.setDid(jo.getString("did"));
            action.setSiid(jo.getInt("siid"));
            action.setAiid(jo.getInt("aiid"));
            JSONArray array = jo.optJSONArray("in");
            if (array != null) {
                List<Object> values = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.get(i));
                }
                action.setIn(values);
            }
            return action;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
