/*
 * Describes the play-history upload call: file() returns a fixed path, and setPlay_records stores
 * the play_records string carried with the request.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class UploadHistoryRequest extends XMLYRequest {
    public String play_records;

    public void setPlay_records(String play_records) {
        this.play_records = play_records;
    }

    @Override
    public @NonNull
    String file() {
        return "/play-history";
    }
}
