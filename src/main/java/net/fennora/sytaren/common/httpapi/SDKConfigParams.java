package net.fennora.sytaren.common.httpapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One keyed entry of the SDK configuration: a value (a Boolean for switches, text otherwise) and/or
 * a list of child strings (channels, flavors, connect types).
 */
public class SDKConfigParams implements Serializable {
    private String key;
    private Object value;
    private List<Object> children;

    public SDKConfigParams() {
    }

    public SDKConfigParams(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public List<Object> getChildren() {
        return children;
    }

    /** The children as text (the "flavors" entry), or null without a list. */
    public List<String> getFlavors() {
        if (children == null) {
            return null;
        }
        List<String> flavors = new ArrayList<>();
        for (Object child : children) {
            flavors.add(String.valueOf(child));
        }
        return flavors;
    }
}
