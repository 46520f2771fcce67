package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * Client-credentials token for the open endpoints.
 */
public class SecureTokenRequest extends XMLYRequest {
    @Override
    public @NonNull
    String file() {
        return "oauth2/secure_access_token";
    }
}
