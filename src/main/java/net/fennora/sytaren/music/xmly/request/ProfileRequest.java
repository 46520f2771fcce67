package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * The signed-in user's profile.
 */
public class ProfileRequest extends XMLYRequest {
    @Override
    public @NonNull
    String file() {
        return "/profile/user_info";
    }
}
