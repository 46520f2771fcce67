/*
 * Describes the subscribed-albums call on a fixed path; timeline starts at 0 and offset at 20, and
 * each can be replaced through its own setter.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class GetSubscribeRequest extends XMLYRequest {
    public long timeline = 0;
    public int offset = 20;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    @Override
    public @NonNull
    String file() {
        return "/subscribe/get_albums_by_uid";
    }
}
