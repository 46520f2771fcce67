/*
 * Describes one controllable property, identified by siid, with a control type, an optional list
 * of ControlAbility entries and an optional numeric ControlRange. toJSONObject and parseJson map
 * it to and from JSON. Each ability is delegated to ControlAbility, and the range is written
 * inline as max, min and step. The data list is kept in memory only, since neither conversion
 * reads or writes it. Equality and hashing use siid alone.
 */
package net.fennora.sytaren.common.control.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property {
    /**
     * Stays -1 until setSiid or parseJson assigns a value.
     */
    public int siid = -1;
    public String name;
    public int controlType;
    public List<ControlAbility> controlAbility;
    public ControlRange controlRange;
    @Nullable
    public List<Object> data;

    public int getSiid() {
        return siid;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public List<ControlAbility> getControlAbility() {
        return controlAbility;
    }

    public void setControlAbility(List<ControlAbility> controlAbility) {
        this.controlAbility = controlAbility;
    }

    public ControlRange getControlRange() {
        return controlRange;
    }

    public void setControlRange(ControlRange controlRange) {
        this.controlRange = controlRange;
    }

    @Nullable
    public List<Object> getData() {
        return data;
    }

    public void setData(@Nullable List<Object> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Property property = (Property) o;
        // Name, type, abilities, range and data are ignored here, so a set or map keyed on
        // Property keeps one entry per siid.
        return siid == property.siid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(siid);
    }

    @Nullable
    public JSONObject toJSONObject() {
        try {
            JSONObject object = new JSONObject();
            object.put("siid", this.siid);
            object.put("name", this.name);
            object.put("controlType", this.controlType);
            // A null or empty ability list is left out of the JSON, so parsing the output gives a
            // null list rather than an empty one.
            if (this.controlAbility != null && this.controlAbility.size() > 0) {
                JSONArray array = new JSONArray();
                for (ControlAbility controlAbility : this.controlAbility) {
                    JSONObject jsonObject = controlAbility.toJSONObject();
                    // An ability whose own conversion failed is dropped instead of failing the
                    // whole property.
                    if (jsonObject != null) {
                        array.put(jsonObject);
                    }
                }
                object.put("controlAbility", array);
            }
            if (this.controlRange != null) {
                JSONObject jsonObject = new JSONObject();
                // The range doubles are put directly, and org.json rejects NaN or infinite values
                // with JSONException, which makes this method return null.
                jsonObject.put("max", this.controlRange.getMax());
                jsonObject.put("min", this.controlRange.getMin());
                jsonObject.put("step", this.controlRange.getStep());
                object.put("controlRange", jsonObject);
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static Property parseJson(@NonNull JSONObject jo) {
        try {
            // siid and name are required: getInt and getString throw when they are absent, and the
            // catch below turns that into a null result.
            int siid = jo.getInt("siid");
            String name = jo.getString("name");
            int controlType = jo.optInt("controlType");
            JSONArray ControlAbilityJsonAry = jo.optJSONArray("controlAbility");
            JSONObject controlRangeJson = jo.optJSONObject("controlRange");
            Property property = new Property();
            property.setSiid(siid);
            property.setName(name);
            property.setControlType(controlType);
            if (ControlAbilityJsonAry != null && ControlAbilityJsonAry.length() > 0) {
                List<ControlAbility> controlAbilities = new ArrayList<>(ControlAbilityJsonAry.length());
                for (int i = 0; i < ControlAbilityJsonAry.length(); i++) {
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    JSONObject propertyJo = ControlAbilityJsonAry.optJSONObject(i);
                    if (propertyJo != null) {
                        controlAbilities.add(ControlAbility.parseJson(propertyJo));
                    }
                }
                property.setControlAbility(controlAbilities);
            }
            if (controlRangeJson != null) {
                ControlRange controlRange = new ControlRange();
                // A missing bound reads as NaN from optDouble. For example, a range with only max
                // and min gets step NaN, and a later toJSONObject on this property would then fail
                // and return null.
                controlRange.setMax(controlRangeJson.optDouble("max"));
                controlRange.setMin(controlRangeJson.optDouble("min"));
                controlRange.setStep(controlRangeJson.optDouble("step"));
                property.setControlRange(controlRange);
            }
            return property;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
