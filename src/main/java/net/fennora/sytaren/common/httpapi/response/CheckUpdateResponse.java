package net.fennora.sytaren.common.httpapi.response;

/**
 * The newest app version and the client settings.
 */
public class CheckUpdateResponse extends BaseResponse {
    private ClientVersion client_version;
    private ClientSettings client_settings;

    public ClientVersion getClient_version() {
        return client_version;
    }

    public ClientSettings getClient_settings() {
        return client_settings;
    }
}
