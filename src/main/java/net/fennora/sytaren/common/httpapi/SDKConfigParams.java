package net.fennora.sytaren.common.httpapi;

import java.io.Serializable;

/**
 * One keyed entry of the SDK configuration: a value (a Boolean for switches, text otherwise) and/or
 * a list of child strings (channels, flavors, connect types).
 */
public class SDKConfigParams implements Serializable {
    private String key;
    private Object value;
    private Object children;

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

    public Object getChildren() {
        return children;
    }
}
