/*
 * Represents one car peripheral on the phone side, identified by did, with its list of properties
 * and a link back to the manager that created it. Each helper turns a property's siid and a value
 * into an Action, using action id 0x1000 to read and 0x1001 to set or control, and passes it to
 * the manager to send. Incoming notifications go through onInvokeAction, which writes the new
 * values into the matching property. Two devices are equal when their dids are equal.
 */
package net.fennora.sytaren.common.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fennora.sytaren.common.control.bean.Action;
import net.fennora.sytaren.common.control.bean.ControlAbility;
import net.fennora.sytaren.common.control.bean.Property;

public final class CarDevice {
    public final String did;
    public final String name;
    /**
     * Stored as given without a copy, so this device and the caller share the same list.
     */
    public final List<Property> properties;

    @NonNull
    public final PhoneControlCarManager mManager;

    public CarDevice(String did, String name, @NonNull List<Property> properties, @NonNull PhoneControlCarManager manager) {
        this.did = did;
        this.name = name;
        mManager = manager;
        this.properties = properties;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }
    public void invokeActionByGetValue(Property property) {
        // Passes null values, so the read request carries no input field.
        invokeAction(property.getSiid(), 0x1000, null);
    }

    public void invokeActionByControl(Property property, int key) {
        // The key is boxed and wrapped in a one-element list, for example 3 becomes [3].
        invokeAction(property.getSiid(), 0x1001, Collections.singletonList(key));
    }

    public void invokeActionBySetValue(Property property, ControlAbility controlAbility) {
        invokeAction(property.getSiid(), 0x1001, Collections.singletonList(controlAbility.getKey()));
    }

    public void invokeActionBySetValue(Property property, int int_value) {
        invokeAction(property.getSiid(), 0x1001, Collections.singletonList(int_value));
    }

    /**
     * Wrapped as a boxed Double, for example 21.5 becomes [21.5].
     */
    public void invokeActionBySetValue(Property property, double double_value) {
        invokeAction(property.getSiid(), 0x1001, Collections.singletonList(double_value));
    }

    public void invokeActionBySetValue(Property property, @NonNull List<Object> values) {
        invokeAction(property.getSiid(), 0x1001, values);
    }
    /**
     * 直接从手机端获取到车机端属性点信息
     */
    @Nullable
    public Property getProperty(int siid) {
        // Linear scan where the first property with the siid wins, and it returns null when none
        // matches.
        for (Property property : properties) {
            if (property.getSiid() == siid) {
                return property;
            }
        }
        return null;
    }

    public final void invokeAction(int siid, int aiid, @Nullable List<Object> values) {
        Action action = new Action();
        action.setDid(did);
        action.setSiid(siid);
        action.setAiid(aiid);
        // An empty list is treated like null, so the action's input field is left unset.
        if (values != null && values.size() > 0) {
            action.setIn(values);
        }
        // The manager drops the action without sending it while support() is false.
        mManager.invokeAction(action);
    }

    /**
     * 返回siid点的属性值，若在这个设备里面不存在这个属性点 return null
     */
    @Nullable
    public Property onInvokeAction(int siid, @Nullable List<Object> values) {
        for (Property property : properties) {
            if (property.getSiid() == siid) {
                // Replaces the property's data in place, so a later getProperty call for the same
                // siid returns these values.
                property.setData(values);
                return property;
            }
        }
        return null;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Equality ignores name and properties, so devices with the same did compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarDevice device = (CarDevice) o;
        return Objects.equals(did, device.did);
    }

    @Override
    public int hashCode() {
        // Uses only did, which keeps it consistent with equals when devices are used as keys.
        return Objects.hash(did);
    }

    @Override
    public String toString() {
        return "CarDevice{" +
                "did='" + did + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
