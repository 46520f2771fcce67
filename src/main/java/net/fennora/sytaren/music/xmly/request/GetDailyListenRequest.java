/*
 * Builds the daily-listen track path by putting id, which starts as "442", into the one_key_listen
 * template, alongside a limit that starts at 20.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class GetDailyListenRequest extends XMLYRequest {
    public @NonNull String id = "442";
    public int limit = 20;
    public String fields;

    @Override
    public @NonNull String file() {
        return String.format("/one_key_listen/%s/tracks", id);
    }
}
