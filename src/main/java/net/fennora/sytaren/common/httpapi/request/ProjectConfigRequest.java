package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for the SDK configuration of a key.
 */
public class ProjectConfigRequest extends BaseRequest {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
