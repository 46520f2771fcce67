/*
 * Describes the play-records call: file() returns a fixed path, and setTrack_records stores the
 * track_records string carried with the request.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class SyncRecordsRequest extends XMLYRequest {
    public String track_records;

    public void setTrack_records(String track_records) {
        this.track_records = track_records;
    }

    @Override
    public @NonNull
    String file() {
        return "/play-records";
    }
}
