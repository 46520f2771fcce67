package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * Exchanges the stored refresh token for a new access token.
 */
public class RefreshTokenRequest extends XMLYRequest {
    @Override
    public @NonNull
    String file() {
        return "/oauth2/refresh_token";
    }
}
