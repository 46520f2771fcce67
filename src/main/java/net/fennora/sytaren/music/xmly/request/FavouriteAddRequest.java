/*
 * Describes the favourite-add call: file() gives the fixed path "/favourite/add", and setId fills
 * the public id field.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class FavouriteAddRequest extends XMLYRequest {
    public String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public @NonNull
    String file() {
        return "/favourite/add";
    }
}
