package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * Albums that the user has bought.
 */
public class GetBoughtRequest extends XMLYRequest {
    @Override
    public @NonNull
    String file() {
        return "/profile/bought-albums";
    }
}
