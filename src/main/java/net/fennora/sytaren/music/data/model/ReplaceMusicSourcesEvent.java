package net.fennora.sytaren.music.data.model;

import androidx.annotation.NonNull;

/**
 * Posted on the EventBus when another music source (local, xmly, radio, qplay) becomes current.
 */
public class ReplaceMusicSourcesEvent {
    private final String sources;

    public ReplaceMusicSourcesEvent(String sources) {
        this.sources = sources;
    }

    public String getSources() {
        return sources;
    }

    @NonNull
    @Override
    public String toString() {
        return "ReplaceMusicSourcesEvent{" + sources + "}";
    }
}
