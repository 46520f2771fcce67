/*
 * Holds one control ability as an integer key and a display name, and converts it to and from a
 * JSON object with "key" and "name" fields.
 */
package net.fennora.sytaren.common.control.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlAbility{
    public int key;
    public String name;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ControlAbility that = (ControlAbility) o;
        // Only the key takes part in equality and hashing, so two abilities with the same key but
        // different names compare equal.
        return key == that.key;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    @Nullable
    public JSONObject toJSONObject(){
        try {
            JSONObject object = new JSONObject();
            object.put("key", this.key);
            object.put("name", this.name);
            return object;
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and null is returned, so callers must
            // check the result.
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static ControlAbility parseJson(@NonNull JSONObject object){
        ControlAbility controlAbility = new ControlAbility();
        // Missing or mistyped fields fall back to optInt and optString defaults instead of
        // throwing, so this never returns null.
        controlAbility.setKey(object.optInt("key"));
        controlAbility.setName(object.optString("name"));
        return controlAbility;
    }
}
