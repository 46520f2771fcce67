package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * The login page that the user opens to authorise the app.
 */
public class AuthorizeRequest extends XMLYRequest {
    @Override
    public @NonNull
    String file() {
        return "oauth2/authorize";
    }
}
