/*
 * Describes the play-history album call: file() returns a fixed path, and setCategory_id stores
 * the category_id carried with the request.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class GetHistoryRequest extends XMLYRequest {
    public int category_id;

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    @Override
    public @NonNull
    String file() {
        return "/play-history/get-albums-by-uid";
    }
}
